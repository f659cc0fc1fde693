/*
 * Parses the "app_photos" array of an album reply into OfficalAlbumInfo objects in the
 * constructor; OfficalAlbumActivity reads the resulting list to fill its grid.
 */
package com.ralrorix.module.officalalbum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficalAlbumResponse {

    /**
     * Null when the key is missing or the array is empty or starts with null; a parse error
     * partway through keeps the entries read so far.
     */
    private ArrayList<OfficalAlbumInfo> officalAlbums;

    public ArrayList<OfficalAlbumInfo> getOfficalAlbums() {
        return officalAlbums;
    }

    public OfficalAlbumResponse(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("app_photos");
            if (!jsonArray.isNull(0)) {
                officalAlbums = new ArrayList<OfficalAlbumInfo>();
                int length = jsonArray.length();
                OfficalAlbumInfo albumInfo = null;
                for (int i = 0; i < length; i++) {
                    albumInfo = new OfficalAlbumInfo(jsonArray.getJSONObject(i));
                    officalAlbums.add(albumInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
