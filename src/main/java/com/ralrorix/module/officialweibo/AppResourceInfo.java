package com.ralrorix.module.officialweibo;

import org.json.JSONObject;

/**
 * One entry of the "app_resources" array: the URL of a banner image.
 */
public class AppResourceInfo {
    private String url;

    public AppResourceInfo(JSONObject jSONObject) {
        url = jSONObject.optString("url", null);
    }

    public String getUrl() {
        return url;
    }
}
