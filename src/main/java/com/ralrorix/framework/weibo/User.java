/*
 * Built from one user object of an API reply, or built empty by the no-argument constructor for
 * callers that fill it with the setters. Missing keys leave 0, an empty string or false.
 */
package com.ralrorix.framework.weibo;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * A Sina Weibo user as shown with a status or comment.
 */
public class User implements Serializable {

    /**
     * A fixed version id for Java serialization, which matters because a User is stored inside
     * serialized statuses and comments.
     */
    private static final long serialVersionUID = 1L;

    private long mId;
    private String mScreenName;
    private String mName;
    private String mGender;
    private String mDescription;
    private String mProfileImageUrl;
    private boolean mVerified;

    public User() {
    }

    User(JSONObject json) {
        mId = json.optLong("id");
        mScreenName = json.optString("screen_name");
        mName = json.optString("name");
        mGender = json.optString("gender");
        mDescription = json.optString("description");
        mProfileImageUrl = json.optString("profile_image_url");
        mVerified = json.optBoolean("verified");
    }

    public long getId() {
        return mId;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public String getName() {
        return mName;
    }

    /**
     * "m" or "f".
     */
    public String getGender() {
        return mGender;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The 50 pixel avatar; its path holds "/50/". Null when no valid URL is known.
     */
    public URL getProfileImageURL() {
        // The URL is parsed on each call, so an empty or malformed stored string gives null every
        // time rather than an exception.
        try {
            return new URL(mProfileImageUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public void setProfileImageUrl(String profileImageUrl) {
        mProfileImageUrl = profileImageUrl;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public void setVerified(boolean verified) {
        mVerified = verified;
    }

    @Override
    public String toString() {
        // Name, description and avatar URL are left out.
        return "User{id=" + mId + ",screenName=" + mScreenName + ",gender=" + mGender + ",verified=" + mVerified + "}";
    }
}
