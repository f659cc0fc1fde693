/*
 * Exercises the notification list reached from the home screen's notify button: listing unread
 * ones, marking them read, showing all, opening the target of each kind, and deleting one or all,
 * with refused and error replies. home() builds a fresh user with three unread notifications in
 * the store and starts the home screen, waiting until its button shows the count. openList then
 * clicks that button and builds the list screen from the started intent. Tests compare three views
 * of the same data: the list's rows, the local database from DataManager, and the store's
 * notifications counted by onServer.
 */
package com.ralrorix.module.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.module.core.activity.MainActivity;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.zone.activity.PhotoCommentActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * The notification jobs from the home screen's notify button: a user is followed by another (through
 * the app's own task), sent a gift and has a photo commented; the home screen fetches the three.
 */
public class NotificationJobsTest extends AppTestBase {

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Home screen built by home(); openList clicks its button each time, so home() must run first.
     */
    private MainActivity mMain;
    /**
     * The signed-up user who receives the three notifications.
     */
    private String mUserId;
    /**
     * The other account, which follows the user and sends the gift and the comment.
     */
    private String mFollowerId;

    @Test
    public void NOTE1() throws Exception {
        home();
        NotificationActivity list = openList();
        ListView rows = rows(list);
        // Rows 0, 1 and 2 hold the comment, the gift and the follow, the reverse of the order
        // home() created them.
        assertEquals(3, rows.getCount());
        assertEquals("乙评论了你的图片：好看", item(rows, 0).getText());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("乙评论了你的图片：好看",
                ((TextView) row.findViewById(R.id.notification_listview_item_text_textview)).getText().toString());
        // they are marked read: the next visit lists no unread ones
        NotificationActivity again = openList();
        assertEquals(0, rows(again).getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.notification_layout_no_notification_prompt_imageview)
                .getVisibility());
    }

    @Test
    public void NOTE2() throws Exception {
        home();
        // The first visit marks all three read, so the second opens empty.
        openList();
        NotificationActivity list = openList();
        // The title bar's right button switches to all notifications, which brings back the three
        // read rows.
        list.findViewById(R.id.title_bar_right_button).performClick();
        assertEquals(mApp.getString(R.string.all) + mApp.getString(R.string.notifications),
                ((TextView) list.findViewById(R.id.title_bar_title_textview)).getText().toString());
        assertEquals(3, rows(list).getCount());
        assertEquals(View.GONE, list.findViewById(R.id.notification_layout_no_notification_prompt_imageview)
                .getVisibility());
    }

    @Test
    public void NOTE3() throws Exception {
        home();
        NotificationActivity list = openList();
        ListView rows = rows(list);
        // The comment row opens photo comments for photo 555, the target given in home().
        rows.performItemClick(null, 0, 0);
        Intent comments = shadowOf(list).getNextStartedActivity();
        assertEquals(PhotoCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("555", comments.getStringExtra("extra_photo_id"));
        // The gift row opens the gold-coin screen.
        rows.performItemClick(null, 1, 0);
        assertEquals(GoldCoinActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The follow row opens the follower's zone and finishes the list screen.
        rows.performItemClick(null, 2, 0);
        Intent zone = shadowOf(list).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(mFollowerId, zone.getStringExtra("extra_user_id"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void NOTE4() throws Exception {
        home();
        NotificationActivity list = openList();
        ListView rows = rows(list);
        NotificationInfo gift = item(rows, 1);
        // Long-pressing the gift row asks for confirmation; confirm presses OK on that dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        confirm(R.string.delete_notification);
        waitFor(() -> toasted(R.string.delete_notification_success));
        assertEquals(2, rows.getCount());
        assertFalse(gift.getId().equals(item(rows, 0).getId()) || gift.getId().equals(item(rows, 1).getId()));
        // Two remain in the local database for this user, and the loop below checks the gift is
        // gone from the store too.
        assertEquals(2, DataManager.getInstance(mApp).getNotificationManager().getNotifications(mUserId, true).size());
        for (JSONObject n : server.store.notifications) {
            assertFalse(gift.getId().equals(n.getString("id")));
        }
    }

    /** A notification the server no longer has stays in the list, with the failure toast. */
    @Test
    public void NOTE4_refusedDeleteKeepsRow() throws Exception {
        home();
        NotificationActivity list = openList();
        ListView rows = rows(list);
        // Removing the first row's notification from the store makes its delete fail; the row must
        // stay and the count remain 3.
        server.store.notifications.removeIf(n -> n.optString("id").equals(item(rows, 0).getId()));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm(R.string.delete_notification);
        waitFor(() -> toasted(R.string.delete_notification_failure));
        assertEquals(3, rows.getCount());
    }

    @Test
    public void NOTE5() throws Exception {
        home();
        // Adds one notification received by the follower, which a clean by the user must leave
        // alone.
        server.store.notify(mFollowerId, mUserId, "4", "甲关注了你", mUserId, null);
        NotificationActivity list = openList();
        // Menu item 0 is the clean-all action.
        shadowOf(list).clickMenuItem(0);
        confirm(R.string.clean_notifications);
        waitFor(() -> toasted(R.string.delete_notification_success));
        assertEquals(0, rows(list).getCount());
        // Once all are gone, the local database returns null rather than an empty list.
        assertNull(DataManager.getInstance(mApp).getNotificationManager().getNotifications(mUserId, true));
        // only the caller's notifications go on the server
        assertEquals(0, onServer(mUserId));
        assertEquals(1, onServer(mFollowerId));

        // A second clean with nothing left shows the no-notifications toast.
        shadowOf(list).clickMenuItem(0);
        confirm(R.string.clean_notifications);
        waitFor(() -> toasted(R.string.no_notifications_to_clean));
    }

    /** A clean answered with an error whose text holds "ok" (in "token") deletes nothing. */
    @Test
    public void NOTE5_errorReplyKeepsAll() throws Exception {
        home();
        NotificationActivity list = openList();
        answer("notifications/destroy.json", req -> "{\"error\":\"invalid token\"}");
        shadowOf(list).clickMenuItem(0);
        confirm(R.string.clean_notifications);
        waitFor(() -> toasted(R.string.delete_notification_failure));
        // The list and the local database both keep all three.
        assertEquals(3, rows(list).getCount());
        assertEquals(3, DataManager.getInstance(mApp).getNotificationManager().getNotifications(mUserId, true).size());
    }

    /** After a clean the server refused, deleting one notification deletes that one alone. */
    @Test
    public void refusedCleanThenDeleteOne() throws Exception {
        home();
        NotificationActivity list = openList();
        ListView rows = rows(list);
        // Keeps the real token to put back after the refused clean.
        String token = AccessToken.getInstance().getToken();
        AccessToken.getInstance().setToken("refused");
        shadowOf(list).clickMenuItem(0);
        confirm(R.string.clean_notifications);
        waitFor(() -> toasted(R.string.delete_notification_failure));
        // With the token restored, the single delete must remove only that row: two stay in the
        // list and in the store.
        AccessToken.getInstance().setToken(token);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm(R.string.delete_notification);
        waitFor(() -> toasted(R.string.delete_notification_success));
        assertEquals(2, rows.getCount());
        assertEquals(2, onServer(mUserId));
    }

    /** A stored notification without a type is listed like the others. */
    @Test
    public void typelessNotificationListed() throws Exception {
        home();
        // A notification with an id from the store, the user as receiver, text and the current
        // time, but no "type".
        DataManager.getInstance(mApp).getNotificationManager().addNotification(new NotificationInfo(new JSONObject()
                .put("id", server.store.nextId()).put("receiver_id", mUserId).put("text", "欢迎").put("sended_at", Store.now())));
        ListView rows = rows(openList());
        assertEquals(4, rows.getCount());
        for (int i = 0; i < 4; i++) {
            // Building every row's view, the typeless one included, must not throw.
            rows.getAdapter().getView(i, null, rows);
        }
    }

    /**
     * A new user who is followed by another (through the app's task), sent a gift and commented on,
     * then the home screen, which signs in and counts the three unread notifications on its button.
     */
    private void home() throws Exception {
        // Signs up a fresh user through the app's task, so each test starts with its own receiver.
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        mUserId = account.getUserId();
        JSONObject follower = server.store.newAccount("乙", "secret");
        mFollowerId = follower.getString("user_id");
        // Uses a token the store issues for the follower, so the follow task runs as the follower
        // and the store records the first notification, the follow.
        AccessToken.getInstance().setToken(server.store.issueToken(follower));
        FriendshipsCreateTask follow = new FriendshipsCreateTask();
        follow.setUserId(mUserId);
        run(follow);
        // A gift of type "3" with target "1", then a comment of type "6" on photo 555; with the
        // follow, three unread notifications.
        server.store.notify(mUserId, mFollowerId, "3", "乙送给你玫瑰", "1", null);
        server.store.notify(mUserId, mFollowerId, "6", "乙评论了你的图片：好看", "555", null);

        // Saves the new user's sign-up details so the home screen signs in as them.
        AppPreference.getInstance(mApp).storeSignUpInfo(account.getAccountId(), mUserId, account.getUserPassword());
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button notify = mMain.findViewById(R.id.main_layout_notify_btn);
        // Waits until the button reads "3" followed by the new-notification string, meaning the
        // home screen has signed in and counted.
        waitFor(() -> notify.getText().toString().equals("3" + mApp.getString(R.string.new_notification_num)));
    }

    /** The notify button opens the list. */
    private NotificationActivity openList() {
        mMain.findViewById(R.id.main_layout_notify_btn).performClick();
        // The notify button starts the list for result; the intent is taken from the shadow.
        Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    private static long onServer(String receiverId) {
        // Counts the store's notifications whose receiver_id matches.
        return server.store.notifications.stream().filter(n -> receiverId.equals(n.optString("receiver_id"))).count();
    }

    private static ListView rows(NotificationActivity list) {
        return list.findViewById(R.id.notification_layout_notifications_listview);
    }

    private static NotificationInfo item(ListView rows, int position) {
        return (NotificationInfo) rows.getItemAtPosition(position);
    }

    /** Presses OK on the shown dialog of this title. */
    private void confirm(int title) {
        // Presses OK on the first showing alert dialog whose title matches; if none does, it
        // throws an AssertionError naming the title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && mApp.getString(title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog " + mApp.getString(title));
    }

    private boolean toasted(int text) {
        // showedToast looks at every toast shown in the test, not only the latest.
        return ShadowToast.showedToast(mApp.getString(text));
    }
}
