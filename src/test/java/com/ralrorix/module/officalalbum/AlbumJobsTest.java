/*
 * Drives the official album screens under Robolectric against a server store reached through
 * AppTestBase, and every test signs in first. ALBUM1 opens the grid and checks that a cell click
 * starts the detail screen with the photo id and the whole list JSON. The other tests build the
 * detail screen through detail(), which fetches the list with RequestOfficalAlbumTask the way the
 * grid does. They then exercise commenting and saving. Expected ids and URLs are read from the
 * store's "album" array through id() and url(), so the assertions follow whatever that array
 * holds.
 */
package com.ralrorix.module.officalalbum;

import static com.ralrorix.quechao.testing.AlbumRankSteps.signIn;
import static com.ralrorix.quechao.testing.AlbumRankSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.greendroid.GDUtils;
import com.ralrorix.framework.greendroid.Md5Util;
import com.ralrorix.module.zone.activity.PhotoCommentActivity;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;
import com.ralrorix.quechao.testing.HomeSteps;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The official album from its screens on the stand-in server: the grid as the home grid opens it, the
 * detail pages as a grid cell opens them, comments of type 8 and saving a photo.
 */
public class AlbumJobsTest extends AppTestBase {

    /**
     * Application context, used for string resources and for reaching the shared image cache.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void ALBUM1() throws Exception {
        signIn();
        OfficalAlbumActivity album = Robolectric.buildActivity(OfficalAlbumActivity.class).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.officalalbum);
        // The thumbnail URL is the full-size URL with "origin" replaced by "small". Waiting for
        // the third photo's thumbnail, as well as for three adapter rows, makes sure the cells are
        // loaded before the title is checked.
        String lastThumbnail = url(2).replace("origin", "small");
        waitFor(() -> grid.getAdapter().getCount() == 3 && GDUtils.getImageCache(mApp).get(lastThumbnail) != null);
        assertEquals(mApp.getString(R.string.officalalbum), title(album));

        // Position 1 is the second cell, so the intent must carry id(1), together with the full
        // three-photo list as "response_string".
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(OfficalAlbumDetialActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id(1), open.getStringExtra("extra_photo_id"));
        assertEquals(3, new JSONObject(open.getStringExtra("response_string")).getJSONArray("app_photos").length());
    }

    @Test
    public void ALBUM2() throws Exception {
        signIn();
        OfficalAlbumDetialActivity detail = detail(1);
        TextView count = (TextView) detail.findViewById(R.id.user_album_layout_picture_comments_count_textview);
        // The title counts from 1, so "2/3" means the photo at index 1 of three is showing.
        waitFor(() -> "2/3".equals(title(detail)));

        detail.findViewById(R.id.user_album_layout_picture_comments_imageview).performClick();
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PhotoCommentActivity.class.getName(), open.intent.getComponent().getClassName());
        // Type "8" is the photo type the comment screen receives, and commentsOn filters stored
        // comments by the same value.
        assertEquals("8", open.intent.getStringExtra("extra_photo_type"));
        PhotoCommentActivity comments = Robolectric.buildActivity(PhotoCommentActivity.class, open.intent).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.photo_comment_layout_comment_listview);
        // Counted before posting, so the wait below proves that exactly one comment was stored.
        int before = commentsOn(id(1));
        ((EditText) comments.findViewById(R.id.photo_comment_layout_input_edittext)).setText("官方的图真好看");
        comments.findViewById(R.id.photo_comment_layout_comment_button).performClick();
        waitFor(() -> commentsOn(id(1)) == before + 1);
        waitFor(() -> list.getAdapter().getCount() > 0);

        // The result comes back as RESULT_CANCELED with no data, yet the detail screen is still
        // expected to show the new count.
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> String.valueOf(before + 1).equals(count.getText().toString()));
        assertEquals(View.VISIBLE, count.getVisibility());

        // Flinging the gallery moves to the next photo. For the third photo, the title must read
        // "3/3" and the count view must be GONE.
        HomeSteps.fling(detail.findViewById(R.id.user_album_layout_gallery), 300, 20);
        waitFor(() -> "3/3".equals(title(detail)) && count.getVisibility() == View.GONE);
    }

    @Test
    public void ALBUM3() throws Exception {
        signIn();
        OfficalAlbumDetialActivity detail = detail(2);
        // The saved file is LOCAL_CACHE_DIR plus the MD5 of the full-size URL plus ".png". It is
        // deleted first so the length check proves this click wrote it.
        String path = AppConfig.LOCAL_CACHE_DIR + Md5Util.md5(url(2)) + ".png";
        new File(path).delete();
        // Saving is only attempted once the full-size bitmap is in the image cache.
        waitFor(() -> GDUtils.getImageCache(mApp).get(url(2)) != null);
        detail.findViewById(R.id.user_album_layout_personal_zone_imageview).performClick();
        // On success the toast shows the save_success text followed by the path in parentheses.
        assertEquals(mApp.getString(R.string.save_success) + "(" + path + ")", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).length() > 0);
    }

    // --- rules and branches the jobs rest on ---

    @Test
    public void savingAPhotoNotLoadedYetFailsEachTimeAndLeavesNoFile() throws Exception {
        signIn();
        OfficalAlbumDetialActivity detail = detail(0);
        String path = AppConfig.LOCAL_CACHE_DIR + Md5Util.md5(url(0)) + ".png";
        new File(path).delete();
        waitFor(() -> GDUtils.getImageCache(mApp).get(url(0)) != null);
        // The cache is flushed after the image arrived, and each click is then expected to fail.
        GDUtils.getImageCache(mApp).flush();
        for (int i = 0; i < 2; i++) {
            // Resetting makes each pass check its own toast, not the one left by the previous
            // click.
            ShadowToast.reset();
            detail.findViewById(R.id.user_album_layout_personal_zone_imageview).performClick();
            assertEquals(mApp.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
            assertFalse(new File(path).exists());
        }
    }

    // --- helpers ---

    /** The detail screen as a grid cell opens it, at the index-th photo, with the list the grid got. */
    private OfficalAlbumDetialActivity detail(int index) throws Exception {
        // The list JSON is fetched exactly as the grid fetches it, then handed over as
        // "response_string" with the chosen photo's id.
        String list = run(new RequestOfficalAlbumTask()).getResponseString();
        Intent intent = new Intent(mApp, OfficalAlbumDetialActivity.class).putExtra("extra_photo_id", id(index))
                .putExtra("response_string", list);
        return Robolectric.buildActivity(OfficalAlbumDetialActivity.class, intent).setup().get();
    }

    private static JSONArray album() {
        // Returns null if the store has no "album" key, and id() and url() would then throw.
        return server.store.data.optJSONArray("album");
    }

    private static String id(int index) {
        return album().optJSONObject(index).optString("id");
    }

    private static String url(int index) {
        return album().optJSONObject(index).optString("url");
    }

    /**
     * Iterates the comments while holding server.store's monitor.
     */
    private static int commentsOn(String photoId) {
        int count = 0;
        synchronized (server.store) {
            for (JSONObject comment : server.store.comments) {
                // Adds one only when both the type is "8" and source_id equals the photo id.
                count += "8".equals(comment.optString("type")) && photoId.equals(comment.optString("source_id")) ? 1 : 0;
            }
        }
        return count;
    }
}
