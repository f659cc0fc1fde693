/*
 * Covers the chat screens and the message receiver under Robolectric. Each test signs up a new
 * account with the app's own tasks and stores its user id and token. It also maps a second token
 * to user 101 in the stub store, so tasks run under that token act as the peer. The stub server
 * publishes messages on a Redis channel named from the client id and the receiver's id.
 * ReceiveMessageTask listens there and writes them to the device database, which localMessages
 * reads. subscribers asks Redis how many clients listen on that channel; starting the receiver and
 * the @After unsubscribe both wait on it.
 */
package com.ralrorix.module.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ExecutorAsyncTask;
import com.ralrorix.framework.core.MyNotification;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.module.core.activity.ChatService;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.module.zone.activity.GiftCategoryActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.GiftsSendTask;
import com.ralrorix.module.zone.task.MessagesSendWinkTask;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import redis.clients.jedis.Jedis;
import stubserver.Store;

/**
 * CHAT1-CHAT6: conversations with the seeded user 101 ("小雨"), whose messages reach the app over
 * Redis through the app's own receiver.
 */
public class ChatJobsTest extends AppTestBase {
    /**
     * Seeded user that every conversation is held with.
     */
    private static final String PEER = "101";
    /**
     * Extra token mapped to PEER in the store, so a task run under it acts as that user.
     */
    private static final String PEER_TOKEN = "chat-test-peer";
    private Context mApp;
    private String mUserId;
    private String mToken;

    @Before
    public void signIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Clears MyNotification's singleton so no instance carries over from an earlier test.
        setStatic(MyNotification.class, "mInstance", null);
        server.store.tokens.put(PEER_TOKEN, PEER);
        // SignUpTask creates a new account per test. Its account id and password then obtain a
        // token through the password grant.
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        RequestAccessTokenTask tokenTask = new RequestAccessTokenTask();
        tokenTask.setAccountId(account.getAccountId());
        tokenTask.setGrantType("password");
        tokenTask.setUserPassword(account.getUserPassword());
        mToken = new RequestAccessTokenResponse(run(tokenTask).getResponseJsonObject()).getAccessToken();
        mUserId = account.getUserId();
        AppPreference.getInstance(mApp).storeUserId(mUserId);
        // From here the app's shared preference and token both name the new account.
        AccessToken.getInstance().setToken(mToken);
    }

    /** Ends the subscription as MainActivity.onDestroy does. */
    @After
    public void unsubscribe() throws Exception {
        ReceiveMessageTask.getInstance().unsubscribe();
        // Waits until Redis reports no listener, so the next test's subscribers() == 1 counts only
        // its own receiver.
        waitFor(() -> subscribers() == 0);
    }

    @Test
    public void CHAT1() throws Exception {
        conversation("你好");
        Activity activity = Robolectric.buildActivity(MainChattingActivity.class).setup().get();
        // The activity has set result code 13 by the end of setup.
        assertEquals(13, shadowOf(activity).getResultCode());
        ListView list = activity.findViewById(R.id.main_chatting_layout_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小雨", text(row, R.id.main_chatting_layout_listview_item_username_textview));
        assertEquals("你好", text(row, R.id.main_chatting_layout_listview_item_details_textview));
        // Count column shows unread messages: 1 now, and 2 after the next message.
        assertEquals("1", text(row, R.id.main_chatting_layout_listview_item_count_textview));

        peerSays("在吗");
        // getView is called afresh on each poll so the row reflects the adapter's latest data.
        waitFor(() -> "2".equals(text(list.getAdapter().getView(0, null, list),
                R.id.main_chatting_layout_listview_item_count_textview)));
    }

    @Test
    public void CHAT2() throws Exception {
        conversation("你好");
        Activity activity = chatScreen();
        ListView list = activity.findViewById(R.id.sub_chatting_layout_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小雨", ((TextView) activity.findViewById(R.id.title_bar_title_textview)).getText().toString());
        // Opening the chat screen marks the peer's message read in the device database; readed
        // holds the string "true" or "false".
        waitFor(() -> "true".equals(localMessages().get(0).getReaded()));

        EditText input = activity.findViewById(R.id.sub_chatting_layout_input_edittext);
        input.setText("晚上好");
        activity.findViewById(R.id.sub_chatting_layout_send_message_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("晚上好", text(list.getAdapter().getView(1, null, list), R.id.chatting_list_item_message_textview));
        // A successful send empties the input box.
        assertEquals("", input.getText().toString());
        // The server store's last message is the one just sent.
        JSONObject sent = server.store.messages.get(server.store.messages.size() - 1);
        assertEquals(PEER, sent.getString("receiver_id"));
        assertEquals("晚上好", sent.getString("text"));

        activity.findViewById(R.id.sub_chatting_layout_personal_space_button).performClick();
        // assertStarted also checks the started intent carries the peer's id.
        assertStarted(activity, ZoneActivity.class);
        activity.findViewById(R.id.sub_chatting_layout_send_gift_button).performClick();
        assertStarted(activity, GiftCategoryActivity.class);
    }

    @Test
    public void CHAT3() throws Exception {
        conversation("你好");
        Activity activity = Robolectric.buildActivity(MainChattingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.main_chatting_layout_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The long press on the first row is handled (returns true) and brings up a confirmation
        // dialog.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        confirmDialog();
        waitFor(() -> mApp.getString(R.string.delete_message_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_chatting_layout_prompt_imageview).getVisibility());
        assertTrue(localMessages().isEmpty());
        // After the delete, the list is empty with its prompt shown, the device holds nothing from
        // the peer and the server holds no message to this user.
        assertTrue(server.store.messages.stream().noneMatch(m -> mUserId.equals(m.optString("receiver_id"))));
    }

    @Test
    public void CHAT4() throws Exception {
        conversation("你好");
        peerSays("在吗");
        Activity chat = chatScreen();
        chat.findViewById(R.id.sub_chatting_layout_message_log_button).performClick();
        // The started intent is reused to build the logs activity, so it gets the same extras.
        Intent intent = assertStarted(chat, MessageLogsActivity.class);
        Activity logs = Robolectric.buildActivity(MessageLogsActivity.class, intent).setup().get();
        ListView list = logs.findViewById(R.id.sub_chatting_layout_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("你好", text(list.getAdapter().getView(0, null, list), R.id.chatting_list_item_message_textview));
        assertEquals("在吗", text(list.getAdapter().getView(1, null, list), R.id.chatting_list_item_message_textview));
        // Logs are read-only: the bottom bar holding the input is hidden.
        assertEquals(View.GONE, logs.findViewById(R.id.sub_chatting_layout_bottom_linearlayout).getVisibility());
    }

    @Test
    public void CHAT5() throws Exception {
        startReceiver();
        // Built by hand with the store's helpers and published directly, skipping the send tasks,
        // so only the receiving side is exercised.
        JSONObject message = new JSONObject().put("id", server.store.nextId()).put("app_id", AppConfig.CLIENT_ID)
                .put("sender_id", PEER).put("sender", server.store.userJson(PEER, null))
                .put("receiver_id", mUserId).put("receiver", server.store.userJson(mUserId, null))
                .put("type", "1").put("text", "你好").put("readed", false).put("sended_at", Store.now());
        server.store.publish(mUserId, message);
        waitFor(() -> localMessages().size() == 1);
        assertEquals("小雨", localMessages().get(0).getSenderName());
        // The ticker is "新消息:" followed by the message text.
        assertEquals("新消息:你好", notification().tickerText.toString());
    }

    @Test
    public void CHAT6() throws Exception {
        // Creating ChatService alone, without MainChattingActivity, gives one listener on the
        // channel.
        Robolectric.buildService(ChatService.class).create();
        waitFor(() -> subscribers() == 1);
        peerSays("你好");
        assertEquals("新消息:你好", notification().tickerText.toString());
    }

    /** MainActivity reruns the receiver every five minutes: a rerun must not subscribe a second time. */
    @Test
    public void receiverRerunKeepsOneSubscription() throws Exception {
        startReceiver();
        // Redis counts the subscription a moment before the receiver hears it has one
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(ReceiveMessageTask.class, "mIsStarted"));
        // Runs the same singleton again, synchronously; the count must stay at 1 and the next
        // message must still arrive once.
        run(ReceiveMessageTask.getInstance());
        assertEquals(1, subscribers());
        peerSays("你好");
        waitFor(() -> localMessages().size() == 1);
    }

    /** A message from a friend other than the one the open chat is with stays unread. */
    @Test
    public void messageFromOtherFriendStaysUnread() throws Exception {
        startReceiver();
        // Opens a chat with user 999999, not with the peer.
        Robolectric.buildActivity(SubChattingActivity.class, new Intent().putExtra("extra_user_id", "999999")).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mApp, SubChattingActivity.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        peerSays("你好");
        // fromPeer has already waited for the new row, so it can be read at once.
        assertEquals("false", localMessages().get(0).getReaded());
    }

    /** Winks and gifts sent from the zone screens get their own rows in the chat screen. */
    @Test
    public void chatRowsForWinkAndGift() throws Exception {
        startReceiver();
        MessagesSendWinkTask wink = new MessagesSendWinkTask();
        wink.setReceiverId(mUserId);
        // fromPeer waits for one new local message per send, so the wink's row is stored before
        // the gift is sent.
        fromPeer(wink);
        GiftsSendTask gift = new GiftsSendTask();
        gift.setId("1");
        gift.setReceiverId(mUserId);
        fromPeer(gift);
        Activity activity = chatScreen();
        ListView list = activity.findViewById(R.id.sub_chatting_layout_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Each row is the sender's name plus a fixed text; the gift row also shows an image.
        assertEquals("小雨 动了你一下", text(list.getAdapter().getView(0, null, list), R.id.chatting_list_item_message_textview));
        View giftRow = list.getAdapter().getView(1, null, list);
        assertEquals("小雨 送给你一件礼物", text(giftRow, R.id.chatting_list_item_message_textview));
        assertEquals(View.VISIBLE, giftRow.findViewById(R.id.chatting_list_item_message_imageview).getVisibility());
    }

    /** A refused send keeps the text and tells so; a refused or failed delete keeps the conversation. */
    @Test
    public void sendAndDeleteFailures() throws Exception {
        conversation("你好");
        // A chat with user 999999: the send is refused, the failure toast shows and the typed text
        // stays.
        Intent intent = new Intent().putExtra("extra_user_id", "999999");
        Activity chat = Robolectric.buildActivity(SubChattingActivity.class, intent).setup().get();
        EditText input = chat.findViewById(R.id.sub_chatting_layout_input_edittext);
        input.setText("晚上好");
        chat.findViewById(R.id.sub_chatting_layout_send_message_button).performClick();
        waitFor(() -> mApp.getString(R.string.send_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("晚上好", input.getText().toString());

        // The store does not know this token, so the delete below must fail.
        AccessToken.getInstance().setToken("wrong-token");
        Activity list = Robolectric.buildActivity(MainChattingActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.main_chatting_layout_listview);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        deleteFailsAndKeepsTheConversation(listView);
        // so does an error reply whose text holds "ok" (in "token")
        answer("messages/destroy.json", req -> "{\"error\":\"invalid token\"}");
        deleteFailsAndKeepsTheConversation(listView);
    }

    private void deleteFailsAndKeepsTheConversation(ListView listView) throws Exception {
        // Clears earlier toasts so the wait matches this delete's failure toast only.
        ShadowToast.reset();
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        confirmDialog();
        waitFor(() -> mApp.getString(R.string.delete_message_failure).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed delete, the list row and the local message both remain.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(1, localMessages().size());
    }

    private void conversation(String text) throws Exception {
        startReceiver();
        peerSays(text);
    }

    /** Runs the receiver as MainActivity does and waits until it listens on the user's channel. */
    private void startReceiver() throws Exception {
        // ExecutorAsyncTask runs the receiver off the calling thread with a null task argument.
        new ExecutorAsyncTask(ReceiveMessageTask.getInstance(), null).execute((BaseTask) null);
        waitFor(() -> subscribers() == 1);
    }

    /** The peer sends a text with the app's own task; the stand-in publishes it to this user. */
    private void peerSays(String text) throws Exception {
        MessagesSendTextTask task = new MessagesSendTextTask();
        task.setReceiverId(mUserId);
        task.setText(text);
        fromPeer(task);
    }

    private void fromPeer(BaseTask task) throws Exception {
        // Counted before the send, so the wait below needs exactly one new local message per call.
        int before = localMessages().size();
        // Sends under the peer's token and restores the user's token before waiting, so later
        // tasks act as the user again.
        AccessToken.getInstance().setToken(PEER_TOKEN);
        run(task);
        AccessToken.getInstance().setToken(mToken);
        waitFor(() -> localMessages().size() == before + 1);
    }

    private Activity chatScreen() {
        Intent intent = new Intent().putExtra("extra_user_id", PEER).putExtra("extra_user_name", "小雨");
        return Robolectric.buildActivity(SubChattingActivity.class, intent).setup().get();
    }

    private List<Message> localMessages() {
        // Reads from the device database every message exchanged with PEER; the second argument is
        // passed as null.
        return DataManager.getInstance(mApp).getMessageManager().getFriendMessages(PEER, null);
    }

    private long subscribers() {
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            // PUBSUB NUMSUB for the one channel returns a single entry whose value is the listener
            // count as a string.
            return Long.parseLong(jedis.pubsubNumSub(AppConfig.CLIENT_ID + "_" + mUserId).values().iterator().next());
        }
    }

    private Notification notification() throws Exception {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly one posted notification, then returns it.
        waitFor(() -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static void confirmDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent assertStarted(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started activity must be the expected class and carry the peer's id as
        // extra_user_id.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(PEER, intent.getStringExtra("extra_user_id"));
        return intent;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
