/*
 * Exercises the sign-in paths through their screens. MainActivity is started with different
 * login_way extras or stored preferences, and LoginActivity in its two modes. The tests also cover
 * what follows a sign-in: a location report to the user's server record and the version check
 * dialog with its download. Results are confirmed by reading the server store's accounts, tokens,
 * users, statuses and data, and by the preferences and toasts the app left behind. ManagedDialogs
 * is applied only to CORE13, so that its showDialog call reaches the real Activity code.
 */
package com.ralrorix.module.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.model.SinaWeiboSignInResponse;
import com.ralrorix.module.core.task.Oauth2SinaWeiboSignInTask;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;

/**
 * The sign-in jobs from their screens on the stand-ins: MainActivity's start-up ways, LoginActivity's
 * two modes, and what follows a sign-in (location report, version check).
 */
public class SignInJobsTest extends AppTestBase {

    /**
     * Application context shared with the activities under test, used for strings, preferences and
     * system services.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void CORE2() throws Exception {
        // An account id the server does not know makes the start-up sign-in fail, after which
        // LoginActivity must be opened with login_way 2.
        AppPreference.getInstance(mApp).storeSignUpInfo("no-such-account", "1", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(R.string.login_failure));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(2, login.getIntExtra("login_way", 0));
    }

    @Test
    public void CORE3() throws Exception {
        // Starting with login_way 1 and nothing stored must leave an account in preferences whose
        // user id and password match the server's record for that account id.
        Intent intent = new Intent(mApp, MainActivity.class).putExtra("login_way", 1);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> shown(R.string.login_suceess));
        AppPreference prefs = AppPreference.getInstance(mApp);
        JSONObject account = server.store.accounts.get(prefs.getAccountId());
        assertEquals(account.getString("user_id"), prefs.getUserId());
        assertEquals(account.getString("password"), prefs.getPassword());
        String token = AccessToken.getInstance().getToken();
        // The token the app holds must map on the server to the stored user id.
        assertEquals(prefs.getUserId(), server.store.tokens.get(token));
        // the token persists: a new process reads it back
        assertEquals(token, prefs.getAccessToken());
    }

    @Test
    public void CORE4() throws Exception {
        // Creates the Sina-linked account on the server first, then stores its account id and the
        // Sina credentials as the app would.
        Oauth2SinaWeiboSignInTask signIn = new Oauth2SinaWeiboSignInTask();
        signIn.setSinaWeiboAccount("core4@sina");
        signIn.setSinaUid("1800009004");
        SinaWeiboSignInResponse account = new SinaWeiboSignInResponse(run(signIn).getResponseJsonObject());
        AppPreference prefs = AppPreference.getInstance(mApp);
        prefs.storeAccountId(account.getAccountId());
        prefs.storeSinaWeiboAccount("core4@sina");
        prefs.storeSinaWeiboPassword("secret");

        // With those preferences, login_way 2 must sign in as the user the Sina task returned.
        Intent intent = new Intent(mApp, MainActivity.class).putExtra("login_way", 2);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> shown(R.string.login_suceess));
        assertEquals(account.getUserId(), server.store.tokens.get(AccessToken.getInstance().getToken()));
    }

    /** A new Sina user gets the profile and the avatar status; the next sign-in finds the account. */
    @Test
    public void CORE5() throws Exception {
        // The first Sina sign-in must create a user named after the Sina account and post an
        // avatar status, read as the last entry of the statuses list.
        LoginActivity login = signInOnSina("core5@sina", "secret");
        waitFor(login::isFinishing);
        AppPreference prefs = AppPreference.getInstance(mApp);
        String userId = prefs.getUserId();
        assertEquals("core5@sina", server.store.users.get(userId).getString("name"));
        JSONObject avatar = server.store.statuses.get(server.store.statuses.size() - 1);
        assertEquals(userId, avatar.getString("user_id"));
        assertEquals(mApp.getString(R.string.share_photo), avatar.getString("text"));

        // A second sign-in with the same Sina account must finish with result code 11 and reuse
        // the same user id rather than making a new one.
        login = signInOnSina("core5@sina", "secret");
        waitFor(login::isFinishing);
        assertEquals(11, shadowOf(login).getResultCode());
        assertEquals(userId, prefs.getUserId());
        assertEquals(userId, server.store.accounts.get(prefs.getAccountId()).getString("user_id"));
        assertEquals("core5@sina", prefs.getSinaWeiboAccount());
        assertFalse(prefs.getSina_UserId().isEmpty());
    }

    @Test
    public void CORE5_wrongPassword() throws Exception {
        // An empty password must show the Sina failure toast, keep the screen open and leave no
        // dialog 1003 created.
        LoginActivity login = signInOnSina("core5-wrong@sina", "");
        waitFor(() -> shown(R.string.sina_weibo_login_failure));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getDialogById(1003));
    }

    @Test
    public void CORE6() throws Exception {
        // A stored account makes LoginActivity with login_way 0 prefill the username field with
        // its user id.
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        AppPreference.getInstance(mApp).storeSignUpInfo(account.getAccountId(), account.getUserId(),
                account.getUserPassword());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("login_way", 0))
                .setup().get();
        EditText password = login.findViewById(R.id.login_layout_password_input_edittext);
        assertEquals(account.getUserId(), text(login, R.id.login_layout_username_input_edittext));
        // The wrong password first gives the failure toast; the right one then finishes the
        // screen, signs in as this user and opens MainActivity.
        password.setText("wrong");
        login.findViewById(R.id.login_layout_sign_in_button).performClick();
        waitFor(() -> shown(R.string.fansbook_login_failure));

        password.setText(account.getUserPassword());
        login.findViewById(R.id.login_layout_sign_in_button).performClick();
        waitFor(login::isFinishing);
        assertTrue(shown(R.string.login_suceess));
        assertEquals(account.getUserId(), server.store.tokens.get(AccessToken.getInstance().getToken()));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** The account typed is kept with its password and opens the home screen; the next start signs in as it. */
    @Test
    public void CORE6_otherAccount() throws Exception {
        SignUpResponse mine = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        AppPreference.getInstance(mApp).storeSignUpInfo(mine.getAccountId(), mine.getUserId(), mine.getUserPassword());
        SignUpResponse other = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("login_way", 0))
                .setup().get();
        ((EditText) login.findViewById(R.id.login_layout_username_input_edittext)).setText(other.getUserId());
        ((EditText) login.findViewById(R.id.login_layout_password_input_edittext)).setText(other.getUserPassword());
        login.findViewById(R.id.login_layout_sign_in_button).performClick();
        waitFor(login::isFinishing);
        // The home screen is opened with login_way 0, and the typed account's password replaces
        // the stored one.
        assertEquals(0, shadowOf(login).getNextStartedActivity().getIntExtra("login_way", -1));
        assertEquals(other.getUserPassword(), AppPreference.getInstance(mApp).getPassword());

        // Clearing the token means the wait below passes only after the new MainActivity signs in
        // again, which must be as the typed account.
        AccessToken.getInstance().setToken(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AccessToken.getInstance().getToken() != null);
        assertEquals(other.getUserId(), server.store.tokens.get(AccessToken.getInstance().getToken()));
    }

    /** After the sign-in a GPS fix is reported, as the stand-in keeps it: latitude first. */
    @Test
    public void CORE12() throws Exception {
        MainActivity main = signedInMain();
        // A simulated GPS fix after the sign-in must reach the user's server record with both
        // coordinates exact, hence the delta of 0.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        JSONObject user = server.store.users.get(AppPreference.getInstance(mApp).getUserId());
        waitFor(() -> user.has("lat"));
        assertEquals(39.9087, user.getDouble("lat"), 0);
        assertEquals(116.3975, user.getDouble("lng"), 0);
    }

    /** Without a GPS fix in 3 s, the serving cell is looked up instead. */
    @Test
    public void CORE12_cellLookupWhenGpsTimesOut() throws Exception {
        // The serving cell and network operator are set before the start, and no GPS fix is ever
        // simulated.
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(6148, 33071);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf(telephony).setNetworkOperator("46001");
        signedInMain();
        // Advancing the main looper's clock by 3 s lets the GPS timeout fire, so the coordinates
        // asserted below come from the cell lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject user = server.store.users.get(AppPreference.getInstance(mApp).getUserId());
        waitFor(() -> user.has("lat"));
        assertEquals(23.1291, user.getDouble("lat"), 0);
        assertEquals(113.2644, user.getDouble("lng"), 0);
    }

    /** A newer release shows dialog 1004; "check now" downloads it to the cache dir. */
    @Test
    @Config(shadows = ManagedDialogs.class)
    public void CORE13() throws Exception {
        signedInMain();
        // ProgressDialog extends AlertDialog, so the second test keeps a progress dialog from
        // being taken for the version dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        JSONObject release = server.store.data.getJSONObject("app_version");
        // The dialog's message must equal the change_logs of the server's app_version record.
        assertEquals(release.getString("change_logs"), shadowOf(dialog).getMessage().toString());

        File apk = new File(AppConfig.LOCAL_CACHE_DIR, "fansbook.apk");
        // Any earlier apk is deleted so the size check measures only this download.
        apk.delete();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one queued main-looper task so the work the click posted starts.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the download lands before the install step (which Robolectric's package manager refuses)
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 s until the file reaches file_size; the assert then
        // requires the exact size, failing on a timeout or an overlong file.
        while (apk.length() < release.getInt("file_size") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(release.getInt("file_size"), apk.length());
    }

    /**
     * Robolectric's showDialog(id, args) calls onCreateDialog(id) without the args; Android calls
     * onCreateDialog(id, args), as MainActivity's dialog 1004 needs.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * Robolectric injects the activity this shadow belongs to.
         */
        @RealObject
        private Activity mActivity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // A direct reflector skips the shadow and calls Activity's own showDialog(id, args),
            // which passes the args on to onCreateDialog.
            return reflector(AndroidActivity.class, mActivity).showDialog(id, args);
        }

        @ForType(value = Activity.class, direct = true)
        interface AndroidActivity {
            boolean showDialog(int id, Bundle args);
        }
    }

    private MainActivity signedInMain() throws Exception {
        // Each call makes and stores a fresh account, then waits for the success toast, so callers
        // start from a signed-in home screen.
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        AppPreference.getInstance(mApp).storeSignUpInfo(account.getAccountId(), account.getUserId(),
                account.getUserPassword());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(R.string.login_suceess));
        return main;
    }

    private LoginActivity signInOnSina(String account, String password) {
        // Opens LoginActivity with login_way 2 and by_which_activity 5, fills both fields and
        // clicks sign-in; it returns without waiting, so each caller waits for the outcome it
        // expects.
        Intent intent = new Intent().putExtra("login_way", 2).putExtra("by_which_activity", 5);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_layout_username_input_edittext)).setText(account);
        ((EditText) login.findViewById(R.id.login_layout_password_input_edittext)).setText(password);
        login.findViewById(R.id.login_layout_sign_in_button).performClick();
        return login;
    }

    private boolean shown(int text) {
        // showedToast matches any toast shown so far with exactly this text, not only the latest
        // one.
        return ShadowToast.showedToast(mApp.getString(text));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
