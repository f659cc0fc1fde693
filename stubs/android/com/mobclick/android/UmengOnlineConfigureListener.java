// Stand-in for the Umeng analytics SDK's UmengOnlineConfigureListener (see MobclickAgent).
package com.mobclick.android;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
