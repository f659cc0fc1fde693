package com.ralrorix.module.zone.model;

import org.json.JSONObject;

import com.ralrorix.module.fans.User;

/**
 * One comment on a photo, with its author in the nested "user" object. An error reply leaves the
 * id null, which the caller takes as a failed comment.
 */
public class Comments {
    private String id;
    private String text;
    private String createdAt;
    private User user;

    public Comments(JSONObject object) {
        id = object.optString("id", null);
        text = object.optString("text", null);
        createdAt = object.optString("created_at", null);
        JSONObject userObject = object.optJSONObject("user");
        if (userObject != null) {
            user = new User(userObject);
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

}
