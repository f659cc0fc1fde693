/*
 * Parses an account profile from a JSON object into eleven string fields plus an optional nested
 * StatusResponse, all read once in the constructor and then exposed through getters and toString.
 * Counts, distance and the online flag are kept as strings as getString returns them, so callers
 * convert them themselves.
 */
package com.ralrorix.module.zone.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAccountResponse {
    private String id;
    private String accountId;
    private String name;
    private String avatar;
    private String gender;
    private String birthday;
    private String introduction;
    private String isOnline;
    private String distance;

    private String followersCount;
    private String giftsCount;

    /**
     * Null when the "status" key is missing or JSON null, or when parsing stopped before reaching
     * it.
     */
    private StatusResponse statusResponse;

    public ShowAccountResponse(JSONObject object) {
        try {
            // Fields are read in this order; a missing key throws, skipping every later field and
            // the status, which all stay null.
            id = object.getString("id");
            accountId = object.getString("account_id");
            name = object.getString("name");
            avatar = object.getString("avatar");
            gender = object.getString("gender");
            birthday = object.getString("birthday");
            introduction = object.getString("introduction");
            isOnline = object.getString("is_online");
            distance = object.getString("distance");
            followersCount = object.getString("followers_count");
            giftsCount = object.getString("gifts_count");

            // isNull covers both an absent key and an explicit null, so a profile without a status
            // still parses.
            if (!object.isNull("status")) {
                statusResponse = new StatusResponse(object.getJSONObject("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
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

    public String getBirthday() {
        return birthday;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public String getDistance() {
        return distance;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public String getGiftsCount() {
        return giftsCount;
    }

    public StatusResponse getStatusResponse() {
        return statusResponse;
    }

    @Override
    public String toString() {
        // toString leaves out accountId.
        return "ShowAccountResponse [id=" + id + ", name=" + name + ", avatar=" + avatar + ", gender=" + gender
                + ", birthday=" + birthday + ", introduction=" + introduction + ", isOnline=" + isOnline + ", distance="
                + distance + ", followersCount=" + followersCount + ", giftsCount=" + giftsCount + ", status="
                + statusResponse + "]";
    }

}
