/*
 * Registers a GPS listener on the main looper and posts a timeout on the main handler. Whichever
 * fires first calls finish, which sets a flag, cancels the other source and unregisters the
 * listener, so later events are ignored. execute must run before any of this, because finish uses
 * the LocationManager that execute fetches. GpsData carries the fix's two coordinates to the
 * callback.
 */
package com.ralrorix.framework.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralrorix.framework.utils.LogUtil;

/**
 * Waits for a GPS fix from the LocationManager. The first fix within the timeout goes to
 * gpsConnected, otherwise gpsConnectedTimeOut is called; either comes once, on the main thread.
 */
public class GpsTask {

    private static final String TAG = GpsTask.class.getSimpleName();

    private final Activity mActivity;
    private final GpsTaskCallBack mCallBack;
    private final long mTimeout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    /**
     * This flag is read and written only on the main thread, where both the listener and the
     * timeout run, so it needs no lock.
     */
    private boolean mFinished;

    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Only the first fix is passed on. finish returns false for any update that arrives
            // before the removal takes effect.
            if (finish()) {
                mCallBack.gpsConnected(new GpsData(location.getLatitude(), location.getLongitude()));
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeoutRunnable = new Runnable() {
        public void run() {
            if (finish()) {
                mCallBack.gpsConnectedTimeOut();
            }
        }
    };

    public GpsTask(Activity activity, GpsTaskCallBack callBack, long timeout) {
        mActivity = activity;
        mCallBack = callBack;
        mTimeout = timeout;
    }

    public void execute() {
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A minimum time and distance of zero ask for every update. The main looper puts these
            // callbacks on the same thread as the timeout.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener,
                    Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no GPS on this device, or no permission: only the timeout will come
            LogUtil.log(TAG, "no gps: " + e);
        }
        // The timeout is posted even when registration failed, so the callback still hears once.
        mHandler.postDelayed(mTimeoutRunnable, mTimeout);
    }

    private boolean finish() {
        if (mFinished) {
            return false;
        }
        mFinished = true;
        // Both sources are removed before the callback runs, so the other one cannot report as
        // well.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mLocationManager.removeUpdates(mLocationListener);
        return true;
    }

    public static class GpsData {
        private final double mLatitude;
        private final double mLongitude;

        public GpsData(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }
    }
}
