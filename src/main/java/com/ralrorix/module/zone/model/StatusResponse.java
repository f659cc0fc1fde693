/*
 * Holds a status type and text read from a JSON object; the fields are public and also exposed
 * through getters.
 */
package com.ralrorix.module.zone.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse {
    public String type;
    public String text;

    public StatusResponse(JSONObject object) {
        try {
            // If "type" is missing, "text" is never read and both stay null.
            type = object.getString("type");
            text = object.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "StatusResponse [type=" + type + ", text=" + text + "]";
    }

}
