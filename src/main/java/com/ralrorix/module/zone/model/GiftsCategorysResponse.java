/*
 * Builds a list of GiftsCategorys from the "categories" array of a JSON object, one entry per
 * element in array order.
 */
package com.ralrorix.module.zone.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftsCategorysResponse {
    private List<GiftsCategorys> list;

    public GiftsCategorysResponse(JSONObject object) {
        try {
            JSONArray categories = object.getJSONArray("categories");
            // An empty array or a null first element leaves list null; a non-object element throws
            // and stops the loop, keeping the entries added so far.
            if (!categories.isNull(0)) {
                list = new ArrayList<GiftsCategorys>();
                int length = categories.length();
                for (int i = 0; i < length; i++) {
                    list.add(new GiftsCategorys(categories.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<GiftsCategorys> getList() {
        return list;
    }
}
