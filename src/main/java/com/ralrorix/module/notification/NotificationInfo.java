/*
 * Carries one notification between the unread reply, the notification table and the screens that
 * list it. The JSON constructor fills every field in one pass, and the no-argument constructor
 * with its setters rebuilds a table row field by field. Unlike a chat message, it keeps the
 * related user only as an id, with no nested user object.
 */
package com.ralrorix.module.notification;

import org.json.JSONObject;

/**
 * One notification (type "3" gold coin, "4" new fan, "6" photo comment), from the unread reply or
 * from a row of the notification table.
 */
public class NotificationInfo {
    /**
     * Server id; null when the reply lacks it.
     */
    private String id;
    private String appId;
    private String receiverId;
    /**
     * Kept as text, so types are compared as strings such as "3", "4" and "6".
     */
    private String type;
    private String text;
    private String userId;
    private String sourceId;
    private String sourceUrl;
    /**
     * "true" or "false"; the table is queried with Boolean.toString, so a new notification must
     * read "false".
     */
    private String readed = "false";
    /**
     * Both times are kept as the text the server sent; nothing here parses them.
     */
    private String sendedAt;
    private String readedAt;

    public NotificationInfo() {
    }

    /**
     * A missing key leaves its field null (readed stays "false").
     */
    public NotificationInfo(JSONObject object) {
        // optString with a null fallback keeps absent keys null rather than empty, so callers can
        // tell a missing value from an empty one.
        id = object.optString("id", null);
        appId = object.optString("app_id", null);
        receiverId = object.optString("receiver_id", null);
        type = object.optString("type", null);
        text = object.optString("text", null);
        userId = object.optString("user_id", null);
        sourceId = object.optString("source_id", null);
        sourceUrl = object.optString("source_url", null);
        // A JSON boolean reads as the text "true" or "false".
        readed = object.optString("readed", readed);
        sendedAt = object.optString("sended_at", null);
        readedAt = object.optString("readed_at", null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getReaded() {
        return readed;
    }

    /**
     * Only the exact lowercase forms match what Boolean.toString produces; a value such as "TRUE"
     * or "yes" would not be found by a table query on read state.
     */
    public void setReaded(String readed) {
        this.readed = readed;
    }

    public String getSendedAt() {
        return sendedAt;
    }

    public void setSendedAt(String sendedAt) {
        this.sendedAt = sendedAt;
    }

    public String getReadedAt() {
        return readedAt;
    }

    public void setReadedAt(String readedAt) {
        this.readedAt = readedAt;
    }

    @Override
    public String toString() {
        // Prints every field, readed included, in the order they are declared.
        return "NotificationInfo [id=" + id + ", appId=" + appId + ", receiverId=" + receiverId + ", type=" + type
                + ", text=" + text + ", userId=" + userId + ", sourceId=" + sourceId + ", sourceUrl=" + sourceUrl
                + ", readed=" + readed + ", sendedAt=" + sendedAt + ", readedAt=" + readedAt + "]";
    }

}
