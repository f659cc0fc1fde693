/*
 * Drives the ranking category screen and the ranking content screen under Robolectric against the
 * test server, whose store the tests read and change so that a known user tops a ranking. RANK1
 * checks the three categories and expects a chosen category's list position to travel to the
 * content screen as "extra_id". RANK2 and the fans/gifts test lift the signed-in user above every
 * other user in points, followers or received gifts, then read the first row. The ranking helper
 * builds the content screen from such an intent, and firstRow polls until the adapter holds rows,
 * since the list fills only after the server answers.
 */
package com.ralrorix.module.rank;

import static com.ralrorix.quechao.testing.AlbumRankSteps.signIn;
import static com.ralrorix.quechao.testing.AlbumRankSteps.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * The rankings from their screens on the stand-in server, which ranks its users by followers, points
 * and gifts received; the category screen is opened as the home grid's cell opens it.
 */
public class RankJobsTest extends AppTestBase {

    /**
     * Application context, used to resolve the expected string resources.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void RANK1() throws Exception {
        signIn();
        // setup() drives the activity through create, start and resume, so the category list is
        // filled before it is read.
        RankCatagoryActivity pick = Robolectric.buildActivity(RankCatagoryActivity.class).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.gift_category_layout_listview);
        assertEquals(mApp.getString(R.string.ranking_list), title(pick));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(mApp.getString(R.string.fans_rank_list), list.getAdapter().getItem(0));
        assertEquals(mApp.getString(R.string.points_rank_list), list.getAdapter().getItem(1));
        assertEquals(mApp.getString(R.string.gifts_rank_list), list.getAdapter().getItem(2));

        // Position 2 is the third row, the gifts ranking; the category's position itself is
        // expected as "extra_id".
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(pick).getNextStartedActivity();
        assertEquals(RankContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("extra_id", -1));
    }

    @Test
    public void RANK2() throws Exception {
        String me = signIn();
        Store store = server.store;
        // optInt gives 0 for a user without a points field, so most is at least 0 and equals the
        // highest points held by any user.
        int most = 0;
        for (JSONObject user : store.users.values()) {
            most = Math.max(most, user.optInt("points"));
        }
        // For example, if the top user has 250 points, this user gets 350, strictly above
        // everyone, so row 1 should show "350".
        store.users.get(me).put("points", most + 100);
        // Id 1 matches the points row's position in the category list.
        RankContentActivity ranking = ranking(1);
        View row = firstRow(ranking);
        assertEquals(mApp.getString(R.string.points_rank_list), title(ranking));
        assertEquals(mApp.getString(R.string.points_rank_list_title_msg),
                text(ranking.getWindow().getDecorView(), R.id.rank_content_layout_title_textview));
        assertEquals("1", text(row, R.id.rank_content_layout_listview_item_position_textview));
        assertEquals(store.users.get(me).optString("name"), text(row, R.id.rank_content_layout_listview_item_name_textview));
        assertEquals(String.valueOf(most + 100), text(row, R.id.rank_content_layout_listview_item_count_textview));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rank_content_layout_listview_item_online_status_imageview).getVisibility());

        ListView list = (ListView) ranking.findViewById(R.id.rank_content_layout_listview);
        // Clicking the first row is expected to open that user's zone, carrying the user id.
        list.performItemClick(row, 0, 0);
        Intent zone = shadowOf(ranking).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(me, zone.getStringExtra("extra_user_id"));
    }

    // --- rules and branches the jobs rest on ---

    @Test
    public void mostFollowedAndMostGiftedComeFirst() throws Exception {
        String me = signIn();
        Store store = server.store;
        // Both counts start at 1 and end one above any user's current followers or received gifts;
        // e.g. a top count of 4 followers makes fans 5, so five new accounts follow this user.
        int fans = 1;
        int gifts = 1;
        for (String id : store.users.keySet()) {
            fans = Math.max(fans, store.followers(id).size() + 1);
            gifts = Math.max(gifts, giftsOf(id) + 1);
        }
        List<String> added = new ArrayList<String>();
        // The first gift of the server's catalogue serves as the received gift.
        JSONObject gift = store.data.getJSONObject("gifts").getJSONArray("gifts").getJSONObject(0);
        JSONObject received = new JSONObject().put("gift", gift).put("sender_id", "101").put("receiver_id", me)
                .put("created_at", Store.now());
        try {
            for (int i = 0; i < fans; i++) {
                added.add(store.newAccount("粉丝", "pw").getString("user_id"));
                // put replaces the new account's following set with one holding only this user.
                store.followings.put(added.get(i), new LinkedHashSet<String>(Arrays.asList(me)));
            }
            for (int i = 0; i < gifts; i++) {
                // The same object is added gifts times, so the cleanup can remove exactly these
                // entries by identity.
                store.giftsReceived.add(received);
            }

            // Id 0 is the fans ranking.
            RankContentActivity byFans = ranking(0);
            assertEquals(mApp.getString(R.string.fans_rank_list_title_msg),
                    text(byFans.getWindow().getDecorView(), R.id.rank_content_layout_title_textview));
            assertEquals(String.valueOf(fans), text(firstRow(byFans), R.id.rank_content_layout_listview_item_count_textview));
            RankContentActivity byGifts = ranking(2);
            assertEquals(mApp.getString(R.string.gifts_rank_list), title(byGifts));
            assertEquals(String.valueOf(gifts), text(firstRow(byGifts), R.id.rank_content_layout_listview_item_count_textview));
        } finally {
            // the other tests share the stand-in's state
            store.followings.keySet().removeAll(added);
            store.users.keySet().removeAll(added);
            store.giftsReceived.removeIf(g -> g == received);
        }
    }

    @Test
    public void emptyOrRefusedRankingGivesLoadingFailure() throws Exception {
        // Opened before this test signs in; the list is expected to stay empty after the failure
        // toast.
        RankContentActivity refused = ranking(1);
        waitFor(() -> mApp.getString(R.string.loading_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) refused.findViewById(R.id.rank_content_layout_listview)).getAdapter().getCount());

        signIn();
        // Without the reset, the first failure toast would still be the latest one and would
        // satisfy the next wait at once.
        ShadowToast.reset();
        // The map is copied before it is cleared so the finally block can restore it; with no
        // follow relations at all the fans ranking has nothing to list.
        Map<String, Set<String>> followings = new HashMap<String, Set<String>>(server.store.followings);
        server.store.followings.clear();
        try {
            RankContentActivity empty = ranking(0);
            waitFor(() -> mApp.getString(R.string.loading_failure).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((ListView) empty.findViewById(R.id.rank_content_layout_listview)).getAdapter().getCount());
        } finally {
            // putAll puts back the copied entries, which hold the same set objects as before.
            server.store.followings.putAll(followings);
        }
    }

    // --- helpers ---

    /** A ranking as the category screen opens it. */
    private RankContentActivity ranking(int id) {
        Intent intent = new Intent(mApp, RankContentActivity.class).putExtra("extra_id", id);
        return Robolectric.buildActivity(RankContentActivity.class, intent).setup().get();
    }

    private static View firstRow(RankContentActivity ranking) throws Exception {
        ListView list = (ListView) ranking.findViewById(R.id.rank_content_layout_listview);
        // Waits for a row to arrive, then builds row 0 through getView with no view to reuse.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Counts gift records whose receiver_id equals the id; optString yields "" for a record
     * without that field, so such records never match a real user id.
     */
    private static int giftsOf(String userId) {
        int count = 0;
        for (JSONObject received : server.store.giftsReceived) {
            count += userId.equals(received.optString("receiver_id")) ? 1 : 0;
        }
        return count;
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
