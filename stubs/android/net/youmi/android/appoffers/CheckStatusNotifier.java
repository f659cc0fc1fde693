// Stand-in for the Youmi offers wall SDK's CheckStatusNotifier (see YoumiOffersManager).
package net.youmi.android.appoffers;

import android.content.Context;

public interface CheckStatusNotifier {
    void onCheckStatusConnectionFailed(Context context);

    void onCheckStatusResponse(Context context, boolean isAppInvalid, boolean isInTestMode, boolean isDeviceInvalid);
}
