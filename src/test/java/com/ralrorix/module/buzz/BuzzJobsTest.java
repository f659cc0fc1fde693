/*
 * Runs the buzz screens under Robolectric after signing in at a fixed position: TabBuzzActivity
 * hosting NearBuzzActivity and MyFollowingBuzzActivity. Tests add statuses straight into the stub
 * server's store through post and keep them in mAdded, so the @After step removes them and the
 * seeded buzz is the same for every test. Lists are read through the adapter, and the waits poll
 * until background loads land. The checks cover row kinds, paging without duplicates, the device
 * cache until a pull, the sex filter dialog and the following tab.
 */
package com.ralrorix.module.buzz;

import static com.ralrorix.quechao.testing.FansSteps.pull;
import static com.ralrorix.quechao.testing.FansSteps.rows;
import static com.ralrorix.quechao.testing.FansSteps.shown;
import static com.ralrorix.quechao.testing.FansSteps.showEndTwice;
import static com.ralrorix.quechao.testing.FansSteps.signInAt;
import static com.ralrorix.quechao.testing.FansSteps.tab;
import static com.ralrorix.quechao.testing.FansSteps.tapOpensZone;
import static com.ralrorix.quechao.testing.FansSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.database.BuzzManager;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.module.zone.model.StatusesUserTimeline;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The buzz screens, opened as the home grid's buzz cell opens them, for a user signed in at 39.91,
 * 116.40. The seeded buzz: 501 a photo of 102, 502 a note of 101, 503 a gift 103 received, 504 a text
 * of 104 (Shanghai).
 */
public class BuzzJobsTest extends AppTestBase {

    /**
     * Signed-in user's id returned by signInAt; BUZZ3 keys the store's followings by it.
     */
    private String mMe;
    /**
     * Each status that post added, so dropAddedStatuses removes exactly these from the shared
     * store.
     */
    private final List<JSONObject> mAdded = new ArrayList<JSONObject>();

    @Before
    public void signIn() throws Exception {
        mMe = signInAt("39.91", "116.40");
    }

    @After
    public void dropAddedStatuses() {
        // JSONObject keeps Object's equals, so removeAll takes out these very objects and leaves
        // seeded statuses with equal content alone.
        server.store.statuses.removeAll(mAdded);
    }

    private static ActivityController<TabBuzzActivity> open() {
        // setup runs create, start and resume, so the host's tabs are built when the controller is
        // returned.
        return Robolectric.buildActivity(TabBuzzActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabBuzzActivity.class)).setup();
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.tab_fans_layout_content_listview);
    }

    /**
     * Reads adapter items 1 through rows(list) as statuses and skips position 0, so ids.get(0) is
     * adapter item 1.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= rows(list); i++) {
            ids.add(((StatusesUserTimeline) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private String post(String userId, String type, String text, String url) throws Exception {
        // id comes from the store's counter and type is a string code. In BUZZ1, type 1 with a
        // source_url shows as a photo row, type 3 as a note and type 7 as a gift.
        JSONObject status = new JSONObject().put("id", server.store.nextId()).put("user_id", userId)
                .put("type", type).put("text", text).put("source_url", url).put("created_at", "2012-07-01 10:00:00");
        server.store.statuses.add(status);
        mAdded.add(status);
        return status.getString("id");
    }

    @Test
    public void BUZZ1() throws Exception {
        // Twenty-two fillers plus three typed posts add 25 rows to the seeded four. The oldest
        // filler is only expected once the next page has loaded.
        String oldest = post("102", "1", "第0条", "");
        for (int i = 1; i < 22; i++) {
            post("102", "1", "第" + i + "条", "");
        }
        String file = "http://localhost:8090/file?size=origin&id=";
        post("102", "1", "今天跑了十公里", file + "buzzphoto");
        post("101", "3", "心情：周末去爬山", "");
        post("103", "7", "阿杰送的玫瑰", file + "buzzgift");
        TabBuzzActivity host = open().get();
        assertEquals("动态", ((TextView) host.findViewById(R.id.title_bar_title_textview)).getText());
        assertEquals(View.GONE, host.findViewById(R.id.tab_fans_activity_layout_star_radiobutton).getVisibility());
        NearBuzzActivity near = tab(host, NearBuzzActivity.class);
        ListView list = list(near);
        // At least 20 rows must arrive before the first three are checked.
        waitFor(() -> rows(list) >= 20);

        // Row 1 is the gift posted last, row 2 the note and row 3 the photo, the reverse of
        // posting order.
        View gift = shown(list, 1);
        assertEquals("晓晓", text(gift, R.id.buzz_item_layout_name_textview));
        assertEquals("收到礼物：", text(gift, R.id.buzz_item_layout_note_textview));
        assertEquals("阿杰送的玫瑰", text(gift, R.id.buzz_item_layout_name_content_textview));
        assertEquals(View.VISIBLE, gift.findViewById(R.id.buzz_item_layout_gift_imageview).getVisibility());
        assertEquals(View.GONE, gift.findViewById(R.id.buzz_item_layout_photo_imageview).getVisibility());
        // Distance and age share one text view: kilometres with two decimals, a bar, then whole
        // days ago.
        assertTrue(text(gift, R.id.buzz_item_layout_distance_time_textview).matches("\\d+\\.\\d\\d公里\\|\\d+天前"));

        View note = shown(list, 2);
        assertEquals("心情：", text(note, R.id.buzz_item_layout_note_textview));
        assertEquals("周末去爬山", text(note, R.id.buzz_item_layout_name_content_textview));
        assertEquals(View.GONE, note.findViewById(R.id.buzz_item_layout_photo_imageview).getVisibility());

        View photo = shown(list, 3);
        assertEquals(View.GONE, photo.findViewById(R.id.buzz_item_layout_note_textview).getVisibility());
        assertEquals("今天跑了十公里", text(photo, R.id.buzz_item_layout_name_content_textview));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.buzz_item_layout_photo_imageview).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.buzz_item_layout_gift_imageview).getVisibility());

        // Tapping the gift row opens the zone of user 103, whose status it is, not that of the
        // giver named in its text.
        assertEquals("103", tapOpensZone(near, list, 1));

        // The next page starts below the last row, asked once however often that row is shown.
        showEndTwice(list);
        waitFor(() -> ids(list).contains(oldest));
        // A set of ids as large as the row count means no status is listed twice after the extra
        // page.
        assertEquals(rows(list), new HashSet<String>(ids(list)).size());
    }

    /** Rows stored on the device come back without a fetch; a pull drops them and fetches page one. */
    @Test
    public void cachedBuzzUntilPull() throws Exception {
        ActivityController<TabBuzzActivity> first = open();
        ListView firstList = list(tab(first.get(), NearBuzzActivity.class));
        // The seeded four statuses are enough for this test.
        waitFor(() -> rows(firstList) >= 4);
        List<String> shown = ids(firstList);
        // Waits until the device store holds as many statuses as were shown, so they are saved
        // before the first screen is destroyed.
        waitFor(() -> DataManager.getInstance(first.get()).getBuzzManager().getStatuses().size() == shown.size());
        first.pause().stop().destroy();

        // Added after the first screen closed, so the second screen must not show it until a pull.
        String newer = post("101", "1", "刚发的动态", "");
        ListView list = list(tab(open().get(), NearBuzzActivity.class));
        // Same ids in the same order with no wait, so these rows come from the device store rather
        // than a fetch.
        assertEquals(shown, ids(list));
        pull(list);
        // After the pull the new status heads the list, and below it also heads the device store.
        waitFor(() -> rows(list) > 0 && ids(list).get(0).equals(newer));
        BuzzManager cache = DataManager.getInstance(RuntimeEnvironment.getApplication()).getBuzzManager();
        waitFor(() -> !cache.getStatuses().isEmpty() && cache.getStatuses().get(0).getId().equals(newer));
    }

    /** Scrolled after a pull and before its reply, the list shows the rows it still has. */
    @Test
    public void scrollAfterPullBeforeReply() throws Exception {
        for (int i = 0; i < 10; i++) {
            post("102", "1", "第" + i + "条", "");
        }
        ListView list = list(tab(open().get(), NearBuzzActivity.class));
        // Ten added statuses plus the four seeded ones make 14 rows.
        waitFor(() -> rows(list) == 14);
        shown(list, 1);
        pull(list);
        // Scrolls half a screen while the pull's reply may still be pending; the list must still
        // end with all 14 rows.
        list.scrollListBy(list.getHeight() / 2);
        waitFor(() -> rows(list) == 14);
    }

    @Test
    public void BUZZ2() throws Exception {
        TabBuzzActivity host = open().get();
        NearBuzzActivity near = tab(host, NearBuzzActivity.class);
        ListView list = list(near);
        waitFor(() -> rows(list) >= 4);
        // The title bar's right button opens the filter dialog.
        host.findViewById(R.id.title_bar_right_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item3)).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The buzz of women only, 503 (103) and 502 (101) among it.
        waitFor(() -> !ids(list).contains("501") && ids(list).containsAll(Arrays.asList("503", "502")));
        for (int i = 1; i <= rows(list); i++) {
            String userId = ((StatusesUserTimeline) list.getAdapter().getItem(i)).getUserId();
            // Every remaining row's author has gender "f" in the store.
            assertEquals("f", server.store.users.get(userId).getString("gender"));
        }
        assertEquals("f", AppPreference.getInstance(near).getFilterSex());
    }

    @Test
    public void BUZZ3() throws Exception {
        TabBuzzActivity host = open().get();
        host.findViewById(R.id.tab_fans_activity_layout_myfollowing_radiobutton).performClick();
        // The filter button is hidden on the following tab.
        assertEquals(View.GONE, host.findViewById(R.id.title_bar_right_button).getVisibility());
        MyFollowingBuzzActivity following = tab(host, MyFollowingBuzzActivity.class);
        View prompt = following.findViewById(R.id.tab_fans_layout_prompt_imageview);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        // With no followings yet, the prompt shows the no-buzz background.
        assertEquals(R.drawable.bkg_no_buzz, shadowOf(prompt.getBackground()).getCreatedFromResId());

        // Followings are put into the store after the tab has loaded, so only the pull below
        // brings in their buzz.
        server.store.followings.put(mMe, new LinkedHashSet<String>(Arrays.asList("101", "103")));
        ListView list = list(following);
        pull(list);
        waitFor(() -> ids(list).containsAll(Arrays.asList("503", "502")));
        // 503 must be listed above 502.
        assertTrue(ids(list).indexOf("503") < ids(list).indexOf("502"));
        assertEquals(View.GONE, prompt.getVisibility());
        StatusesUserTimeline first = (StatusesUserTimeline) list.getAdapter().getItem(1);
        assertTrue(Arrays.asList("101", "103").contains(first.getUser().getId()));
        assertTrue(text(shown(list, 1), R.id.buzz_item_layout_distance_time_textview).matches("\\d+\\.\\d\\d公里\\|\\d+天前"));
        // Tapping the first row opens the zone of that row's author.
        assertEquals(first.getUser().getId(), tapOpensZone(following, list, 1));
    }
}
