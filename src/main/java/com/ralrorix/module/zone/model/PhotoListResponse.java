/*
 * Converts the "photos" array of a JSON object into a list of PhotoResponse objects in array
 * order.
 */
package com.ralrorix.module.zone.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListResponse {
    private List<PhotoResponse> photoListResponse;

    public PhotoListResponse(JSONObject object) {
        try {
            JSONArray array = object.getJSONArray("photos");
            // For example, an array of three photo objects yields a list of three, while an empty
            // array makes isNull(0) true, so the getter returns null instead of an empty list.
            if (!array.isNull(0)) {
                photoListResponse = new ArrayList<PhotoResponse>();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    photoListResponse.add(new PhotoResponse(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<PhotoResponse> getPhotoListResponse() {
        return photoListResponse;
    }
}
