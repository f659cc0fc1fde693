// Stand-in for the Youmi offers wall SDK's EarnedPointsNotifier (see YoumiOffersManager).
package net.youmi.android.appoffers;

import android.content.Context;

import java.util.List;

public interface EarnedPointsNotifier {
    void onEarnedPoints(Context context, List pointsList);
}
