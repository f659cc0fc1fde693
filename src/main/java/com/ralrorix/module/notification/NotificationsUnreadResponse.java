/*
 * Turns the "notifications" array of an unread-notifications JSON reply into a list of
 * NotificationInfo objects, built once in the constructor.
 */
package com.ralrorix.module.notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsUnreadResponse {
    
    /**
     * Stays null when the key is missing or the array is empty or starts with null, since
     * isNull(0) is true for an empty array; callers must check for null rather than an empty list.
     */
    private List<NotificationInfo> notifications;
    public List<NotificationInfo> getNotifications() {
        return notifications;
    }
    
    public NotificationsUnreadResponse(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("notifications");
            if (!jsonArray.isNull(0)) {
                notifications = new ArrayList<NotificationInfo>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    notifications.add(new NotificationInfo(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
