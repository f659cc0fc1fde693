/*
 * Reads the "gifts" array of a JSON object into a list of Gifts, one per element.
 */
package com.ralrorix.module.zone.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftsResponse {

    private List<Gifts> list;

    public GiftsResponse(JSONObject object) {
        try {
            // getJSONArray throws when "gifts" is missing or not an array; the catch then leaves
            // list null, as does an empty array.
            JSONArray gifts = object.getJSONArray("gifts");
            if (!gifts.isNull(0)) {
                list = new ArrayList<Gifts>();
                int length = gifts.length();
                for (int i = 0; i < length; i++) {
                    list.add(new Gifts(gifts.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Gifts> getList() {
        return list;
    }

}
