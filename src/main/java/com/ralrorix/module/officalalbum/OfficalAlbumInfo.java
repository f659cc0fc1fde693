package com.ralrorix.module.officalalbum;

import org.json.JSONObject;

/**
 * One photo of the official album: id, URL of the original image and its comment count (integer
 * text).
 */
public class OfficalAlbumInfo {
    private String id;
    private String url;
    private String comments_count;

    public OfficalAlbumInfo(JSONObject jsonObject) {
        id = jsonObject.optString("id", null);
        url = jsonObject.optString("url", null);
        comments_count = jsonObject.optString("comments_count", null);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getComments_count() {
        return comments_count;
    }
}
