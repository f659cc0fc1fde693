/*
 * Drives the fans screens through Robolectric against the test server's store: the nearby list and
 * its paging, the filter dialog, the following and official tabs, and failed or late replies. Each
 * test signs in at fixed coordinates in the @Before step, opens the tab host by intent and picks a
 * tab with the shared tab helper. It then polls with waitFor until the asynchronous searches have
 * filled the list. Users made by addNear are recorded in mAdded so the @After step can remove them
 * from the shared store. Some tests replace an endpoint with answer(...) to force a missing or
 * delayed reply.
 */
package com.ralrorix.module.fans;

import static com.ralrorix.quechao.testing.FansSteps.pull;
import static com.ralrorix.quechao.testing.FansSteps.refreshing;
import static com.ralrorix.quechao.testing.FansSteps.rows;
import static com.ralrorix.quechao.testing.FansSteps.shown;
import static com.ralrorix.quechao.testing.FansSteps.signInAt;
import static com.ralrorix.quechao.testing.FansSteps.tab;
import static com.ralrorix.quechao.testing.FansSteps.tapOpensZone;
import static com.ralrorix.quechao.testing.FansSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.ExecutorAsyncTask;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fans screens, opened as the home grid's fans cell opens them, for a user signed in at 39.91,
 * 116.40 (where the seeded user 101 lives; 102 and 103 are near, 104 is in Shanghai).
 */
public class FansJobsTest extends AppTestBase {

    /**
     * Id that signInAt returned for the signed-in user; FANS3 and FANS4 key the store's followings
     * map by it, and FANS4 checks the official list leaves it out.
     */
    private String mMe;
    /**
     * Ids of users addNear put into the shared store; only these are removed after each test, so
     * the seeded users stay.
     */
    private final List<String> mAdded = new ArrayList<String>();

    @Before
    public void signIn() throws Exception {
        mMe = signInAt("39.91", "116.40");
    }

    @After
    public void dropAddedUsers() {
        // Removing each recorded id undoes addNear, so a later test's nearby search does not see
        // this test's extra users.
        for (String id : mAdded) {
            server.store.users.remove(id);
        }
    }

    private TabFansActivity open() {
        // setup() runs create, start and resume, so the host has built its tabs before a test
        // looks for them.
        return Robolectric.buildActivity(TabFansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabFansActivity.class)).setup().get();
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.tab_fans_layout_content_listview);
    }

    private static String id(ListView list, int position) {
        // Casts the adapter's item at this position to User; callers pass positions from 1 through
        // rows(list), as ids does.
        return ((User) list.getAdapter().getItem(position)).getId();
    }

    /** A user near the signed-in one, the nearer the smaller step. */
    private String addNear(int step) throws Exception {
        JSONObject account = server.store.newAccount("近邻" + step, "pw");
        JSONObject user = server.store.users.get(account.getString("user_id"));
        // The latitude offset is step times 0.0001 degrees: step 1 gives 39.9101, about 11 m north
        // of the signed-in point, step 24 gives 39.9124, and step 0 puts the user on the signed-in
        // point itself.
        user.put("lat", 39.91 + step * 0.0001).put("lng", 116.40).put("gender", "m");
        mAdded.add(user.getString("id"));
        return user.getString("id");
    }

    @Test
    public void FANS1() throws Exception {
        // Twenty-four added users on top of the seeded ones are more than the 20 rows the first
        // page is expected to hold, so a later page has something to bring.
        for (int i = 1; i <= 24; i++) {
            addNear(i);
        }
        TabFansActivity host = open();
        assertEquals("附近的人", ((TextView) host.findViewById(R.id.title_bar_title_textview)).getText());
        NearFansActivity near = tab(host, NearFansActivity.class);
        ListView list = list(near);
        waitFor(() -> rows(list) == 20);
        View first = shown(list, 1);
        // Seeded user 101 sits on the signed-in point, so it comes first with 0.00 km, ahead of
        // every added user whose step is at least 1.
        assertEquals("101", id(list, 1));
        assertEquals("小雨", text(first, R.id.tab_fans_listview_item_name_textview));
        assertEquals("喜欢摄影和旅行", text(first, R.id.tab_fans_listview_item_introduction_textview));
        assertEquals("0.00公里", text(first, R.id.tab_fans_listview_item_distance_textview));
        assertEquals(R.drawable.ic_online,
                shadowOf(first.findViewById(R.id.tab_fans_listview_item_online_status_imageview).getBackground())
                        .getCreatedFromResId());
        assertEquals(R.drawable.ic_small_female,
                shadowOf(first.findViewById(R.id.tab_fans_listview_item_gender_textview).getBackground())
                        .getCreatedFromResId());

        // A pull starts again from page one, with who is near now.
        String nearest = addNear(0);
        pull(list);
        waitFor(() -> rows(list) == 20 && ids(list).contains(nearest));
        // tapOpensZone returns the user id handed to the zone screen it opened, which must be the
        // id at row 1.
        assertEquals(id(list, 1), tapOpensZone(near, list, 1));

        // The next page, asked once, when the end of the list is shown; Shanghai comes last.
        list.setSelection(20);
        waitFor(() -> rows(list) > 20 && ids(list).contains("104"));
        assertEquals(rows(list), new HashSet<String>(ids(list)).size());
    }

    /**
     * Collects ids from position 1 through rows(list) in order; each waitFor poll calls it again,
     * so it reflects the list at that moment.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= rows(list); i++) {
            ids.add(id(list, i));
        }
        return ids;
    }

    @Test
    public void FANS2() throws Exception {
        TabFansActivity host = open();
        NearFansActivity near = tab(host, NearFansActivity.class);
        ListView list = list(near);
        // Waits for the unfiltered first search to fill the list, so the rows checked later come
        // from the filtered search.
        waitFor(() -> rows(list) >= 4);
        host.findViewById(R.id.title_bar_right_button).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        // With no filter stored, the first distance choice is the one checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item1)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item3)).performClick();
        ((RadioButton) dialog.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item3)).performClick();
        ((RadioButton) dialog.findViewById(R.id.dialog_item_view_do_filter_status_radiogroup_item2)).performClick();
        // Pressing OK is what stores the three choices and starts a search with them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Women within 10 km who are online: 101, not 103 (offline) nor the men.
        waitFor(() -> ids(list).contains("101") && !ids(list).contains("102") && !ids(list).contains("103"));
        AppPreference preference = AppPreference.getInstance(near);
        // The preference keeps each choice as a string: sex item 3 is "f", distance item 3 is "10"
        // and status item 2 is "true".
        assertEquals("f", preference.getFilterSex());
        assertEquals("10", preference.getFilterDistance());
        assertEquals("true", preference.getFilterStatus());

        // The stored filter is what a new screen searches with.
        NearFansActivity again = tab(open(), NearFansActivity.class);
        waitFor(() -> ids(list(again)).contains("101") && !ids(list(again)).contains("103"));
    }

    /**
     * Polls until Robolectric's latest alert dialog exists and is showing, then returns it; a
     * dialog still showing from before would also pass, so callers that need a new one compare
     * instances.
     */
    private static Dialog waitForDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        return ShadowAlertDialog.getLatestDialog();
    }

    /** Choices cancelled are neither stored nor searched with, and the dialog shows the stored ones. */
    @Test
    public void filterCancelledKeepsStoredFilter() throws Exception {
        // Stores the female filter before the screen opens, so the first search already uses it.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).storeFilterSex("f");
        TabFansActivity host = open();
        NearFansActivity near = tab(host, NearFansActivity.class);
        ListView list = list(near);
        waitFor(() -> rows(list) >= 2);
        host.findViewById(R.id.title_bar_right_button).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        ((RadioButton) dialog.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item2)).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        pull(list);
        waitFor(() -> rows(list) >= 2);
        // Every row after the pull is still female, so the cancelled choice never reached the
        // search.
        for (int i = 1; i <= rows(list); i++) {
            assertEquals("f", ((User) list.getAdapter().getItem(i)).getGender());
        }
        assertEquals("f", AppPreference.getInstance(near).getFilterSex());
        host.findViewById(R.id.title_bar_right_button).performClick();
        // Waits for a dialog other than the cancelled one, so the check reads a newly built
        // dialog.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != dialog && ShadowAlertDialog.getLatestDialog().isShowing());
        // Sex item 3 is the choice that stands for "f", as FANS2 showed.
        assertTrue(((RadioButton) ShadowAlertDialog.getLatestDialog()
                .findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item3)).isChecked());
    }

    @Test
    public void FANS3() throws Exception {
        TabFansActivity host = open();
        // On the following tab the title bar's filter button is gone.
        host.findViewById(R.id.tab_fans_activity_layout_myfollowing_radiobutton).performClick();
        assertEquals(View.GONE, host.findViewById(R.id.title_bar_right_button).getVisibility());
        MyFollowingFansActivity following = tab(host, MyFollowingFansActivity.class);
        View prompt = following.findViewById(R.id.tab_fans_layout_prompt_imageview);
        // With no followings yet the list is empty, and the prompt image shows instead.
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.bkg_my_following, shadowOf(prompt.getBackground()).getCreatedFromResId());

        Set<String> follows = new LinkedHashSet<String>();
        follows.add("103");
        // Puts a set holding only 103 under the signed-in id, so the pull returns exactly one row.
        server.store.followings.put(mMe, follows);
        ListView list = list(following);
        pull(list);
        waitFor(() -> rows(list) == 1);
        // Once a row exists the prompt is hidden again.
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("晓晓", text(shown(list, 1), R.id.tab_fans_listview_item_name_textview));
        assertEquals("103", tapOpensZone(following, list, 1));
    }

    @Test
    public void FANS4() throws Exception {
        // Following 102 before the screen opens means the official list must leave 102 out, as
        // well as the signed-in user.
        Set<String> follows = new LinkedHashSet<String>();
        follows.add("102");
        server.store.followings.put(mMe, follows);
        TabFansActivity host = open();
        host.findViewById(R.id.tab_fans_activity_layout_star_radiobutton).performClick();
        OfficialFansActivity star = tab(host, OfficialFansActivity.class);
        ListView list = list(star);
        waitFor(() -> rows(list) >= 3);
        List<String> ids = ids(list);
        assertTrue(ids.containsAll(Arrays.asList("101", "103", "104")));
        assertFalse(ids.contains("102"));
        assertFalse(ids.contains(mMe));
        // ids.get(0) is the id at position 1, since ids starts there.
        assertEquals(ids.get(0), tapOpensZone(star, list, 1));
    }

    /** A pull whose search gets no reply says loading failed and folds its header away. */
    @Test
    public void failedPullFoldsHeader() throws Exception {
        ListView list = list(tab(open(), NearFansActivity.class));
        waitFor(() -> rows(list) >= 2);
        // The search endpoint now gives no reply.
        answer("search/users.json", req -> null);
        pull(list);
        // The header is still refreshing just after the pull; it must fold back only once the
        // failure toast has shown.
        assertTrue(refreshing(list));
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.loading_failure)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refreshing(list));
    }

    /** A page asked for before a pull and answered after it is dropped: the list is page one. */
    @Test
    public void pageAskedBeforePullIsDropped() throws Exception {
        // Held by the page-two handler so that page's reply goes out only when the test releases
        // it.
        CountDownLatch answerPageTwo = new CountDownLatch(1);
        // Set on the first page-two answer: that one gets 104, every later page-two call gets an
        // empty list.
        AtomicBoolean pageTwo = new AtomicBoolean();
        // page one is 101-103; page two, once let go, is 104 the first time; later pages are empty
        answer("suggestions/users.json", req -> {
            JSONArray users = new JSONArray();
            if ("2".equals(req.p("page"))) {
                // Blocks the server's handling of page two for up to 20 seconds; on timeout it
                // simply goes on and answers.
                answerPageTwo.await(20, TimeUnit.SECONDS);
            }
            for (String id : "1".equals(req.p("page")) ? new String[] {"101", "102", "103"}
                    : "2".equals(req.p("page")) && !pageTwo.getAndSet(true) ? new String[] {"104"} : new String[0]) {
                users.put(server.store.userJson(id, null));
            }
            return new JSONObject().put("users", users);
        });
        TabFansActivity host = open();
        host.findViewById(R.id.tab_fans_activity_layout_star_radiobutton).performClick();
        ListView list = list(tab(host, OfficialFansActivity.class));
        waitFor(() -> rows(list) == 3);
        // Building the view of the last row, position 2, makes the screen ask for the next page,
        // as reaching the end of the list does.
        list.getAdapter().getView(2, null, list);
        // page two is answered; its reply waits on the main thread, not yet handed to the screen
        answerPageTwo.countDown();
        // Reads ExecutorAsyncTask's private static EXECUTOR by reflection, to tell when its
        // background tasks have finished.
        Field executor = ExecutorAsyncTask.class.getDeclaredField("EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
        // Polls every 20 ms, at most 1000 times (20 seconds), until page two has been answered and
        // no pool thread is active, so its result waits on the main looper, not yet delivered.
        for (int i = 0; i < 1000 && (!pageTwo.get() || pool.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
        // The pull starts before the queued page-two result is handed over; the screen must drop
        // that late result.
        pull(list);
        waitFor(() -> rows(list) >= 3 && !refreshing(list));
        // Only page one's three ids remain, in their order, with no 104.
        assertEquals(Arrays.asList("101", "102", "103"), ids(list));
    }

    /** Without a reply (a token the server refuses) the screen says loading failed. */
    @Test
    public void nearbyWithoutReplyToastsFailure() throws Exception {
        // A token the server refuses leaves the nearby search without a reply.
        AccessToken.getInstance().setToken("refused");
        tab(open(), NearFansActivity.class);
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.loading_failure)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
