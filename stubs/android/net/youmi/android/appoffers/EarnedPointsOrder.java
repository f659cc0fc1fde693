// Stand-in for the Youmi offers wall SDK's EarnedPointsOrder (see YoumiOffersManager): one award of points.
package net.youmi.android.appoffers;

public class EarnedPointsOrder {

    private final int mPoints;

    public EarnedPointsOrder(int points) {
        mPoints = points;
    }

    public int getPoints() {
        return mPoints;
    }
}
