/*
 * Holds one timeline status as strings read from a JSON object, plus its author as a User built
 * from the nested object. It can also be built empty and filled through its setters, which is how
 * a status is put together without JSON, as DataManagerTest does before caching it. Counts, times
 * and the distance stay exactly as given; nothing is parsed into numbers or dates.
 */
package com.ralrorix.module.zone.model;

import org.json.JSONObject;

import com.ralrorix.module.fans.User;

/**
 * One status of a timeline, with its author in the nested "user" object; also a row of the buzz
 * cache. Counts and times are kept as the raw strings.
 */
public class StatusesUserTimeline {
    private String id;
    private String appId;
    private String accountId;
    private String userId;
    private String type;
    private String text;
    private String sourceId;
    private String sourceUrl;
    /**
     * The three counts stay text: a JSON number such as 12 is read by optString as "12", so a
     * caller doing arithmetic must parse them first.
     */
    private String favoritesCount;
    private String repostsCount;
    private String commentsCount;
    private String createdAt;
    private String distance;

    private User user;

    /**
     * Leaves every field and the user null; callers fill it through the setters.
     */
    public StatusesUserTimeline() {
    }

    /**
     * A missing key leaves its field null; a missing "user" object leaves getUser() null.
     */
    public StatusesUserTimeline(JSONObject object) {
        // Each key is read with a null fallback, so the getters tell an absent key (null) apart
        // from one sent as an empty string.
        id = object.optString("id", null);
        appId = object.optString("app_id", null);
        accountId = object.optString("account_id", null);
        userId = object.optString("user_id", null);
        type = object.optString("type", null);
        text = object.optString("text", null);
        sourceId = object.optString("source_id", null);
        sourceUrl = object.optString("source_url", null);
        favoritesCount = object.optString("favorites_count", null);
        repostsCount = object.optString("reposts_count", null);
        commentsCount = object.optString("comments_count", null);
        createdAt = object.optString("created_at", null);
        distance = object.optString("distance", null);
        // optJSONObject gives null when "user" is missing or is not an object, so only a real
        // nested object builds a User.
        JSONObject userObject = object.optJSONObject("user");
        if (userObject != null) {
            user = new User(userObject);
        }
    }

    /**
     * The getters return exactly what the constructor or setters stored, with no defaults filled
     * in.
     */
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

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(String favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public String getRepostsCount() {
        return repostsCount;
    }

    public void setRepostsCount(String repostsCount) {
        this.repostsCount = repostsCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Lists every string field but leaves out the user, so two statuses by different authors
        // can print alike.
        return "StatusesUserTimeline [id=" + id + ", appId=" + appId + ", accountId=" + accountId + ", userId="
                + userId + ", type=" + type + ", text=" + text + ", sourceId=" + sourceId + ", sourceUrl="
                + sourceUrl + ", favoritesCount=" + favoritesCount + ", repostsCount=" + repostsCount
                + ", commentsCount=" + commentsCount + ", createdAt=" + createdAt + ", distance=" + distance + "]";
    }

}
