package com.ralrorix.module.fans;

import org.json.JSONObject;

/**
 * One user of the app's own API, as listed by the fans screens, the buzz statuses ("user"), the
 * comments, the rankings and the chat messages ("sender"/"receiver"). A missing key leaves its field
 * null, except avatar and gender, which read as "" because the lists call replace and
 * equalsIgnoreCase on them.
 */
public class User {
    private String id;
    private String name;
    private String avatar;
    private String gender;
    private String introduction;
    private boolean online;
    private String distance;
    private String signature;
    private String city;

    public User() {
    }

    public User(JSONObject object) {
        id = object.optString("id", null);
        name = object.optString("name", null);
        avatar = object.optString("avatar");
        gender = object.optString("gender");
        introduction = object.optString("introduction", null);
        // true or "true"; anything else, or no key, is offline.
        online = object.optBoolean("is_online");
        distance = object.optString("distance", null);
        signature = object.optString("signature", null);
        city = object.optString("city", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getIntroduction() {
        return introduction;
    }

    public boolean isOnline() {
        return online;
    }

    public String getDistance() {
        return distance;
    }

    public String getSignature() {
        return signature;
    }

    public String getCity() {
        return city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
