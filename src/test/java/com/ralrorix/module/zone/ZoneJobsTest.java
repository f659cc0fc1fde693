/*
 * Runs the profile screens end to end against the test server's in-memory store. Each test signs
 * up and signs in a new user through the app's own tasks, seeds statuses, photos, gifts or follows
 * straight into server.store, builds the activities with Robolectric and polls with waitFor until
 * the asynchronous loads reach the views. Assertions read both the views and the store, so a test
 * checks the request the app sent as well as what it shows. A screen that another screen starts is
 * built from the intent that screen recorded, and results go back through receiveResult in the
 * order Android would deliver them. The token held by AccessToken and the account kept in
 * AppPreference are shared by every request, and helpers or tests switch them directly.
 */
package com.ralrorix.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.database.MyProviderMetaData;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.zone.activity.AccountEditActivity;
import com.ralrorix.module.zone.activity.GiftCategoryActivity;
import com.ralrorix.module.zone.activity.GiftGalleryActivity;
import com.ralrorix.module.zone.activity.MyBuzzActivity;
import com.ralrorix.module.zone.activity.MyFansActivity;
import com.ralrorix.module.zone.activity.UserAlbumActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The profile jobs from their screens on the stand-in server: a profile opened as the home grid's cell
 * does (no extras) or as a user row does (extra_user_id), and the screens it opens.
 */
public class ZoneJobsTest extends AppTestBase {

    /**
     * The application context, used for string resources, AppPreference and the content resolver.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Own profile, opened with no extras. Five statuses and a photo are seeded before the screen
     * is built so that its first load already sees them.
     */
    @Test
    public void ZONE1() throws Exception {
        String me = signIn();
        for (int i = 1; i <= 5; i++) {
            addStatus(me, "动态" + i, "");
        }
        String photo = addPhoto(me);
        ZoneActivity own = Robolectric.buildActivity(ZoneActivity.class).setup().get();
        // The three conditions come from separate replies that may arrive in any order, so the
        // test waits for all of them together before asserting.
        waitFor(() -> own.findViewById(R.id.zone_layout_latest_buzz_view_more).getVisibility() == View.VISIBLE
                && !text(own, R.id.zone_layout_personal_detail_account_textview).isEmpty()
                && own.findViewById(R.id.zone_layout_no_gift_textview).getVisibility() == View.VISIBLE);
        assertEquals(AppPreference.getInstance(mApp).getAccountId(), text(own, R.id.zone_layout_personal_detail_account_textview));
        // Status 5 was added last and appears in the first row, so the latest-buzz block shows the
        // newest status first.
        assertTrue(text(own, R.id.zone_layout_latest_buzz_item1_name_textview).endsWith(": 动态5"));
        assertEquals(View.VISIBLE, own.findViewById(R.id.zone_layout_latest_buzz_item3_linearlayout).getVisibility());
        // On one's own profile the first button edits and the fourth is hidden; on another's
        // profile the same buttons wink and send a gift.
        assertEquals(mApp.getString(R.string.edit), text(own, R.id.zone_layout_bottom_menu_item1_button));
        assertEquals(View.GONE, own.findViewById(R.id.zone_layout_bottom_menu_item4_button).getVisibility());
        // The click is repeated inside the wait because the photo may not be bound yet when the
        // first click lands. peekNextStartedActivity leaves the intent in place, so
        // getNextStartedActivity below still returns it.
        waitFor(() -> {
            own.findViewById(R.id.zone_layout_photo_content_big_photo_imageview).performClick();
            return shadowOf(own).peekNextStartedActivity() != null;
        });
        Intent album = shadowOf(own).getNextStartedActivity();
        assertEquals(UserAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(photo, album.getStringExtra("extra_photo_id"));

        // another's profile, as a user row opens it: the gift it received, online, not followed yet
        String other = otherUser();
        // Records a gift from me to the other user, using the first gift of the catalog held in
        // server.store.data.
        server.store.giftsReceived.add(new JSONObject().put("receiver_id", other).put("sender_id", me)
                .put("gift", server.store.data.getJSONObject("gifts").getJSONArray("gifts").get(0)));
        ZoneActivity visit = visit(other);
        Gallery gifts = (Gallery) visit.findViewById(R.id.zone_layout_user_gifts_gallery);
        // The other user has no statuses, so the no-buzz text must show alongside the single gift
        // in the gallery.
        waitFor(() -> gifts.getAdapter().getCount() == 1
                && visit.findViewById(R.id.zone_layout_no_buzz_textview).getVisibility() == View.VISIBLE);
        // The count label is the number followed directly by the gift_count string, with no
        // separator.
        assertEquals("1" + mApp.getString(R.string.gift_count), text(visit, R.id.zone_layout_photo_content_gift_count_textview));
        assertEquals(mApp.getString(R.string.online), text(visit, R.id.zone_layout_photo_content_online_status_textview));
        assertEquals(mApp.getString(R.string.follow), text(visit, R.id.zone_layout_bottom_menu_item3_button));
        assertEquals(mApp.getString(R.string.send_gift), text(visit, R.id.zone_layout_bottom_menu_item4_button));
    }

    /**
     * Edits the name and gender from one's own profile and checks the server, the local preference
     * and the profile view.
     */
    @Test
    public void ZONE2() throws Exception {
        String me = signIn();
        ZoneActivity own = Robolectric.buildActivity(ZoneActivity.class).setup().get();
        // The intent this records is used twice: once to build the edit screen and again in
        // receiveResult, so the result matches the request it answers.
        own.findViewById(R.id.zone_layout_bottom_menu_item1_button).performClick();
        Intent editIntent = shadowOf(own).getNextStartedActivity();
        AccountEditActivity edit = Robolectric.buildActivity(AccountEditActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.account_edit_layout_personal_detail_name_textview).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("新名字");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the gender dialog is opened; without it
        // the next getLatestAlertDialog could still return the name dialog.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.account_edit_layout_personal_detail_gender_textview).performClick();
        // Item 1 of the gender list ends as "f" in the store and as the female label on the
        // profile.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.account_edit_layout_done_button).performClick();
        // The edit screen finishes only after the update reply arrives, so finishing marks the end
        // of the request.
        waitFor(edit::isFinishing);
        assertEquals(mApp.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", server.store.users.get(me).getString("name"));
        assertEquals("f", server.store.users.get(me).getString("gender"));
        assertEquals("新名字", AppPreference.getInstance(mApp).getName());

        // The result carries no data intent, yet the profile shows the new values after it, so the
        // profile gets them without an intent extra.
        shadowOf(own).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertEquals("新名字", text(own, R.id.zone_layout_personal_detail_name_textview));
        assertEquals(mApp.getString(R.string.female), text(own, R.id.zone_layout_personal_detail_gender_textview));
    }

    /**
     * Twenty-five statuses and pages of 20. The first page fills 20 rows and the second brings the
     * remaining 5; each count also includes one row that is not a status.
     */
    @Test
    public void ZONE3() throws Exception {
        String me = signIn();
        for (int i = 1; i <= 25; i++) {
            // Only status 25, the newest, gets a saved file as its source; the rest have an empty
            // source_url.
            addStatus(me, "动态" + i, i == 25 ? server.store.saveFile(new byte[] {1}) : "");
        }
        ZoneActivity own = Robolectric.buildActivity(ZoneActivity.class).setup().get();
        View more = own.findViewById(R.id.zone_layout_latest_buzz_view_more);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        Intent all = shadowOf(own).getNextStartedActivity();
        // The full list opens for the signed-in user's own id, taken from the profile opened
        // without extras.
        assertEquals(me, all.getStringExtra("extra_user_id"));
        MyBuzzActivity buzz = Robolectric.buildActivity(MyBuzzActivity.class, all).setup().get();
        ListView list = (ListView) buzz.findViewById(R.id.tab_fans_layout_content_listview);
        // 1 + 20: the extra row sits at index 0, which is why the newest status is read from index
        // 1.
        waitFor(() -> list.getAdapter().getCount() == 1 + 20 && list.getChildCount() > 1);
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.buzz_item_layout_name_content_textview)).getText().toString().endsWith(": 动态25"));
        // scrolling to the second-to-last row of the page asks for the next page
        list.setSelection(19);
        // After the second page the list holds 20 + 5 = 25 statuses plus the extra row, 26 in all.
        waitFor(() -> list.getAdapter().getCount() == 1 + 25);
        // past the last page, the second-to-last row drawn again and again asks for one page more only
        for (int i = 0; i < 3; i++) {
            // Row 24 is the second-to-last of 26. Drawing it three times after the last page must
            // raise mPage once, from 2 to 3, and not once per draw.
            list.getAdapter().getView(24, null, list);
        }
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(buzz, "mPage"));
    }

    /**
     * A second user follows me through the task itself, then my fans list shows that user and
     * opens their profile.
     */
    @Test
    public void ZONE4() throws Exception {
        // The fan is signed in first, and its user id is read before signIn overwrites the stored
        // account with mine.
        String fanToken = signInToken();
        String fan = AppPreference.getInstance(mApp).getUserId();
        String me = signIn();
        String myToken = AccessToken.getInstance().getToken();
        // The follow request must carry the fan's token. Mine is restored before any screen is
        // built, so the screens act as me.
        AccessToken.getInstance().setToken(fanToken);
        FriendshipsCreateTask follow = new FriendshipsCreateTask();
        follow.setUserId(me);
        run(follow);
        AccessToken.getInstance().setToken(myToken);

        ZoneActivity own = Robolectric.buildActivity(ZoneActivity.class).setup().get();
        own.findViewById(R.id.zone_layout_personal_detail_fans_count_textview).performClick();
        MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class, shadowOf(own).getNextStartedActivity())
                .setup().get();
        ListView list = (ListView) fans.findViewById(R.id.home_weiboList);
        // One extra row plus the single fan, so position 1 in the item click below is the fan's
        // row.
        waitFor(() -> list.getAdapter().getCount() == 1 + 1);
        list.performItemClick(null, 1, 0);
        assertEquals(fan, shadowOf(fans).getNextStartedActivity().getStringExtra("extra_user_id"));
        // With at least one fan the empty-list prompt stays hidden.
        assertEquals(View.GONE, fans.findViewById(R.id.tab_fans_layout_prompt_imageview).getVisibility());
    }

    /**
     * The first bottom button on another's profile sends a wink; the test checks both the message
     * on the server and the copy stored locally.
     */
    @Test
    public void ZONE5() throws Exception {
        String other = otherUser();
        String me = signIn();
        ZoneActivity visit = visit(other);
        visit.findViewById(R.id.zone_layout_bottom_menu_item1_button).performClick();
        waitFor(() -> mApp.getString(R.string.wink_success).equals(ShadowToast.getTextOfLatestToast()));
        // The newest message in the store is the wink; its type, sender and receiver are checked
        // as stored.
        JSONObject wink = server.store.messages.get(server.store.messages.size() - 1);
        assertEquals("2", wink.getString("type"));
        assertEquals(me, wink.getString("sender_id"));
        assertEquals(other, wink.getString("receiver_id"));
        // The app also writes the message into its content provider under the server's id, and
        // exactly one row must match.
        Cursor stored = mApp.getContentResolver().query(MyProviderMetaData.CONTENT_URI_MESSAGE, null, "id=?",
                new String[] {wink.getString("id")}, null);
        assertEquals(1, stored.getCount());
        stored.close();
    }

    /**
     * Follows and then unfollows from the same screen, checking the button label, the fan counter,
     * the store and the notification sent.
     */
    @Test
    public void ZONE6() throws Exception {
        String other = otherUser();
        String me = signIn();
        ZoneActivity visit = visit(other);
        TextView button = (TextView) visit.findViewById(R.id.zone_layout_bottom_menu_item3_button);
        TextView fans = (TextView) visit.findViewById(R.id.zone_layout_personal_detail_fans_count_textview);
        // Waiting for the loaded counter first means the later "1" can only come from the follow
        // and not from the initial load.
        waitFor(() -> "0".equals(fans.getText().toString()));

        button.performClick();
        waitFor(() -> mApp.getString(R.string.following_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mApp.getString(R.string.unfollow), button.getText().toString());
        assertEquals("1", fans.getText().toString());
        assertTrue(server.store.follows(me, other));
        // Following creates a type "4" notification to the followed user, naming the follower in
        // user_id.
        JSONObject note = server.store.notifications.get(server.store.notifications.size() - 1);
        assertEquals(other, note.getString("receiver_id"));
        assertEquals("4", note.getString("type"));
        assertEquals(me, note.getString("user_id"));
        // a new visit reads the follow back from friendships/show
        ZoneActivity again = visit(other);
        waitFor(() -> mApp.getString(R.string.unfollow).equals(text(again, R.id.zone_layout_bottom_menu_item3_button)));

        // The first screen's button is clicked again; it now reads unfollow, so this click undoes
        // the follow.
        button.performClick();
        waitFor(() -> mApp.getString(R.string.unfollowing_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mApp.getString(R.string.follow), button.getText().toString());
        assertEquals("0", fans.getText().toString());
        assertFalse(server.store.follows(me, other));
    }

    /**
     * Starting from 25 points, the first gift costs 10 and leaves 15. The second gift costs 30,
     * more than 15, so it goes to the gold-coin screen and the points stay at 15.
     */
    @Test
    public void ZONE7() throws Exception {
        String other = otherUser();
        String me = signIn();
        server.store.users.get(me).put("points", 25);
        ZoneActivity visit = visit(other);
        visit.findViewById(R.id.zone_layout_bottom_menu_item4_button).performClick();
        Intent categoriesIntent = shadowOf(visit).getNextStartedActivity();
        GiftCategoryActivity categories = Robolectric.buildActivity(GiftCategoryActivity.class, categoriesIntent)
                .setup().get();
        ListView list = (ListView) categories.findViewById(R.id.gift_category_layout_listview);
        // The category list shows three categories.
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        Intent galleryIntent = shadowOf(categories).getNextStartedActivity();
        // The recipient's id passes from the profile through the category screen into the gallery
        // intent.
        assertEquals(other, galleryIntent.getStringExtra("extra_user_id"));

        GiftGalleryActivity gallery = gallery(galleryIntent);
        AbsListView grid = (AbsListView) gallery.findViewById(R.id.gift_gallery_layout_gridview);
        waitFor(() -> grid.getChildCount() == 2);
        // The cost label is the price followed by "$", with no space.
        assertEquals("10$", ((TextView) grid.getChildAt(0).findViewById(R.id.gift_gallery_layout_gridview_item_cost))
                .getText().toString());
        grid.performItemClick(null, 0, 0);
        // Selecting a gift asks for confirmation, and the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(gallery::isFinishing);
        assertEquals(mApp.getString(R.string.send_gift_success), ShadowToast.getTextOfLatestToast());
        assertEquals(15, server.store.users.get(me).getInt("points"));
        JSONObject note = server.store.notifications.get(server.store.notifications.size() - 1);
        assertEquals("3", note.getString("type"));
        assertEquals(other, note.getString("receiver_id"));
        // Passing the gallery's result back makes the category screen finish too, so the user
        // returns straight to the profile.
        shadowOf(categories).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), null);
        assertTrue(categories.isFinishing());

        // the second gift of the category costs 30: too few points leads to the gold-coin screen
        GiftGalleryActivity poor = gallery(galleryIntent);
        AbsListView poorGrid = (AbsListView) poor.findViewById(R.id.gift_gallery_layout_gridview);
        // The same intent builds a new gallery; item 1 is the 30-point gift.
        poorGrid.performItemClick(null, 1, 0);
        AlertDialog noCoins = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.no_enough_gold_coin), shadowOf(noCoins).getMessage().toString());
        noCoins.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog button, which starts the gold-coin screen and
        // finishes the gallery.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoldCoinActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(poor.isFinishing());
        assertEquals(15, server.store.users.get(me).getInt("points"));
    }

    /** The gift screen with its gifts shown and the caller's points read. */
    private GiftGalleryActivity gallery(Intent intent) throws Exception {
        GiftGalleryActivity gallery = Robolectric.buildActivity(GiftGalleryActivity.class, intent).setup().get();
        AbsListView grid = (AbsListView) gallery.findViewById(R.id.gift_gallery_layout_gridview);
        // The points have no view, so the helper reads mCurrentPoints by reflection. It waits for
        // a value above zero so that clicks are judged against the loaded points; an account with
        // 0 points never meets this wait.
        Field points = GiftGalleryActivity.class.getDeclaredField("mCurrentPoints");
        points.setAccessible(true);
        waitFor(() -> grid.getAdapter().getCount() == 2 && points.getInt(gallery) > 0);
        return gallery;
    }

    /**
     * With no fans the prompt image shows, and a pull to refresh that finds no fans again still
     * closes its header.
     */
    @Test
    public void fansListWithoutFansShowsThePromptAndEndsARefresh() throws Exception {
        signIn();
        MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        waitFor(() -> fans.findViewById(R.id.tab_fans_layout_prompt_imageview).getVisibility() == View.VISIBLE);

        // a pull to refresh that again finds no fans folds its header away
        ListView list = (ListView) fans.findViewById(R.id.home_weiboList);
        // The refresh header is the first child of the list's first child.
        View header = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // Pointer down at y 10, a move to y 400 and a release there make a downward pull of 390 px
        // at x 50.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
        }
        // The header is still visible right after release, so the later GONE shows that the
        // refresh itself closed it.
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
    }

    @Test
    public void unknownProfileAndRefusedFollowShowFailures() throws Exception {
        signIn();
        // No such user exists in the store, so the profile load fails with a toast and the account
        // field stays empty.
        ZoneActivity unknown = visit("999999");
        waitFor(() -> mApp.getString(R.string.loading_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(unknown, R.id.zone_layout_personal_detail_account_textview));

        // a failed follow keeps the button and tells so
        AccessToken.getInstance().setToken("wrong");
        // With the token set to "wrong" the follow request is refused.
        unknown.findViewById(R.id.zone_layout_bottom_menu_item3_button).performClick();
        waitFor(() -> mApp.getString(R.string.following_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mApp.getString(R.string.follow), text(unknown, R.id.zone_layout_bottom_menu_item3_button));
        // A failed follow starts no other screen.
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    /** An update answered with an error whose text holds "ok" (in "token") saves nothing and stays open. */
    @Test
    public void ZONE2_errorReplyKeepsTheEdit() throws Exception {
        signIn();
        AccountEditActivity edit = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        // Replaces the server's answer to users/update.json for this test with an error reply.
        answer("users/update.json", req -> new JSONObject().put("error", "invalid token"));
        edit.findViewById(R.id.account_edit_layout_done_button).performClick();
        // Waits for whatever toast comes first, then checks it is the failure toast and not the
        // success one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mApp.getString(R.string.update_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void followRefusedInTheReplyIsNoFollow() throws Exception {
        String other = otherUser();
        signIn();
        ZoneActivity visit = visit(other);
        TextView fans = (TextView) visit.findViewById(R.id.zone_layout_personal_detail_fans_count_textview);
        waitFor(() -> "0".equals(fans.getText().toString()));
        // The follow request gets an error reply instead of the normal success.
        answer("friendships/create.json", req -> new JSONObject().put("error", "invalid user_id"));
        visit.findViewById(R.id.zone_layout_bottom_menu_item3_button).performClick();
        String failure = mApp.getString(R.string.following_failure);
        // The wait ends on either toast, so an unexpected success ends the wait too, and the
        // assertion below decides which one appeared.
        waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast())
                || mApp.getString(R.string.following_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertEquals(mApp.getString(R.string.follow), text(visit, R.id.zone_layout_bottom_menu_item3_button));
        assertEquals("0", fans.getText().toString());
    }

    /** A profile opened after another one closed: rows of its own, photos scaled to their frames. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLaterProfileInflatesItsOwnRowsAndScalesItsPhotos() throws Exception {
        // Uses real graphics so bitmaps have actual pixel sizes. A first profile is fully
        // destroyed before a second is built, and the second must use its own context and scale
        // its images.
        String me = signIn();
        // The photo's url points at an image the local server serves over HTTP, so the image views
        // load a real bitmap.
        server.store.photos.add(new JSONObject().put("id", server.store.nextId()).put("user_id", me)
                .put("url", "http://localhost:" + stubserver.StubServer.WEIBO_PORT + "/180/avatar.png")
                .put("created_at", "2024-01-01 10:00:00"));
        // A gift from another user gives the profile's gallery exactly one entry.
        server.store.giftsReceived.add(new JSONObject().put("receiver_id", me).put("sender_id", otherUser())
                .put("gift", server.store.data.getJSONObject("gifts").getJSONArray("gifts").get(0)));
        ActivityController<ZoneActivity> first = Robolectric.buildActivity(ZoneActivity.class).setup();
        first.get().finish();
        // Drives the first activity through pause, stop and destroy so that none of its views
        // outlive it.
        first.pause().stop().destroy();

        ZoneActivity own = Robolectric.buildActivity(ZoneActivity.class).setup().get();
        Gallery gifts = (Gallery) own.findViewById(R.id.zone_layout_user_gifts_gallery);
        AsyncImageView big = (AsyncImageView) own.findViewById(R.id.zone_layout_photo_content_big_photo_imageview);
        AsyncImageView small = (AsyncImageView) own.findViewById(R.id.zone_layout_photo_content_photos_list_photo1_imageview);
        waitFor(() -> gifts.getAdapter().getCount() == 1 && big.getDrawable() != null && small.getDrawable() != null);
        // The gift row's context is the second activity, not the destroyed first one.
        assertSame(own, gifts.getAdapter().getView(0, null, gifts).getContext());
        int width = own.getWindowManager().getDefaultDisplay().getWidth();
        // The big photo is scaled to a square as wide as the display.
        assertEquals(width, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
        assertEquals(width, ((BitmapDrawable) big.getDrawable()).getBitmap().getHeight());
        // The first small photo is scaled to 100 px wide.
        assertEquals(100, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
    }

    // --- helpers ---

    /** Signs up a new user and signs it in as the app keeps it; returns its token. */
    private String signInToken() throws Exception {
        // Signs up through the app's own task and takes the account id, user id and password from
        // the reply.
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        RequestAccessTokenTask task = new RequestAccessTokenTask();
        task.setAccountId(account.getAccountId());
        // Requests a token with the password grant, using the credentials returned by sign-up.
        task.setGrantType("password");
        task.setUserPassword(account.getUserPassword());
        String token = new RequestAccessTokenResponse(run(task).getResponseJsonObject()).getAccessToken();
        // Stores the account as the app keeps it, so code that reads AppPreference sees this user
        // as signed in.
        AppPreference.getInstance(mApp).storeSignUpInfo(account.getAccountId(), account.getUserId(),
                account.getUserPassword());
        // Every later request carries this token until a test or helper changes it.
        AccessToken.getInstance().setToken(token);
        return token;
    }

    /**
     * Signs in a new user and returns the user id stored for it.
     */
    private String signIn() throws Exception {
        signInToken();
        return AppPreference.getInstance(mApp).getUserId();
    }

    /** Another user, signed up but not signed in here. */
    private String otherUser() throws Exception {
        // Only signs up; neither the stored account nor the token changes, so the signed-in user
        // stays as it was.
        return new SignUpResponse(run(new SignUpTask()).getResponseJsonObject()).getUserId();
    }

    /** Another user's profile as a user row opens it, once its account info is shown. */
    private ZoneActivity visit(String userId) throws Exception {
        // With extra_user_id set the profile shows that user, as opposed to the signed-in user
        // shown when the extra is absent.
        Intent intent = new Intent(mApp, ZoneActivity.class).putExtra("extra_user_id", userId);
        return Robolectric.buildActivity(ZoneActivity.class, intent).setup().get();
    }

    private void addStatus(String userId, String text, String sourceUrl) throws Exception {
        // Each status gets a fresh id from nextId and type "1"; sourceUrl may be empty.
        server.store.statuses.add(new JSONObject().put("id", server.store.nextId()).put("user_id", userId)
                .put("type", "1").put("text", text).put("source_url", sourceUrl).put("created_at", "2024-01-01 10:00:00"));
    }

    private String addPhoto(String userId) throws Exception {
        // The photo's url is a one-byte file saved on the server, and its id is returned so tests
        // can compare it with intent extras.
        String id = server.store.nextId();
        server.store.photos.add(new JSONObject().put("id", id).put("user_id", userId)
                .put("url", server.store.saveFile(new byte[] {1})).put("created_at", "2024-01-01 10:00:00"));
        return id;
    }

    private static String text(Activity activity, int id) {
        // Reads a view's text as a String; the view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
