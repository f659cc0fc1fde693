/*
 * Holds one gift read from a JSON object as six string fields, exposed through getters and printed
 * in full by toString.
 */
package com.ralrorix.module.zone.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Gifts {
    private String id;
    private String appId;
    private String categoryId;
    private String name;
    private String cost;
    private String imageUrl;

    public Gifts(JSONObject object) {
        // Keys are read in this order and getString throws on a missing key, so a failure leaves
        // that field and every later one null while earlier ones keep their values.
        try {
            id = object.getString("id");
            appId = object.getString("app_id");
            categoryId = object.getString("category_id");
            name = object.getString("name");
            cost = object.getString("cost");
            imageUrl = object.getString("image_url");
        } catch (JSONException e) {
            // The error is only printed; the constructor still returns a partly filled object.
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getCost() {
        return cost;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "Gifts [id=" + id + ", appId=" + appId + ", categoryId=" + categoryId + ", name=" + name + ", cost="
                + cost + ", imageUrl=" + imageUrl + "]";
    }

}
