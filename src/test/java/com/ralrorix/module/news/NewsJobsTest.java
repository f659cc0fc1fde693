/*
 * Opens the video news list, its detail screen and the play intent, comparing each shown field
 * with the first entry of the store's news data. A second test starts the list without signing in
 * and expects the loading-failure toast and an empty adapter. Screens are built by Robolectric and
 * each next one from the intent the previous screen started.
 */
package com.ralrorix.module.news;

import static com.ralrorix.quechao.testing.AlbumRankSteps.signIn;
import static com.ralrorix.quechao.testing.AlbumRankSteps.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Video news from its screens on the stand-in server. No grid cell carries the news screen's id, so it
 * is opened by its intent.
 */
public class NewsJobsTest extends AppTestBase {

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void NEWS1() throws Exception {
        // Signing in first is what gets the list request answered; the refusal test skips it.
        signIn();
        JSONObject item = server.store.data.getJSONArray("news").getJSONObject(0);
        VideoActivity news = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ListView list = (ListView) news.findViewById(R.id.video_layout_core_listview);
        // The store's news data yields exactly one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(mApp.getString(R.string.video), title(news));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(item.getString("title"), text(row, R.id.listitem_video_item_layout_title_textview));
        // The time shown is the first 16 characters of created_at.
        assertEquals(item.getString("created_at").substring(0, 16), text(row, R.id.listitem_video_item_layout_time_textview));

        // Clicking the row starts the detail screen; its intent is taken from the shadow and used
        // to build it.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(news).getNextStartedActivity();
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals(mApp.getString(R.string.video_detail), title(detail));
        assertEquals(item.getString("title"), text(screen, R.id.video_detail_layout_title_textview));
        // The body text is shown with two leading tabs.
        assertEquals("\t\t" + item.getString("text"), text(screen, R.id.video_detail_layout_text_content_textview));

        detail.findViewById(R.id.video_detail_layout_play_button).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play starts an ACTION_VIEW intent whose data is the item's video_url.
        assertEquals(Uri.parse(item.getString("video_url")), play.getData());
    }

    // --- rules and branches the jobs rest on ---

    @Test
    public void newsRefusedGivesLoadingFailure() throws Exception {
        VideoActivity news = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Without a sign-in the request is refused, so the failure toast shows and no row is
        // added.
        waitFor(() -> mApp.getString(R.string.loading_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) news.findViewById(R.id.video_layout_core_listview)).getAdapter().getCount());
    }

    /**
     * Reads a TextView's text under the given view as a String.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
