/*
 * Drives MainActivity under Robolectric against the test base's server store. Each test seeds
 * accounts, notifications or messages through the app's own tasks, then starts the home screen. It
 * then polls with waitFor until the asynchronous sign-in and refreshes have reached the views.
 * start() is the shared entry: it makes sure an account is stored, checks that the launcher intent
 * resolves to MainActivity, and waits until a token is set and the notify button has text. Child
 * screens are never run; the tests read the intents the activity shadow recorded and feed results
 * back with receiveResult.
 */
package com.ralrorix.module.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.module.about.AboutActivity;
import com.ralrorix.module.buzz.TabBuzzActivity;
import com.ralrorix.module.chatting.MainChattingActivity;
import com.ralrorix.module.chatting.MessagesSendTextTask;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.module.fans.TabFansActivity;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.notification.NotificationActivity;
import com.ralrorix.module.officalalbum.OfficalAlbumActivity;
import com.ralrorix.module.officialweibo.SinaWeiboActivity;
import com.ralrorix.module.rank.RankCatagoryActivity;
import com.ralrorix.module.settings.SettingsActivity;
import com.ralrorix.module.zone.activity.PublishStatusActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;
import com.ralrorix.quechao.testing.HomeSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen's jobs on the stand-ins: the start from the launcher, the grid, the badges, the
 * buttons, the banner, the exit dialog and the About screen.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * Application context used for strings, preferences and system services; it is the same object
     * the activity under test sees.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void CORE1() throws Exception {
        // Only me is stored in preferences, so start() signs in as me while other exists just on
        // the server as the sender.
        String me = signUp(true).getUserId();
        SignUpResponse other = signUp(false);
        // One notification addressed to me and one chat message from other, so both the chat badge
        // and the notify label are expected to read 1.
        server.store.notify(me, other.getUserId(), "4", "a new fan", other.getUserId(), null);
        send(other, me, "hello");

        MainActivity main = start();
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.login_suceess)));
        // The server's tokens map goes from token to user id, so this proves the token the app
        // holds belongs to me.
        assertEquals(me, server.store.tokens.get(AccessToken.getInstance().getToken()));
        // The badge is filled after start() returns, so it is polled rather than read once.
        waitFor(() -> "1".equals(badge(main)));
        assertEquals("1" + mApp.getString(R.string.new_notification_num), notifyText(main));
    }

    @Test
    public void CORE7() throws Exception {
        MainActivity main = start();
        // The first grid's eight cells are checked in order; assertOpens clicks position i and
        // expects a startActivityForResult to the class at firstPage[i].
        GridView first = main.findViewById(R.id.main_layout_first_gridview);
        GridView second = main.findViewById(R.id.main_layout_second_gridview);
        Class<?>[] firstPage = {SinaWeiboActivity.class, OfficalAlbumActivity.class, TabFansActivity.class,
                TabBuzzActivity.class, MainChattingActivity.class, ZoneActivity.class, RankCatagoryActivity.class,
                GoldCoinActivity.class};
        for (int i = 0; i < firstPage.length; i++) {
            assertOpens(main, first, i, firstPage[i]);
        }
        // A fling on the first grid flips the ViewFlipper to child 1, where the second grid with
        // About and Settings lives.
        HomeSteps.fling(first, 280, 40);
        waitFor(() -> ((ViewFlipper) main.findViewById(R.id.main_layout_details)).getDisplayedChild() == 1);
        assertOpens(main, second, 0, AboutActivity.class);
        assertOpens(main, second, 1, SettingsActivity.class);
        // The reverse fling must bring the flipper back to child 0.
        HomeSteps.fling(second, 40, 280);
        waitFor(() -> ((ViewFlipper) main.findViewById(R.id.main_layout_details)).getDisplayedChild() == 0);

        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must refuse to open a cell: it shows the toast and
        // records no started activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        first.performItemClick(null, 0, 0);
        assertEquals(mApp.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** The count of this user's stored unread notifications, also after a return from a child screen. */
    @Test
    public void CORE8() throws Exception {
        // Two notifications go to me and one goes from me to other, so the expected count of 2
        // shows that only notifications addressed to the signed-in user are counted.
        String me = signUp(true).getUserId();
        String other = signUp(false).getUserId();
        server.store.notify(me, other, "4", "a new fan", other, null);
        server.store.notify(me, other, "3", "a gift", "", null);
        server.store.notify(other, me, "4", "not mine", me, null);

        MainActivity main = start();
        waitFor(() -> notifyText(main).startsWith("2"));
        // With unread notifications the notify button's background must be the
        // selector_yes_notify_btn drawable.
        assertEquals(R.drawable.selector_yes_notify_btn,
                shadowOf(main.findViewById(R.id.main_layout_notify_btn).getBackground()).getCreatedFromResId());

        // A third notification for me is added after the label already shows 2, so only a recount
        // can make it read 3.
        server.store.notify(me, other, "6", "a comment", "", null);
        main.findViewById(R.id.main_layout_notify_btn).performClick();
        // Feeds RESULT_CANCELED back for the notification screen's intent; the label rising to 3
        // shows that a return from the child screen triggers a fresh count.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        waitFor(() -> notifyText(main).equals("3" + mApp.getString(R.string.new_notification_num)));
    }

    /** The size of the unread batch on the chat cell; result 13 from a child screen clears it. */
    @Test
    public void CORE9() throws Exception {
        String me = signUp(true).getUserId();
        SignUpResponse other = signUp(false);
        // Two messages from other give a chat badge of 2.
        send(other, me, "one");
        send(other, me, "two");

        MainActivity main = start();
        waitFor(() -> "2".equals(badge(main)));
        ((GridView) main.findViewById(R.id.main_layout_first_gridview)).performItemClick(null, 4, 4);
        // Position 4 is the chat cell (MainChattingActivity in CORE7's list); result code 13 must
        // hide the badge, which badge() reports as null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 13, null);
        waitFor(() -> badge(main) == null);
    }

    @Test
    public void CORE10() throws Exception {
        MainActivity main = start();
        // The notify button opens NotificationActivity for a result, while the write and upload
        // buttons use a plain start.
        main.findViewById(R.id.main_layout_notify_btn).performClick();
        Intent notify = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NotificationActivity.class.getName(), notify.getComponent().getClassName());

        main.findViewById(R.id.main_layout_write_button).performClick();
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishStatusActivity.class.getName(), write.getComponent().getClassName());
        // Write and upload both open PublishStatusActivity; they differ only in the where extra,
        // absent for write and 0 for upload, which the -1 default tells apart.
        assertFalse(write.hasExtra("where"));

        main.findViewById(R.id.main_layout_upload_button).performClick();
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishStatusActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(0, upload.getIntExtra("where", -1));
    }

    /** The bundled pages until the signed-in start brings the pictures of app_resources. */
    @Test
    public void CORE11() throws Exception {
        // The account id is unknown to the server, so the start-up sign-in fails and the banner
        // keeps its bundled pages.
        AppPreference.getInstance(mApp).storeSignUpInfo("no-such-account", "1", "secret");
        MainActivity unsigned = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.showedToast(mApp.getString(R.string.login_failure)));
        ViewGroup bundled = unsigned.findViewById(R.id.main_layout_paged_view);
        List<Integer> pages = new ArrayList<Integer>();
        // Each bundled page has no image drawable, only a background; the background resource ids
        // are collected and must include both main_ui drawables.
        for (int i = 0; i < bundled.getChildCount(); i++) {
            assertNull(((ImageView) bundled.getChildAt(i)).getDrawable());
            pages.add(shadowOf(bundled.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        assertTrue(pages.contains(R.drawable.main_ui_first) && pages.contains(R.drawable.main_ui_second));

        // A real account is then stored, and a fresh start must replace the banner with exactly
        // two pages whose images are loaded.
        signUp(true);
        MainActivity main = start();
        ViewGroup banner = main.findViewById(R.id.main_layout_paged_view);
        waitFor(() -> banner.getChildCount() == 2 && ((ImageView) banner.getChildAt(0)).getDrawable() != null
                && ((ImageView) banner.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void CORE14() throws Exception {
        MainActivity main = start();
        // A back key down must open the exit dialog rather than finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.exit_app_tips), shadowOf(exit).getMessage().toString());
        assertFalse(main.isFinishing());
        // Only the dialog's positive button finishes the home screen.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
    }

    /** A destroyed home screen leaves no message poller posted behind it. */
    @Test
    public void CORE14_destroyStopsPolling() throws Exception {
        signUp(true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the sign-in to finish before tearing the activity down through pause, stop and
        // destroy.
        waitFor(() -> AccessToken.getInstance().getToken() != null);
        home.pause().stop().destroy();
        // Reads the private handler and messagePoller fields by reflection, so renaming either
        // field in MainActivity breaks this test.
        Handler handler = ReflectionHelpers.getField(home.get(), "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(home.get(), "messagePoller")));
    }

    @Test
    public void ABOUT1() throws Exception {
        MainActivity main = start();
        // Flips to the second page, whose position 0 opens AboutActivity; that recorded intent is
        // then used to build AboutActivity directly.
        HomeSteps.fling(main.findViewById(R.id.main_layout_first_gridview), 280, 40);
        GridView second = main.findViewById(R.id.main_layout_second_gridview);
        second.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<String>();
        // HomeSteps.texts fills the list from the About window's view tree, which must hold the
        // title and the body string.
        HomeSteps.texts(about.getWindow().getDecorView(), texts);
        assertTrue(texts.contains(mApp.getString(R.string.about)));
        assertTrue(texts.contains(mApp.getString(R.string.about_content)));
    }

    /** Starts the launcher's screen as a phone does and waits for the start-up's sign-in. */
    private MainActivity start() throws Exception {
        // An empty account id means nothing is stored yet, so a fresh account is made and stored
        // before the launch.
        if (AppPreference.getInstance(mApp).getAccountId().isEmpty()) {
            signUp(true);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        // get(0) throws if no launcher activity resolves; the first match must be MainActivity.
        ResolveInfo resolved = mApp.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Both conditions are needed: the token proves the sign-in ran, and notify text proves the
        // first notification count has reached the view.
        waitFor(() -> AccessToken.getInstance().getToken() != null && !notifyText(main).isEmpty());
        return main;
    }

    /** A new account made through the app's sign-up; stored as the app's own when store is set. */
    private SignUpResponse signUp(boolean store) throws Exception {
        // run executes the task against the server; its JSON reply is parsed into the account's
        // id, user id and password.
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        // With store false the account exists only on the server, as a second user the app does
        // not sign in as.
        if (store) {
            AppPreference.getInstance(mApp).storeSignUpInfo(account.getAccountId(), account.getUserId(),
                    account.getUserPassword());
        }
        return account;
    }

    /** A text message sent with the sender's own token through the app's send task. */
    private void send(SignUpResponse from, String to, String text) throws Exception {
        // Signs in as the sender with the password grant to get the sender's own token.
        RequestAccessTokenTask signIn = new RequestAccessTokenTask();
        signIn.setAccountId(from.getAccountId());
        signIn.setGrantType("password");
        signIn.setUserPassword(from.getUserPassword());
        String token = new RequestAccessTokenResponse(run(signIn).getResponseJsonObject()).getAccessToken();
        // The send task uses the shared AccessToken instance, so the sender's token is put there
        // for the duration of the send.
        AccessToken.getInstance().setToken(token);
        MessagesSendTextTask task = new MessagesSendTextTask();
        task.setReceiverId(to);
        task.setText(text);
        run(task);
        // Clearing the token keeps it from passing for the app's own sign-in, since start() waits
        // for a non-null token.
        AccessToken.getInstance().setToken(null);
    }

    private static String notifyText(Activity main) {
        return ((TextView) main.findViewById(R.id.main_layout_notify_btn)).getText().toString();
    }

    /** The badge shown on the chat cell, or null. */
    private String badge(Activity main) {
        // Scans the grid's current children for the cell titled with the chat string; the count
        // text is returned only when visible, otherwise null, and null too if no such cell is
        // among the children.
        GridView grid = main.findViewById(R.id.main_layout_first_gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView title = cell.findViewById(R.id.main_activity_layout_gridview_item_textview);
            TextView count = cell.findViewById(R.id.main_activity_layout_gridview_item_count_textview);
            if (mApp.getString(R.string.chat).equals(title.getText().toString())) {
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
            }
        }
        return null;
    }

    private static void assertOpens(MainActivity main, GridView grid, int position, Class<?> screen) {
        // The click passes a null view; getNextStartedActivityForResult takes the recorded intent
        // off the shadow's list, so each call sees only the latest click.
        grid.performItemClick(null, position, position);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
