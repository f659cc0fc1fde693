package com.ralrorix.quechao.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.module.core.task.UsersUpdateLocationTask;
import com.ralrorix.module.zone.activity.ZoneActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** Steps shared by the fans and buzz tests: a signed-in user at a place, and reading the lists. */
public class FansSteps {

    /** Signs up, signs in and reports the location, as the start-up does; gives the user id. */
    public static String signInAt(String lat, String lng) throws Exception {
        SignUpResponse account = new SignUpResponse(AppTestBase.run(new SignUpTask()).getResponseJsonObject());
        RequestAccessTokenTask task = new RequestAccessTokenTask();
        task.setAccountId(account.getAccountId());
        task.setGrantType("password");
        task.setUserPassword(account.getUserPassword());
        String token = new RequestAccessTokenResponse(AppTestBase.run(task).getResponseJsonObject()).getAccessToken();
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).storeUserId(account.getUserId());
        AccessToken.getInstance().setToken(token);
        UsersUpdateLocationTask location = new UsersUpdateLocationTask();
        location.setLat(lat);
        location.setLng(lng);
        AppTestBase.run(location);
        return account.getUserId();
    }

    /**
     * The screen of the tab host's current tab, started from the intent the host gave that tab
     * (Robolectric's TabHost keeps the intents and starts no screens).
     */
    public static <T extends Activity> T tab(TabActivity host, Class<T> screen) {
        TabHost.TabSpec spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Rows of a pull-to-refresh list, its header left out. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - 1;
    }

    /** The row at position once the list has laid it out. */
    public static View shown(ListView list, int position) throws Exception {
        AppTestBase.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row at position and gives the user id of the profile it opens. */
    public static String tapOpensZone(Activity screen, ListView list, int position) throws Exception {
        list.performItemClick(shown(list, position), position, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra_user_id");
    }

    /** Shows the end of the list, then its top, then its end again, before any reply comes in. */
    public static void showEndTwice(ListView list) {
        for (int position : new int[] {rows(list), 1, rows(list)}) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
    }

    /** Whether the header of a pull-to-refresh list is out, as while a refresh runs. */
    public static boolean refreshing(ListView list) {
        return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** Pulls the list down from its top and lets go. */
    public static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 300, 0));
    }
}
