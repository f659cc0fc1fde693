/*
 * Publishing statuses and photos, paging through and deleting from a user's album, and commenting
 * on photos are driven through their screens under Robolectric, and each test then reads the test
 * server's store to check what was saved. Camera and gallery results are fed back with the shadow
 * activity's receiveResult, after PNG bytes made with ImageIO are registered for the returned URI
 * on the shadow content resolver; size() decodes the stored file again to measure how the app
 * scaled it. The local signIn signs up a fresh user, records it in AppPreference and sets the
 * AccessToken singleton, so each call switches the current user. addPhoto and addComment write
 * records straight into the store, and waitFor awaits results that arrive after the server
 * answers.
 */
package com.ralrorix.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.module.core.task.RequestSinaWeiboAccessTokenV1Task;
import com.ralrorix.module.officialweibo.GetSinaUserInfoTask;
import com.ralrorix.module.officialweibo.SinaStatusesUserTimelineTask;
import com.ralrorix.module.zone.activity.PhotoCommentActivity;
import com.ralrorix.module.zone.activity.PublishStatusActivity;
import com.ralrorix.module.zone.activity.UserAlbumActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.model.Comments;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing text and photos, a user's album and the comments on a photo, from their screens on the
 * stand-in server; the camera and the gallery answer through the shadow activity and content resolver.
 */
public class PublishJobsTest extends AppTestBase {

    /**
     * Application context, used for string and color resources and for the shadow content
     * resolver.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void ZONE8() throws Exception {
        String me = signIn();
        PublishStatusActivity publish = Robolectric.buildActivity(PublishStatusActivity.class).setup().get();
        EditText input = (EditText) publish.findViewById(R.id.publish_status_layout_status_input_edittext);
        TextView counter = (TextView) publish.findViewById(R.id.publish_status_layout_max_length_textview);
        View send = publish.findViewById(R.id.title_bar_right_button);
        // 150 characters against a cap of 140: the counter shows the 10 characters over the cap in
        // red and the send button is off.
        input.setText(repeat("字", 150));
        assertEquals("10", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        assertFalse(send.isEnabled());

        // With empty input the send is refused by a toast; the progress bar stays hidden and the
        // button is usable again.
        input.setText("");
        send.performClick();
        assertEquals(mApp.getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, publish.findViewById(R.id.publish_status_layout_progressbar).getVisibility());
        assertTrue(send.isEnabled());

        input.setText("今天天气不错");
        // The text has 6 characters, so the counter shows 140 - 6 = 134 in gray.
        assertEquals("134", counter.getText().toString());
        assertEquals(mApp.getResources().getColor(R.color.gray), counter.getCurrentTextColor());
        send.performClick();
        waitFor(publish::isFinishing);
        assertEquals(mApp.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        // Result code 6 is what a text-only post returns to the caller.
        assertEquals(6, shadowOf(publish).getResultCode());
        JSONObject status = last(server.store.statuses);
        assertEquals(me, status.getString("user_id"));
        assertEquals("今天天气不错", status.getString("text"));
    }

    @Test
    public void ZONE9() throws Exception {
        String me = signIn();
        PublishStatusActivity publish = Robolectric.buildActivity(PublishStatusActivity.class).setup().get();
        // Item 1 of the photo-source dialog is the choice that starts ACTION_GET_CONTENT.
        publish.findViewById(R.id.publish_status_layout_upload_photo_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // The URI gets real PNG bytes, and the size hints make a Bitmap decoded from it report
        // 1600 by 1200.
        shadowOf(mApp.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(1600, 1200)));
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 1600, 1200);
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        publish.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(publish::isFinishing);
        // Result code 7 follows a post that carries a photo.
        assertEquals(7, shadowOf(publish).getResultCode());
        JSONObject photo = last(server.store.photos);
        assertEquals(me, photo.getString("user_id"));
        // The 1600 by 1200 pick is stored at 800 by 600, half in each dimension.
        assertEquals(800, size(photo)[0]);
        assertEquals(600, size(photo)[1]);
        JSONObject status = last(server.store.statuses);
        // No text was typed, so the status uses the share_photo string and links to the uploaded
        // photo's URL.
        assertEquals(mApp.getString(R.string.share_photo), status.getString("text"));
        assertEquals(photo.getString("url"), status.getString("source_url"));
    }

    @Test
    public void ZONE10() throws Exception {
        String me = signIn();
        // Three photos in order of addition; only the middle one gets a comment.
        String oldest = addPhoto(me);
        String middle = addPhoto(me);
        addPhoto(me);
        addComment(middle, me, "好看");
        UserAlbumActivity album = album(me, middle);
        TextView count = (TextView) album.findViewById(R.id.user_album_layout_picture_comments_count_textview);
        // The album lists newest first, so the middle photo shows as 2/3 and its comment count is
        // 1.
        waitFor(() -> "2/3".equals(title(album)) && count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());

        // Swiping left moves to 3/3, the oldest photo, which has no comments, so the count is
        // hidden.
        swipeLeft(album.findViewById(R.id.user_album_layout_gallery));
        waitFor(() -> "3/3".equals(title(album)) && count.getVisibility() == View.GONE);
        // In the owner's own album this image asks to delete the shown photo; the positive button
        // confirms.
        album.findViewById(R.id.user_album_layout_personal_zone_imageview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mApp.getString(R.string.delete_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2/2", title(album));
        // The id is searched with quotes around it so that it cannot match inside a longer id.
        assertFalse(server.store.photos.toString().contains("\"" + oldest + "\""));

        // After the deletion the middle photo is shown, so its id is what the comments screen
        // receives.
        album.findViewById(R.id.user_album_layout_picture_comments_imageview).performClick();
        Intent comments = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(middle, comments.getStringExtra("extra_photo_id"));
    }

    @Test
    public void ZONE11() throws Exception {
        String owner = signIn();
        String photo = addPhoto(owner);
        addComment(photo, owner, "第一条");
        // The second signIn makes a different user current, so the comment below comes from
        // someone other than the owner.
        String me = signIn();
        Intent intent = new Intent(mApp, PhotoCommentActivity.class).putExtra("extra_photo_id", photo)
                .putExtra("extra_user_name", "小雨");
        PhotoCommentActivity comments = Robolectric.buildActivity(PhotoCommentActivity.class, intent).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.photo_comment_layout_comment_listview);
        // Waits for the owner's existing comment to load before commenting.
        waitFor(() -> list.getAdapter().getCount() == 1);

        ((EditText) comments.findViewById(R.id.photo_comment_layout_input_edittext)).setText("拍得真好");
        comments.findViewById(R.id.photo_comment_layout_comment_button).performClick();
        // Status type "3" marks the repost made for a photo comment; the wait needs both the new
        // list row and that status.
        waitFor(() -> list.getAdapter().getCount() == 2 && last(server.store.statuses).getString("type").equals("3"));
        assertEquals(mApp.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // The new comment sits at position 0, above the older one.
        assertEquals("拍得真好", ((Comments) list.getAdapter().getItem(0)).getText());
        // The repost text is built from the extra_user_name passed in the intent and the comment
        // text.
        assertEquals("评论了小雨的图片：拍得真好", last(server.store.statuses).getString("text"));
        assertEquals(me, last(server.store.statuses).getString("user_id"));
        JSONObject note = last(server.store.notifications);
        // The owner is notified with type "6", pointing at the photo.
        assertEquals("6", note.getString("type"));
        assertEquals(owner, note.getString("receiver_id"));
        assertEquals(photo, note.getString("source_id"));

        // Position 1 is the owner's older comment, so its zone is the one opened.
        list.performItemClick(null, 1, 1);
        Intent zone = shadowOf(comments).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(owner, zone.getStringExtra("extra_user_id"));
    }

    // --- rules and branches the jobs rest on ---

    @Test
    public void cameraPhotoFromTheQuickPhotoRouteIsSampledDown() throws Exception {
        signIn();
        // With "where" set to 0, setup starts the camera right away.
        Intent route = new Intent(mApp, PublishStatusActivity.class).putExtra("where", 0);
        PublishStatusActivity publish = Robolectric.buildActivity(PublishStatusActivity.class, route).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the URI in EXTRA_OUTPUT, so the test registers the shot's bytes
        // there.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(mApp.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(png(1500, 1000)));
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ((EditText) publish.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("快拍");
        publish.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(publish::isFinishing);
        // Result code 5 belongs to this route; the 1500 by 1000 shot is stored 300 wide, one fifth
        // of its width.
        assertEquals(5, shadowOf(publish).getResultCode());
        assertEquals(300, size(last(server.store.photos))[0]);
        assertEquals("快拍", last(server.store.statuses).getString("text"));

        // a camera that says OK but wrote no photo leaves a text post
        PublishStatusActivity empty = Robolectric.buildActivity(PublishStatusActivity.class, route).setup().get();
        camera = shadowOf(empty).getNextStartedActivityForResult();
        // With invalid data not allowed, the empty stream decodes to no bitmap instead of a
        // placeholder image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(mApp.getContentResolver()).registerInputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(new byte[0]));
        shadowOf(empty).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ((EditText) empty.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("没拍成");
        empty.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(empty::isFinishing);
        assertEquals("没拍成", last(server.store.statuses).getString("text"));
        // Without a usable photo the post is stored as type "1", the same as a text post.
        assertEquals("1", last(server.store.statuses).getString("type"));
    }

    @Test
    public void sinaCopiesOfTextAndPhotoAndFailureLetsTryAgain() throws Exception {
        signIn();
        // Obtains a Sina token for these credentials, so the sync checkbox below can send copies.
        RequestSinaWeiboAccessTokenV1Task sina = new RequestSinaWeiboAccessTokenV1Task();
        sina.setUserId("publisher");
        sina.setUserPassword("secret");
        run(sina);
        PublishStatusActivity text = Robolectric.buildActivity(PublishStatusActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("同步到微博");
        ((CheckBox) text.findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox)).setChecked(true);
        text.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(text::isFinishing);
        assertEquals(7, shadowOf(text).getResultCode());

        PublishStatusActivity photo = Robolectric.buildActivity(PublishStatusActivity.class).setup().get();
        photo.findViewById(R.id.publish_status_layout_upload_photo_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Uri picked = Uri.parse("content://media/external/images/media/78");
        // The gallery result is delivered for the next intent started for a result, the pick
        // started by dialog item 1.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        ((CheckBox) photo.findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox)).setChecked(true);
        photo.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(photo::isFinishing);
        assertEquals(7, shadowOf(photo).getResultCode());

        SinaStatusesUserTimelineTask timeline = new SinaStatusesUserTimelineTask();
        // The response string of GetSinaUserInfoTask is used as the Sina user id for the timeline.
        timeline.setUserId(run(new GetSinaUserInfoTask()).getResponseString());
        timeline.setPaging(new Paging(1, 20));
        // The first timeline page lists the photo copy first, with an original picture, then the
        // text copy.
        List<Status> statuses = run(timeline).getUserTimeline();
        assertNotNull(statuses.get(0).getOriginal_pic());
        assertEquals("同步到微博", statuses.get(1).getText());
        // Clears the Sina token, so later screens do not sync their posts.
        OAuthConstant.getInstance().setAccessTokenNull();

        // The server knows no such token, so the publish is refused and the screen stays with the
        // button usable for another try.
        AccessToken.getInstance().setToken("expired");
        PublishStatusActivity failed = Robolectric.buildActivity(PublishStatusActivity.class).setup().get();
        ((EditText) failed.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("发不出去");
        View send = failed.findViewById(R.id.title_bar_right_button);
        send.performClick();
        waitFor(() -> mApp.getString(R.string.publish_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        assertFalse(failed.isFinishing());
    }

    @Test
    public void albumDeletesItsFirstPhotoLoadsTheNextPageAndAVisitorOpensTheZone() throws Exception {
        String me = signIn();
        List<String> photos = new ArrayList<String>();
        for (int i = 0; i < 22; i++) {
            // Inserting at index 0 keeps the list newest first, as the album orders it, so
            // photos.get(0) shows as 1/22.
            photos.add(0, addPhoto(me));
        }
        String first = photos.get(0);
        String second = photos.get(1);
        UserAlbumActivity album = album(me, first);
        waitFor(() -> "1/22".equals(title(album)));
        album.findViewById(R.id.user_album_layout_personal_zone_imageview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the shown first photo leaves 21, with the second newest now at 1/21.
        waitFor(() -> "1/21".equals(title(album)));
        album.findViewById(R.id.user_album_layout_picture_comments_count_textview).performClick();
        assertEquals(second, shadowOf(album).getNextStartedActivity().getStringExtra("extra_photo_id"));

        UserAlbumActivity paged = album(me, photos.get(20));
        // The swipe is repeated on every poll until the title reaches 21/21, so swiping continues
        // while more photos load.
        waitFor(() -> {
            swipeLeft(paged.findViewById(R.id.user_album_layout_gallery));
            return "21/21".equals(title(paged));
        });
        paged.findViewById(R.id.user_album_layout_picture_comments_imageview).performClick();
        // photos.get(21), the oldest, is the last of the 21 left after the first one was deleted.
        assertEquals(photos.get(21), shadowOf(paged).getNextStartedActivity().getStringExtra("extra_photo_id"));

        // A new user is now current, so the same image opens the owner's zone instead of deleting.
        signIn();
        UserAlbumActivity visit = album(me, second);
        visit.findViewById(R.id.user_album_layout_personal_zone_imageview).performClick();
        Intent zone = shadowOf(visit).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(me, zone.getStringExtra("extra_user_id"));
    }

    /** A deletion answered with an error whose text holds "ok" (in "token") keeps the photo. */
    @Test
    public void albumKeepsAPhotoWhenTheDeletionIsAnsweredWithAnError() throws Exception {
        String me = signIn();
        addPhoto(me);
        String photo = addPhoto(me);
        UserAlbumActivity album = album(me, photo);
        waitFor(() -> "1/2".equals(title(album)));
        // From here the server answers photos/destroy.json with this JSON error.
        answer("photos/destroy.json", req -> new JSONObject().put("error", "invalid token"));
        album.findViewById(R.id.user_album_layout_personal_zone_imageview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mApp.getString(R.string.delete_photo_failure).equals(ShadowToast.getTextOfLatestToast()));
        // The second photo added is the newer one, shown first, and it is still 1/2 after the
        // failed deletion.
        assertEquals("1/2", title(album));
    }

    @Test
    public void commentChecksAndARepostFromTheNotificationName() throws Exception {
        String me = signIn();
        // Without extra_user_name in the intent, the repost text takes the name stored here.
        AppPreference.getInstance(mApp).storeName("阿杰");
        String photo = addPhoto(me);
        Intent fromNotification = new Intent(mApp, PhotoCommentActivity.class).putExtra("extra_photo_id", photo);
        PhotoCommentActivity comments = Robolectric.buildActivity(PhotoCommentActivity.class, fromNotification)
                .setup().get();
        // Waits until the loaded screen shows its prompt image before pressing send.
        waitFor(() -> comments.findViewById(R.id.photo_comment_layout_prompt_imageview).getVisibility() == View.VISIBLE);
        EditText input = (EditText) comments.findViewById(R.id.photo_comment_layout_input_edittext);
        View send = comments.findViewById(R.id.photo_comment_layout_comment_button);
        send.performClick();
        assertEquals(mApp.getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast());
        // 141 characters is one over the cap and gets the length toast; 140 is accepted below.
        input.setText(repeat("长", 141));
        send.performClick();
        assertEquals(mApp.getString(R.string.oversider_comment_content_length_), ShadowToast.getTextOfLatestToast());
        input.setText(repeat("长", 140));
        send.performClick();
        waitFor(() -> last(server.store.statuses).getString("type").equals("3"));
        assertEquals("评论了阿杰的图片：" + repeat("长", 140), last(server.store.statuses).getString("text"));
        // The refused attempts stored nothing, so exactly one comment points at the photo.
        assertEquals(1, server.store.comments.stream().filter(c -> photo.equals(c.optString("source_id"))).count());
    }

    // --- helpers ---

    /** Signs up a new user and signs it in as the app keeps it; returns its user id. */
    private String signIn() throws Exception {
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        RequestAccessTokenTask task = new RequestAccessTokenTask();
        task.setAccountId(account.getAccountId());
        task.setGrantType("password");
        task.setUserPassword(account.getUserPassword());
        String token = new RequestAccessTokenResponse(run(task).getResponseJsonObject()).getAccessToken();
        // Stores the account in AppPreference, then the token; together they make this user the
        // app's current one.
        AppPreference.getInstance(mApp).storeSignUpInfo(account.getAccountId(), account.getUserId(),
                account.getUserPassword());
        AccessToken.getInstance().setToken(token);
        return account.getUserId();
    }

    /** The album as a profile opens it at one photo. */
    private UserAlbumActivity album(String userId, String photoId) {
        // Every album opened here uses the same fixed user name.
        Intent intent = new Intent(mApp, UserAlbumActivity.class).putExtra("extra_user_id", userId)
                .putExtra("extra_user_name", "小雨").putExtra("extra_photo_id", photoId);
        return Robolectric.buildActivity(UserAlbumActivity.class, intent).setup().get();
    }

    private String addPhoto(String userId) throws Exception {
        // A 4 by 4 PNG is saved through the store, and the record gets the URL that saveFile
        // returns.
        String id = server.store.nextId();
        server.store.photos.add(new JSONObject().put("id", id).put("user_id", userId)
                .put("url", server.store.saveFile(png(4, 4))).put("created_at", "2024-01-01 10:00:00"));
        return id;
    }

    private void addComment(String photoId, String userId, String text) throws Exception {
        // Type "2" marks a comment on a photo.
        server.store.comments.add(new JSONObject().put("id", server.store.nextId()).put("type", "2")
                .put("source_id", photoId).put("user_id", userId).put("text", text).put("created_at", "2024-01-01 10:00:00"));
    }

    /** Width and height of the photo file the server keeps. */
    private int[] size(JSONObject photo) throws Exception {
        String url = photo.getString("url");
        // The file key is whatever follows the last '=' in the URL; for a URL ending in "=42" the
        // key is "42".
        byte[] file = server.store.files.get(url.substring(url.lastIndexOf('=') + 1));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
        return new int[] {image.getWidth(), image.getHeight()};
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size, encoded as PNG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static JSONObject last(List<JSONObject> list) {
        // Throws on an empty list; callers read lists they have just filled.
        return list.get(list.size() - 1);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_bar_title_textview)).getText().toString();
    }

    private static String repeat(String s, int n) {
        // Builds n NUL characters and replaces each with s; repeat("ab", 3) gives "ababab".
        return new String(new char[n]).replace("\0", s);
    }

    private static void swipeLeft(View view) {
        // Six events 10 ms apart at y 200: a down at x 300, four moves and an up at x 20, a
        // leftward drag of 280 pixels.
        long down = SystemClock.uptimeMillis();
        float[] xs = {300, 240, 180, 120, 60, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, xs[i], 200, 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is recycled once it has been dispatched.
            event.recycle();
        }
    }
}
