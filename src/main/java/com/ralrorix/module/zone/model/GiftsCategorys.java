/*
 * Reads a gift category from JSON into two strings, "id" and "name", each left null when its key
 * is absent.
 */
package com.ralrorix.module.zone.model;

import org.json.JSONObject;

/**
 * One gift category: its id and name.
 */
public class GiftsCategorys {
    private String id;
    private String name;

    public GiftsCategorys(JSONObject object) {
        id = object.optString("id", null);
        name = object.optString("name", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
