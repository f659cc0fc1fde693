package com.ralrorix.module.zone.model;

import org.json.JSONObject;

/**
 * One photo of an album: its id and the URL of the original image (the screens swap "origin" for
 * "small" to get the thumbnail).
 */
public class PhotoResponse {
    private String id;
    private String url;

    public PhotoResponse(JSONObject object) {
        id = object.optString("id", null);
        url = object.optString("url", null);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

}
