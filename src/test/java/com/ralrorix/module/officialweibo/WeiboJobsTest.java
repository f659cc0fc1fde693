/*
 * Exercises the Sina Weibo timeline, item, repost, comment-list and comment screens under
 * Robolectric. Before each test, signIn clears the OAuth token, gets a new one and keeps the
 * user's uid in mUid, which later queries and checks use. Screens are chained the way the app
 * chains them: item() taps a timeline row, commentList() taps the item's comment button, and
 * next() builds whichever activity was started last, checking its class. Outcomes are checked on
 * screen and again on the server through the Sina tasks in comments() and myStatuses().
 * answerWeibo replaces an endpoint's answer so that failures can be forced.
 */
package com.ralrorix.module.officialweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.framework.weibo.Comment;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.module.core.activity.MainActivity;
import com.ralrorix.module.core.model.SinaWeiboSignInResponse;
import com.ralrorix.module.core.task.Oauth2SinaWeiboSignInTask;
import com.ralrorix.module.core.task.RequestSinaWeiboAccessTokenV1Task;
import com.ralrorix.module.zone.task.SinaStatusesUpdateTask;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The official Sina Weibo screens after a Sina sign-in on the Sina stand-in: WEIBO1 from the home
 * grid's official-Weibo cell, the others from the timeline that cell opens (an intent with no extras).
 */
public class WeiboJobsTest extends AppTestBase {

    /**
     * Text of the newest status on the official timeline.
     */
    private static final String NEWEST = "转发一下，欢迎新朋友。";
    private static final String WELCOME = "欢迎关注我们的官方微博！";

    /**
     * Uid returned by GetSinaUserInfoTask. It is used to query the user's own timeline and to
     * check what the comment list stored in AppPreference.
     */
    private String mUid;

    @Before
    public void signIn() throws Exception {
        // Clearing the token first means this test's access-token task runs without a token left
        // over from the previous test.
        OAuthConstant.getInstance().setAccessTokenNull();
        RequestSinaWeiboAccessTokenV1Task task = new RequestSinaWeiboAccessTokenV1Task();
        task.setUserId("weibo-jobs");
        task.setUserPassword("secret");
        run(task);
        mUid = run(new GetSinaUserInfoTask()).getResponseString();
    }

    @Test
    public void WEIBO1() throws Exception {
        ActivityController<SinaWeiboActivity> controller = fromHome();
        PullToRefreshListView list = controller.get().findViewById(R.id.home_weiboList);
        // 15 rows, excluding the header, is the first page.
        waitFor(() -> rows(list) == 15);
        // Position 1 is the first status, because position 0 is the pull-to-refresh header.
        View newest = shown(list, 1);
        assertEquals("官方微博", text(newest, R.id.weibo_item_name));
        assertEquals(NEWEST, text(newest, R.id.weibo_item_content));
        assertEquals("@官方微博:" + WELCOME, text(newest, R.id.weibo_item_subContent));
        assertEquals("来自新浪微博", text(newest, R.id.weibo_item_source));
        assertEquals(View.GONE, newest.findViewById(R.id.weibo_item_content_pic).getVisibility());

        // Older pages, each once, without rows shown again.
        list.setSelection(15);
        waitFor(() -> rows(list) == 17);
        Set<Long> ids = new HashSet<Long>();
        for (int i = 1; i <= 17; i++) {
            ids.add(((Status) list.getAdapter().getItem(i)).getId());
        }
        assertEquals(17, ids.size());
        // Waits until the database holds all 17 statuses before the screen is destroyed, since the
        // rebuilt screen reads from it.
        waitFor(() -> DataManager.getInstance(controller.get()).getSinaWeiboBuzzManager().getStatuses().size() == 17);
        controller.pause().stop().destroy();

        // Cached rows come at once, V badge included; a pull reloads page one with fresh counts.
        SinaWeiboActivity cached = Robolectric.buildActivity(SinaWeiboActivity.class, new Intent()).setup().get();
        PullToRefreshListView cachedList = cached.findViewById(R.id.home_weiboList);
        // Asserted straight after setup with no wait, so these rows come from storage rather than
        // a fresh load.
        assertEquals(15, rows(cachedList));
        assertEquals(View.VISIBLE, shown(cachedList, 1).findViewById(R.id.weibo_item_v).getVisibility());
        // The comment count of row 3 is read before commenting, and after the pull it must be
        // exactly one higher, which shows the pull refetched counts.
        int comments = Integer.parseInt(text(shown(cachedList, 3), R.id.weibo_item_commentNum));
        comment((Status) cachedList.getAdapter().getItem(3), "刷新前的评论", null);
        pull(cachedList);
        // Checked right after the pull with no wait, so the rows stay in place while the reload
        // runs.
        assertEquals(15, rows(cachedList));
        // row() returns null while row 3 is not laid out, so that check comes before reading its
        // text.
        waitFor(() -> rows(cachedList) == 15 && row(cachedList, 3) != null
                && text(row(cachedList, 3), R.id.weibo_item_commentNum).equals(comments + 1 + ""));

        // The picture popup, closed by a tap.
        View withPicture = row(cachedList, 2);
        assertEquals(View.VISIBLE, withPicture.findViewById(R.id.weibo_item_pic).getVisibility());
        withPicture.findViewById(R.id.weibo_item_content_pic).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.style.mypopwindow_anim_style, popup.getAnimationStyle());
        // A click on the popup's content view must close it.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void WEIBO2() throws Exception {
        SinaWeiboItemActivity item = item(1);
        assertEquals("官方微博", text(item, R.id.sina_weibo_item_name));
        assertEquals(NEWEST, text(item, R.id.sina_weibo_item_content));
        assertEquals("@官方微博:" + WELCOME, text(item, R.id.sina_weibo_item_subContent));
        assertEquals(View.VISIBLE, item.findViewById(R.id.sina_weibo_item_v).getVisibility());
        // The repost button shows the repost count as its text.
        assertEquals("0", text(item, R.id.sina_weibo_item_repost_Btn));
    }

    @Test
    public void WEIBO3() throws Exception {
        SinaWeiboItemActivity item = item(1);
        // The Status the timeline passed to the item screen under "extra_status".
        Status original = (Status) item.getIntent().getSerializableExtra("extra_status");
        item.findViewById(R.id.sina_weibo_item_repost_Btn).performClick();
        SinaWeiboRepostActivity repost = next(item, SinaWeiboRepostActivity.class);
        EditText input = repost.findViewById(R.id.publish_status_layout_status_input_edittext);
        // For this status the repost input starts with "//@author:text". In
        // repostCounterDefaultTextAndFailure, item(3) starts with an empty input.
        String quote = "//@官方微博:" + NEWEST;
        assertEquals(quote, input.getText().toString());
        // Inserted at 0 so the user's words come before the quote.
        input.getText().insert(0, "同转");
        ((TextView) repost.findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox)).performClick();
        repost.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(repost::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        Status posted = myNewestStatus();
        assertEquals("同转" + quote, posted.getText());
        // The new status retweets WELCOME, the status the original itself retweets, rather than
        // the original.
        assertEquals(WELCOME, posted.getRetweeted_status().getText());
        assertEquals("同转" + quote, comments(original.getId()).get(0).getText());
    }

    @Test
    public void WEIBO4() throws Exception {
        SinaWeiboCommentListActivity list = commentList(item(3));
        ListView listView = list.findViewById(R.id.photo_comment_layout_comment_listview);
        // Also waits for the screen to store the signed-in uid in AppPreference.
        waitFor(() -> listView.getCount() > 0 && mUid.equals(AppPreference.getInstance(list).getSina_UserId()));
        // The last list item is the oldest comment.
        Comment oldest = (Comment) listView.getAdapter().getItem(listView.getCount() - 1);
        assertEquals("已关注，支持！", oldest.getText());
        // Scrolls to the last row so its view exists before its texts are read.
        listView.setSelection(listView.getCount() - 1);
        waitFor(() -> listView.getChildAt(listView.getChildCount() - 1) != null);
        View row = listView.getChildAt(listView.getChildCount() - 1);
        assertEquals("微博网友", text(row, R.id.photo_comment_layout_list_item_username_textview));
        assertEquals("已关注，支持！", text(row, R.id.photo_comment_layout_list_item_comment_content_textview));
    }

    @Test
    public void WEIBO5() throws Exception {
        SinaWeiboCommentListActivity list = commentList(item(3));
        ListView listView = list.findViewById(R.id.photo_comment_layout_comment_listview);
        waitFor(() -> listView.getCount() > 0);
        // The last position holds the oldest comment, written by another user.
        int fan = listView.getCount() - 1;
        listView.performItemClick(shown(listView, fan), fan, fan);
        AlertDialog dialog = shownDialog(list);
        // For another user's comment the dialog offers a single choice. WEIBO6 shows two for the
        // user's own comment.
        assertEquals(1, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(0);
        // peek leaves the intent in place for next() to consume, while keeping it to pass to
        // receiveResult later.
        Intent replyIntent = shadowOf(list).peekNextStartedActivity();
        SinaWeiboCommentActivity reply = next(list, SinaWeiboCommentActivity.class);
        ((EditText) reply.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("谢谢支持");
        ((TextView) reply.findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox)).performClick();
        reply.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(reply::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A synced reply posts a status in the form "回复@user:reply//@user:replied comment".
        assertEquals("回复@微博网友:谢谢支持//@微博网友:已关注，支持！", myNewestStatus().getText());

        // RESULT_OK makes the list reload, with the new reply at index 0.
        shadowOf(list).receiveResult(replyIntent, Activity.RESULT_OK, null);
        waitFor(() -> listView.getCount() > 0
                && "谢谢支持".equals(((Comment) listView.getAdapter().getItem(0)).getText()));
    }

    @Test
    public void WEIBO6() throws Exception {
        SinaWeiboItemActivity item = item(3);
        Status welcome = (Status) item.getIntent().getSerializableExtra("extra_status");
        // Posted before the list opens, so it is the newest comment and sits at index 0.
        comment(welcome, "要删除的评论", null);
        SinaWeiboCommentListActivity list = commentList(item);
        ListView listView = list.findViewById(R.id.photo_comment_layout_comment_listview);
        // The delete choice depends on the screen having stored a non-empty uid, so the click
        // waits for that.
        waitFor(() -> listView.getCount() > 0 && !AppPreference.getInstance(list).getSina_UserId().isEmpty());
        Comment mine = (Comment) listView.getAdapter().getItem(0);
        assertEquals("要删除的评论", mine.getText());
        // The first visit learns the own uid, and with it the delete choice.
        listView.performItemClick(shown(listView, 0), 0, 0);
        AlertDialog dialog = shownDialog(list);
        assertEquals(2, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> listView.getCount() > 0 && ((Comment) listView.getAdapter().getItem(0)).getId() != mine.getId());
        assertTrue(comments(welcome.getId()).get(0).getId() != mine.getId());
    }

    // ---- rules and branches ----

    @Test
    public void repostCounterDefaultTextAndFailure() throws Exception {
        SinaWeiboItemActivity item = item(3);
        item.findViewById(R.id.sina_weibo_item_repost_Btn).performClick();
        SinaWeiboRepostActivity repost = next(item, SinaWeiboRepostActivity.class);
        EditText input = repost.findViewById(R.id.publish_status_layout_status_input_edittext);
        assertEquals("", input.getText().toString());
        View send = repost.findViewById(R.id.title_bar_right_button);
        // 141 characters make the counter read "1" and disable send. Clearing the text enables
        // send again.
        input.setText(new String(new char[141]).replace('\0', '转'));
        assertEquals("1", text(repost, R.id.publish_status_layout_max_length_textview));
        assertFalse(send.isEnabled());
        input.setText("");
        assertTrue(send.isEnabled());

        // Clearing the token makes the send fail: a "转发失败" toast appears and the screen stays
        // open. A new signIn lets the same click succeed.
        OAuthConstant.getInstance().setAccessTokenNull();
        send.performClick();
        waitFor(() -> "转发失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(repost.isFinishing());
        signIn();
        send.performClick();
        waitFor(repost::isFinishing);
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        // An empty repost is posted as "转发微博".
        assertEquals("转发微博", myNewestStatus().getText());
    }

    @Test
    public void commentScreenChecksInputAndPostsNoStatusUnlessSynced() throws Exception {
        SinaWeiboCommentListActivity list = commentList(item(2));
        list.findViewById(R.id.title_bar_right_button).performClick();
        SinaWeiboCommentActivity write = next(list, SinaWeiboCommentActivity.class);
        EditText input = write.findViewById(R.id.publish_status_layout_status_input_edittext);
        View send = write.findViewById(R.id.title_bar_right_button);
        // An empty comment is refused with a toast and nothing is sent.
        send.performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText(new String(new char[141]).replace('\0', '评'));
        assertFalse(send.isEnabled());

        // Counted before sending. An unchecked sync box must leave the user's status count
        // unchanged.
        int before = myStatuses().size();
        input.setText("只评论");
        send.performClick();
        waitFor(write::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before, myStatuses().size());
        // The list screen holds the status id as a string extra, so it is parsed back to a long.
        assertEquals("只评论", comments(Long.parseLong(list.getIntent().getStringExtra("extra_status_id")))
                .get(0).getText());
    }

    @Test
    public void commentListLoadsEachPageOnce() throws Exception {
        // A status with 41 comments, opened as its item screen opens it.
        SinaStatusesUpdateTask update = new SinaStatusesUpdateTask();
        update.setStatusText("很多评论");
        Status status = run(update).getStatus();
        for (int i = 1; i <= 41; i++) {
            comment(status, "第" + i + "条", null);
        }
        // Built with the extras the item screen passes: the id as a string, plus the repost user,
        // text and retweet flag.
        Intent intent = new Intent().putExtra("extra_status_id", status.getId() + "")
                .putExtra(SinaWeiboActivity.REPOST_USER, "weibo-jobs").putExtra(SinaWeiboActivity.REPOST_TEXT, "很多评论")
                .putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, false);
        SinaWeiboCommentListActivity list = Robolectric.buildActivity(SinaWeiboCommentListActivity.class, intent)
                .setup().get();
        ListView listView = list.findViewById(R.id.photo_comment_layout_comment_listview);
        waitFor(() -> listView.getCount() == 20);
        // Selecting the last row loads the next page.
        listView.setSelection(19);
        waitFor(() -> listView.getCount() == 40);
        listView.setSelection(39);
        waitFor(() -> listView.getCount() == 41);
        // Newest first, so index i holds comment number 41 − i. Checking all 41 also proves that
        // no page was added twice.
        for (int i = 0; i < 41; i++) {
            assertEquals("第" + (41 - i) + "条", ((Comment) listView.getAdapter().getItem(i)).getText());
        }
    }

    /** A failed pull keeps the rows shown and stored, and folds its header away. */
    @Test
    public void failedPullKeepsRowsAndFoldsHeader() throws Exception {
        SinaWeiboActivity timeline = Robolectric.buildActivity(SinaWeiboActivity.class, new Intent()).setup().get();
        PullToRefreshListView list = timeline.findViewById(R.id.home_weiboList);
        waitFor(() -> rows(list) == 15 && row(list, 1) != null);
        waitFor(() -> DataManager.getInstance(timeline).getSinaWeiboBuzzManager().getStatuses().size() == 15);
        // The timeline endpoint now answers null, so the pull fails.
        answerWeibo("statuses/user_timeline.json", req -> null);
        pull(list);
        // The header is the first child of the view at adapter position 0. It is visible during
        // the pull and GONE after the failure toast.
        View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(15, rows(list));
        assertEquals(15, DataManager.getInstance(timeline).getSinaWeiboBuzzManager().getStatuses().size());
    }

    /** A synced comment whose status fails to post is sent again with the same quote. */
    @Test
    public void syncRetryQuotesOnce() throws Exception {
        SinaStatusesUpdateTask update = new SinaStatusesUpdateTask();
        update.setStatusText("原文");
        Status status = run(update).getStatus();
        List<String> posted = new CopyOnWriteArrayList<String>();
        // Records each status text sent to update.json and answers null, so every synced post
        // fails.
        answerWeibo("statuses/update.json", req -> {
            posted.add(req.p("status"));
            return null;
        });
        Intent intent = new Intent().putExtra("extra_status_id", status.getId() + "")
                .putExtra(SinaWeiboActivity.REPOST_USER, "weibo-jobs").putExtra(SinaWeiboActivity.REPOST_TEXT, "原文")
                .putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, true);
        SinaWeiboCommentActivity write = Robolectric.buildActivity(SinaWeiboCommentActivity.class, intent)
                .setup().get();
        ((EditText) write.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("好");
        ((TextView) write.findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox)).performClick();
        for (int i = 1; i <= 2; i++) {
            // A per-pass copy of i, for use in the lambda.
            int sent = i;
            write.findViewById(R.id.title_bar_right_button).performClick();
            // Each click must add exactly one attempt and show "评论失败". The reset keeps the next
            // pass from matching the old toast.
            waitFor(() -> posted.size() == sent && "评论失败".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // The retry must send the same text, with the quote appended only once.
        assertEquals("好//@weibo-jobs:原文", posted.get(0));
        assertEquals(posted.get(0), posted.get(1));
    }

    // ---- steps ----

    /** Signs in with Sina from the home screen (as CORE4) and taps its official-Weibo cell. */
    private ActivityController<SinaWeiboActivity> fromHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Oauth2SinaWeiboSignInTask signIn = new Oauth2SinaWeiboSignInTask();
        signIn.setSinaWeiboAccount("weibo-jobs");
        signIn.setSinaUid(mUid);
        // The account id from this sign-in response is stored in preferences, along with the Sina
        // account name and password.
        SinaWeiboSignInResponse account = new SinaWeiboSignInResponse(run(signIn).getResponseJsonObject());
        AppPreference prefs = AppPreference.getInstance(app);
        prefs.storeAccountId(account.getAccountId());
        prefs.storeSinaWeiboAccount("weibo-jobs");
        prefs.storeSinaWeiboPassword("secret");
        OAuthConstant.getInstance().setAccessTokenNull();
        // login_way 2 is passed to the home screen, and the test waits for its login-success toast
        // before tapping cell 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("login_way", 2)).setup().get();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.login_suceess)));
        ((GridView) main.findViewById(R.id.main_layout_first_gridview)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SinaWeiboActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller, not the activity, so WEIBO1 can pause, stop and destroy the
        // screen.
        return Robolectric.buildActivity(SinaWeiboActivity.class, intent).setup();
    }

    /** The item screen of the timeline's row at position (1 is the newest). */
    private SinaWeiboItemActivity item(int position) throws Exception {
        SinaWeiboActivity timeline = Robolectric.buildActivity(SinaWeiboActivity.class, new Intent()).setup().get();
        PullToRefreshListView list = timeline.findViewById(R.id.home_weiboList);
        // rows() excludes the header, so more rows than position means the row exists.
        waitFor(() -> rows(list) > position);
        list.performItemClick(shown(list, position), position, 0);
        return next(timeline, SinaWeiboItemActivity.class);
    }

    private static SinaWeiboCommentListActivity commentList(SinaWeiboItemActivity item) {
        item.findViewById(R.id.sina_weibo_item_comment_Btn).performClick();
        return next(item, SinaWeiboCommentListActivity.class);
    }

    /**
     * The dialog the screen asked showDialog for. Robolectric's showDialog calls only
     * onCreateDialog(int), so the screen's onCreateDialog(int, Bundle) is called here, as Android does.
     */
    private static AlertDialog shownDialog(SinaWeiboCommentListActivity list) {
        AlertDialog dialog = (AlertDialog) list.onCreateDialog(shadowOf(list).getLastShownDialogId(), null);
        dialog.show();
        return dialog;
    }

    /**
     * getNextStartedActivity consumes the started intent, so a second call on the same screen gets
     * the next one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int rows(ListView list) {
        // Minus one for the pull-to-refresh header at position 0.
        return list.getAdapter().getCount() - 1;
    }

    private static View row(ListView list, int position) {
        // getChildAt indexes only the laid-out children, so the first visible position is
        // subtracted. The result is null when the row is off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row at position once the list has laid it out. */
    private static View shown(ListView list, int position) throws Exception {
        waitFor(() -> row(list, position) != null);
        return row(list, position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the list down from its top and lets go. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // Touches at y=5 near the top, drags to y=300 and releases there, a 295-pixel pull over
        // 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 300, 0));
    }

    /**
     * The callers here all pass a null cid.
     */
    private static void comment(Status status, String text, String cid) throws Exception {
        SinaStatusesCommentTask task = new SinaStatusesCommentTask();
        task.setId(status.getId() + "");
        task.setCommentText(text);
        task.setCid(cid);
        run(task);
    }

    private static List<Comment> comments(long statusId) throws Exception {
        SinaStatusesGetCommentsTask task = new SinaStatusesGetCommentsTask();
        task.setId(statusId + "");
        // Only the first page of 20 is fetched. Callers read get(0) as the newest comment.
        task.setPaging(new Paging(1, 20));
        return run(task).getCommentList();
    }

    /** The signed-in user's statuses on the Sina stand-in, newest first. */
    private List<Status> myStatuses() throws Exception {
        SinaStatusesUserTimelineTask task = new SinaStatusesUserTimelineTask();
        task.setUserId(mUid);
        // Up to 100 statuses on page one, enough for the before-and-after count comparisons.
        task.setPaging(new Paging(1, 100));
        return run(task).getUserTimeline();
    }

    private Status myNewestStatus() throws Exception {
        // Throws if the user has no statuses.
        return myStatuses().get(0);
    }
}
