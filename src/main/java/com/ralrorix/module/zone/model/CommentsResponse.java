/*
 * Turns the "comments" array of a JSON object into a list of Comments, one per element, built in
 * array order and returned unchanged by the getter.
 */
package com.ralrorix.module.zone.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsResponse {
    private List<Comments> comments;

    public CommentsResponse(JSONObject object) {
        try {
            JSONArray items = object.getJSONArray("comments");
            // isNull(0) is true for an empty array or a null first element, so either case leaves
            // comments null rather than empty.
            if (!items.isNull(0)) {
                comments = new ArrayList<Comments>();
                int length = items.length();
                for (int i = 0; i < length; i++) {
                    comments.add(new Comments(items.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Comments> getComments() {
        return comments;
    }
}
