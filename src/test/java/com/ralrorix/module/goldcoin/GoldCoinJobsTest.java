/*
 * Checks the gold-coin screen's balance, its app-offer earnings and the Sina share reward against
 * the test server's store. Each test calls open(points), which signs up a fresh Sina user through
 * the app's sign-in task, sets its points in the store and saves its credentials in preferences.
 * open then starts the home screen with login_way 2 and follows the gold-coin grid cell to the
 * gold screen. mUser is the store's record for that user, so tests read awarded points from it
 * after each action, and dialog(title) finds the dialogs by title.
 */
package com.ralrorix.module.goldcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.module.core.activity.MainActivity;
import com.ralrorix.module.core.model.SinaWeiboSignInResponse;
import com.ralrorix.module.core.task.Oauth2SinaWeiboSignInTask;
import com.ralrorix.module.officialweibo.GetSinaUserInfoTask;
import com.ralrorix.module.officialweibo.SinaStatusesUserTimelineTask;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.util.Arrays;

import net.youmi.android.appoffers.EarnedPointsOrder;
import net.youmi.android.appoffers.YoumiOffersManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gold-coin jobs from the home grid's gold-coin cell, for a user signed in with Sina (whose Sina
 * token the share to Sina needs).
 */
public class GoldCoinJobsTest extends AppTestBase {

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Store record of the user the latest open call signed up; its "points" field is where the
     * server awards coins.
     */
    private JSONObject mUser;

    @Test
    public void GOLD1() throws Exception {
        GoldCoinActivity gold = open(35);
        // The label shows the balance as "x " followed by the number.
        assertEquals("x 35", balance(gold));
    }

    @Test
    public void GOLD2() throws Exception {
        GoldCoinActivity gold = open(0);
        View offers = gold.findViewById(R.id.gold_coin_layout_download_app_earn_gold_coin_button);
        // Even with zero points the offers button becomes visible.
        waitFor(() -> offers.getVisibility() == View.VISIBLE);
    }

    @Test
    public void GOLD3() throws Exception {
        GoldCoinActivity gold = open(10);
        View offers = gold.findViewById(R.id.gold_coin_layout_download_app_earn_gold_coin_button);
        waitFor(() -> offers.getVisibility() == View.VISIBLE);
        offers.performClick();
        // Delivers an order of 25 points through the Youmi library, as a finished offer would; 10
        // + 25 gives the 35 expected in both label and store.
        YoumiOffersManager.deliverEarnedPoints(gold, Arrays.asList(new EarnedPointsOrder(25)));
        waitFor(() -> balance(gold).equals("x 35"));
        assertEquals(35, mUser.getInt("points"));
    }

    @Test
    public void GOLD4() throws Exception {
        GoldCoinActivity gold = open(10);
        View share = gold.findViewById(R.id.gold_coin_layout_share_sina_weibo_earn_gold_coin_button);
        share.performClick();
        // The title joins the share string, the reward 20 and the coin string.
        AlertDialog dialog = dialog(mApp.getString(R.string.share_sina_weibo_for_gold_coin) + "20"
                + mApp.getString(R.string.gold_coin));
        String text = ((TextView) dialog.findViewById(R.id.auto_link_dialog_layout_content_textview)).getText()
                .toString();
        assertTrue(text.endsWith(server.store.data.getJSONObject("gold").getString("download_url")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful upload adds 20: 10 + 20 = 30.
        waitFor(() -> balance(gold).equals("x 30"));
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.success) + mApp.getString(R.string.share_to_sina_weibo)));
        assertEquals(30, mUser.getInt("points"));
        // Reads the signed-in Sina user's newest status through the app's own tasks, page 1 with
        // one item, to compare it with the shared text and check a picture went with it.
        SinaStatusesUserTimelineTask timeline = new SinaStatusesUserTimelineTask();
        timeline.setUserId(run(new GetSinaUserInfoTask()).getResponseString());
        timeline.setPaging(new Paging(1, 1));
        Status shared = run(timeline).getUserTimeline().get(0);
        assertEquals(text, shared.getText());
        assertTrue(shared.getOriginal_pic().length() > 0);

        // once in 24 hours
        share.performClick();
        // A second share within the 24 hours shows a prompt instead, and the points stay at 30.
        AlertDialog prompt = dialog(mApp.getString(R.string.prompt));
        assertEquals(mApp.getString(R.string.in_24h), shadowOf(prompt).getMessage().toString());
        assertEquals(30, mUser.getInt("points"));
    }

    /** Without a Sina token the upload fails: the failure toast, and no coins. */
    @Test
    public void GOLD4_uploadFailureEarnsNothing() throws Exception {
        GoldCoinActivity gold = open(10);
        // Clearing the Sina token makes the upload fail, so neither the store nor the label may
        // change from 10.
        OAuthConstant.getInstance().setAccessTokenNull();
        gold.findViewById(R.id.gold_coin_layout_share_sina_weibo_earn_gold_coin_button).performClick();
        dialog(mApp.getString(R.string.share_sina_weibo_for_gold_coin) + "20" + mApp.getString(R.string.gold_coin))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast(mApp.getString(R.string.share_to_sina_weibo)
                + mApp.getString(R.string.failure)));
        assertEquals(10, mUser.getInt("points"));
        assertEquals("x 10", balance(gold));
    }

    /**
     * A new Sina user with these points signs in from the home screen (as CORE4), whose gold-coin cell
     * opens the screen; returns once the balance is shown.
     */
    private GoldCoinActivity open(int points) throws Exception {
        // nanoTime makes the Sina account and uid new on each call, so every test gets its own
        // user.
        String sinaAccount = "gold" + System.nanoTime() + "@sina";
        Oauth2SinaWeiboSignInTask signIn = new Oauth2SinaWeiboSignInTask();
        signIn.setSinaWeiboAccount(sinaAccount);
        signIn.setSinaUid(String.valueOf(System.nanoTime()));
        SinaWeiboSignInResponse account = new SinaWeiboSignInResponse(run(signIn).getResponseJsonObject());
        mUser = server.store.users.get(account.getUserId());
        mUser.put("points", points);
        AppPreference prefs = AppPreference.getInstance(mApp);
        // The account id and Sina credentials in preferences are what the home screen signs in
        // with when started with login_way 2.
        prefs.storeAccountId(account.getAccountId());
        prefs.storeSinaWeiboAccount(sinaAccount);
        prefs.storeSinaWeiboPassword("secret");

        Intent start = new Intent(mApp, MainActivity.class).putExtra("login_way", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The grid is used only after the sign-in success toast, so the gold screen opens for a
        // signed-in user.
        waitFor(() -> ShadowToast.showedToast(mApp.getString(R.string.login_suceess)));
        GridView grid = main.findViewById(R.id.main_layout_first_gridview);
        // Position 7 of the first grid is the gold-coin cell; it starts the screen for result,
        // which the shadow records.
        grid.performItemClick(null, 7, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GoldCoinActivity.class.getName(), intent.getComponent().getClassName());
        GoldCoinActivity gold = Robolectric.buildActivity(GoldCoinActivity.class, intent).setup().get();
        // The balance label stays empty until the screen's fetch has answered.
        waitFor(() -> !balance(gold).isEmpty());
        return gold;
    }

    private static String balance(GoldCoinActivity gold) {
        return ((TextView) gold.findViewById(R.id.gold_coin_layout_your_current_gold_coin_counts_textview)).getText()
                .toString();
    }

    /** Waits for the shown dialog of this title. */
    private static AlertDialog dialog(String title) throws Exception {
        // A one-element array lets the lambda keep the match; if several showing dialogs carry the
        // title, the last one found wins.
        AlertDialog[] found = {null};
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs without a title are skipped before the comparison.
                if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getTitle() != null
                        && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
