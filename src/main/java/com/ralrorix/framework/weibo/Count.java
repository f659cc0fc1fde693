/*
 * Holds the comment and repost counts for the status with that id, read from a JSON object in
 * which a missing key gives 0; the setters let a caller change the counts locally, and toString
 * prints all three values.
 */
package com.ralrorix.framework.weibo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The comment and repost counts of one status.
 */
public class Count implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mId;
    private long mComments;
    private long mRt;

    public Count() {
    }

    Count(JSONObject json) {
        mId = json.optLong("id");
        mComments = json.optLong("comments");
        mRt = json.optLong("rt");
    }

    public long getId() {
        return mId;
    }

    public long getComments() {
        return mComments;
    }

    public void setComments(long comments) {
        mComments = comments;
    }

    public long getRt() {
        return mRt;
    }

    public void setRt(long rt) {
        mRt = rt;
    }

    @Override
    public String toString() {
        return "Count{id=" + mId + ",comments=" + mComments + ",rt=" + mRt + "}";
    }
}
