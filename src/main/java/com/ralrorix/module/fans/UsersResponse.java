package com.ralrorix.module.fans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the entries of the "users" array of a user list reply (search, followings, followers,
 * suggestions).
 */
public class UsersResponse {
    private List<User> users;

    public UsersResponse(JSONObject object) {
        try {
            JSONArray items = object.getJSONArray("users");
            // An empty array reads as null at index 0, so the list stays null rather than empty;
            // callers check for null.
            if (!items.isNull(0)) {
                users = new ArrayList<User>();
                int length = items.length();
                for (int i = 0; i < length; i++) {
                    users.add(new User(items.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<User> getUsers() {
        return users;
    }
}
