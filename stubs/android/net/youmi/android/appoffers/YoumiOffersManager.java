// Stand-in for the Youmi offers wall SDK's YoumiOffersManager: reports a working connection, shows no offers and earns no points.
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class YoumiOffersManager {

    private static final String TAG = "YoumiOffersManager";

    private static EarnedPointsNotifier sEarnedPointsNotifier;

    public static void init(Context context, String appId, String appSecret) {
    }

    /** The app and the device are always valid, and never in test mode. */
    public static void checkStatus(Context context, CheckStatusNotifier notifier) {
        notifier.onCheckStatusResponse(context, false, false, false);
    }

    /** Shows nothing; keeps the notifier that earned points would go to. */
    public static void showOffers(Context context, int type, EarnedPointsNotifier notifier) {
        Log.d(TAG, "offers wall (stand-in): nothing to show");
        sEarnedPointsNotifier = notifier;
    }

    /**
     * For tests only: hands orders to the notifier of the last showOffers, as the SDK does when
     * the user has earned points. Nothing in the stand-in calls it.
     */
    public static void deliverEarnedPoints(Context context, List<EarnedPointsOrder> orders) {
        if (sEarnedPointsNotifier != null) {
            sEarnedPointsNotifier.onEarnedPoints(context, orders);
        }
    }
}
