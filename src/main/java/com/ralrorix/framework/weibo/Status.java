/*
 * Built from one status object of an API reply, or built empty by the no-argument constructor and
 * filled by the setters. Missing text fields become empty strings and a missing user becomes an
 * empty User, while a creation date that does not parse makes the constructor throw. A repost
 * carries its original as a nested Status parsed the same way.
 */
package com.ralrorix.framework.weibo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A Sina Weibo status. The picture URLs are empty when it has no picture; the retweeted status is
 * null unless it is a repost.
 */
public class Status implements Serializable {

    /**
     * A fixed version id keeps serialized statuses readable as long as their fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long mId;
    private String mText;
    private String mSource;
    private Date mCreatedAt;
    private String mThumbnail_pic;
    private String mBmiddle_pic;
    private String mOriginal_pic;
    private User mUser;
    private Status mRetweeted_status;
    /** Kept with a status read back from the local cache; not sent by the API. */
    private Count mCount;

    public Status() {
    }

    public Status(JSONObject json) throws WeiboException {
        mId = json.optLong("id");
        mText = json.optString("text");
        mSource = json.optString("source");
        // A missing created_at yields an empty string, which fails to parse, so such a status is
        // rejected as a whole.
        mCreatedAt = parseDate(json.optString("created_at"));
        mThumbnail_pic = json.optString("thumbnail_pic");
        mBmiddle_pic = json.optString("bmiddle_pic");
        mOriginal_pic = json.optString("original_pic");
        JSONObject user = json.optJSONObject("user");
        mUser = user == null ? new User() : new User(user);
        JSONObject retweeted = json.optJSONObject("retweeted_status");
        // Recurses, so the original's fields, user and date rules apply to it as well.
        mRetweeted_status = retweeted == null ? null : new Status(retweeted);
    }

    /**
     * Reads the API's "EEE MMM dd HH:mm:ss Z yyyy" dates.
     */
    static Date parseDate(String text) throws WeiboException {
        try {
            // Locale.US lets the English day and month names parse on a device set to any locale;
            // a new formatter per call means no SimpleDateFormat, which is not thread-safe, is
            // shared.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(text);
        } catch (ParseException e) {
            throw new WeiboException("bad date: " + text, e);
        }
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(Date createdAt) {
        mCreatedAt = createdAt;
    }

    public String getThumbnail_pic() {
        return mThumbnail_pic;
    }

    public void setThumbnail_pic(String thumbnail_pic) {
        mThumbnail_pic = thumbnail_pic;
    }

    public String getBmiddle_pic() {
        return mBmiddle_pic;
    }

    public void setBmiddle_pic(String bmiddle_pic) {
        mBmiddle_pic = bmiddle_pic;
    }

    public String getOriginal_pic() {
        return mOriginal_pic;
    }

    public void setOriginal_pic(String original_pic) {
        mOriginal_pic = original_pic;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public Status getRetweeted_status() {
        return mRetweeted_status;
    }

    public void setRetweeted_status(Status retweeted_status) {
        mRetweeted_status = retweeted_status;
    }

    public Count getCount() {
        return mCount;
    }

    public void setCount(Count count) {
        mCount = count;
    }

    @Override
    public String toString() {
        // Prints the nested retweet through its own toString; the count and the picture URLs are
        // left out.
        return "Status{id=" + mId + ",text=" + mText + ",user=" + mUser + ",retweeted=" + mRetweeted_status + "}";
    }
}
