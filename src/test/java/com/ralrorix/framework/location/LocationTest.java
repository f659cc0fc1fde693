/*
 * Drives GpsTask and AddressTask under Robolectric. A simulated location fix, or none before the
 * timeout, must reach the GpsTaskCallBack. The two fields record what that callback heard, and
 * each test reads them after idling the main looper. A Wi-Fi lookup keyed by the connected access
 * point's BSSID must return the coordinates held in the stub server's data file, and an unknown
 * BSSID must throw.
 */
package com.ralrorix.framework.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ralrorix.quechao.testing.AppTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.Store;

public class LocationTest extends AppTestBase {

    /**
     * Last fix passed to gpsConnected; stays null when none was delivered.
     */
    private GpsTask.GpsData mFix;
    private boolean mTimedOut;

    private final GpsTaskCallBack mCallBack = new GpsTaskCallBack() {
        public void gpsConnected(GpsTask.GpsData data) {
            mFix = data;
        }

        public void gpsConnectedTimeOut() {
            mTimedOut = true;
        }
    };

    @Test
    public void gpsTaskReportsTheFixOfTheLocationManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 3000L is the timeout in milliseconds, as the timeout test shows: no timeout at 2900
        // ms, a timeout at 3000 ms.
        new GpsTask(activity, mCallBack, 3000L).execute();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The fix only reaches the callback once the main looper runs. Idling 5 s also passes the
        // 3 s timeout, yet mTimedOut must stay false, so a delivered fix stops the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(31.2304, mFix.getLatitude(), 0);
        assertEquals(121.4737, mFix.getLongitude(), 0);
        assertFalse(mTimedOut);
    }

    @Test
    public void gpsTaskTimesOutWithoutAFix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GpsTask(activity, mCallBack, 3000L).execute();
        // 2900 ms plus the later 100 ms lands exactly on the 3000 ms timeout, so this checks it
        // fires neither early nor late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(mTimedOut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(mTimedOut);
        assertNull(mFix);
    }

    @Test
    public void wifiLookupGivesTheCoordinatesTheStandInHoldsForTheAccessPoint() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Expected coordinates come from the same JSON file the stub server reads. It is keyed by
        // the lowercase BSSID, while connectTo sets the same address in uppercase.
        JSONObject place = new JSONObject(new String(Files.readAllBytes(Paths.get(Store.DATA_FILE)), StandardCharsets.UTF_8))
                .getJSONObject("geolocation").getJSONObject("access_points").getJSONObject("00:1a:2b:3c:4d:5e");
        connectTo(activity, "00:1A:2B:3C:4D:5E");
        IAddressTask.MLocation location = new AddressTask(activity, 2).doWifiPost();
        assertEquals(place.getDouble("latitude"), location.Latitude, 0);
        assertEquals(place.getDouble("longitude"), location.Longitude, 0);

        // This BSSID is absent from the data file, so doWifiPost must throw; any Exception type
        // passes.
        connectTo(activity, "02:00:00:00:00:99");
        try {
            new AddressTask(activity, 2).doWifiPost();
            fail("an unknown access point gives no location");
        } catch (Exception expected) {
        }
    }

    /**
     * Makes the Wi-Fi manager report a connection whose BSSID is the given one. ShadowWifiInfo
     * builds the WifiInfo, since it has no public constructor.
     */
    private static void connectTo(Activity activity, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
