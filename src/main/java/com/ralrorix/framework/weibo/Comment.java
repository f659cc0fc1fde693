/*
 * Built from one comment object of an API reply. Missing keys leave 0 or an empty string, and a
 * missing user leaves an empty User. A creation date that does not parse makes the constructor
 * throw WeiboException through Status.parseDate.
 */
package com.ralrorix.framework.weibo;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * A comment on a Sina Weibo status.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mId;
    private String mText;
    private Date mCreatedAt;
    private User mUser;

    Comment(JSONObject json) throws WeiboException {
        mId = json.optLong("id");
        mText = json.optString("text");
        mCreatedAt = Status.parseDate(json.optString("created_at"));
        JSONObject user = json.optJSONObject("user");
        mUser = user == null ? new User() : new User(user);
    }

    public long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public User getUser() {
        return mUser;
    }
}
