package com.ralrorix.framework.location;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.ralrorix.framework.http.HttpUtil;
import com.ralrorix.framework.http.ServerConfig;
import com.ralrorix.framework.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Looks the device's position up with the server's geolocation command. Runs the network request
 * on the calling thread, so callers run it in the background; each lookup throws when the device
 * gives nothing to look up or the server knows no answer.
 */
public class AddressTask implements IAddressTask {

    private static final String TAG = AddressTask.class.getSimpleName();

    private static final String COMMAND = "geolocation.json";

    private final Activity mActivity;
    private final int mMode;

    /**
     * @param mode DO_GPS, DO_APN or DO_WIFI, sent with the request
     */
    public AddressTask(Activity activity, int mode) {
        mActivity = activity;
        mMode = mode;
    }

    public MLocation doGpsPost(double latitude, double longitude) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));
        return post(map);
    }

    /**
     * The serving GSM cell: cell id, location area code and the operator's country and network
     * codes.
     */
    public MLocation doApnPost() throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = telephonyManager.getCellLocation();
        String operator = telephonyManager.getNetworkOperator();
        if (!(cellLocation instanceof GsmCellLocation) || operator == null || operator.length() < 5) {
            throw new IOException("no GSM cell");
        }
        GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cell_id", String.valueOf(gsmCellLocation.getCid()));
        map.put("location_area_code", String.valueOf(gsmCellLocation.getLac()));
        map.put("mobile_country_code", operator.substring(0, 3));
        map.put("mobile_network_code", operator.substring(3));
        return post(map);
    }

    /**
     * The access point the device is connected to, by its BSSID.
     */
    public MLocation doWifiPost() throws Exception {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getBSSID() == null) {
            throw new IOException("no Wi-Fi access point");
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mac_address", info.getBSSID());
        return post(map);
    }

    private MLocation post(HashMap<String, String> map) throws Exception {
        map.put("mode", String.valueOf(mMode));
        String url = ServerConfig.getInstance().getServerURL() + "/" + COMMAND;
        InputStream inputStream = HttpUtil.executeHttpPostRequest(url, map);
        if (inputStream == null) {
            throw new IOException("no location for " + map);
        }
        JSONObject json = new JSONObject(HttpUtil.readFromInputStream(new InputStreamReader(inputStream, "UTF-8")));
        MLocation location = new MLocation();
        location.Latitude = json.getDouble("latitude");
        location.Longitude = json.getDouble("longitude");
        LogUtil.log(TAG, location.toString());
        return location;
    }
}
