/*
 * Turns a JSON array of status objects into a list of Status, one per element and in order,
 * exposed through getSinaStatusesUserTimelines.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.weibo.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinaStatusesUserTimelineResponse {

	private List<Status> sinaStatusesUserTimelines;
	
	public SinaStatusesUserTimelineResponse(JSONArray jsonArray) {
        try {
            // The list is created before any parsing, so it is never null. Any exception while
            // reading an element stops the loop and keeps what was parsed so far; for example, a
            // failure at index 3 leaves three statuses.
            sinaStatusesUserTimelines = new ArrayList<Status>();
            int size = jsonArray.length();
            for(int i = 0; i < size; i++) {
                JSONObject status = jsonArray.getJSONObject(i);
                Status sinaStatuse = new Status(status);
                sinaStatusesUserTimelines.add(sinaStatuse);
            }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }

	/**
	 * @return the sinaStatusesUserTimelines
	 */
	public List<Status> getSinaStatusesUserTimelines() {
		return sinaStatusesUserTimelines;
	}
}
