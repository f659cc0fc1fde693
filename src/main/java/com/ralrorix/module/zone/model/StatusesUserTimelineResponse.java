/*
 * Builds a list of StatusesUserTimeline entries from the optional "statuses" array of a JSON
 * object.
 */
package com.ralrorix.module.zone.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusesUserTimelineResponse {
    private List<StatusesUserTimeline> statusesUserTimelines;

    public StatusesUserTimelineResponse(JSONObject object) {
        try {
            // A missing or null "statuses" key is checked before reading the array, so it leaves
            // the list null without throwing.
            if (!object.isNull("statuses")) {
                JSONArray statuses = object.getJSONArray("statuses");
                int length = statuses.length();
                // The list is created only for a non-empty array; with length 0 the loop does not
                // run, so the null list is never touched.
                if (length > 0) {
                    statusesUserTimelines = new ArrayList<StatusesUserTimeline>();
                }

                for (int i = 0; i < length; i++) {
                    StatusesUserTimeline statusesUserTimeline = new StatusesUserTimeline(statuses.getJSONObject(i));
                    statusesUserTimelines.add(statusesUserTimeline);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<StatusesUserTimeline> getStatusesUserTimelines() {
        return statusesUserTimelines;
    }

}
