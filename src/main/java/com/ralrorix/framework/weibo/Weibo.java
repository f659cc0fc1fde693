package com.ralrorix.framework.weibo;

import com.ralrorix.framework.weibo.http.HttpClient;
import com.ralrorix.framework.weibo.http.ImageItem;
import com.ralrorix.framework.weibo.http.PostParameter;
import com.ralrorix.framework.weibo.http.RequestToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Client of the Sina Weibo API. The sign-in takes a request token, authorizes it with account and
 * password and trades it for an access token; every later call sends the token given to setToken
 * as its oauth_token parameter.
 */
public class Weibo {

    private String mToken;
    /** The request token of the sign-in in progress, sent with the authorize step. */
    private RequestToken mRequestToken;

    public Weibo() {
    }

    /**
     * The secret signs nothing here: the server knows a signed-in client by its token alone.
     */
    public void setToken(String token, String tokenSecret) {
        mToken = token;
    }

    public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
        mRequestToken = new RequestToken(HttpClient.toObject(HttpClient.request("POST", "oauth/request_token",
                new PostParameter[] { new PostParameter("oauth_callback", callbackUrl) }, null)));
        return mRequestToken;
    }

    /**
     * Authorizes the request token with the account and password among the parameters; returns
     * the reply, a JSON object holding oauth_verifier.
     */
    public String getOAuthAuthorizeToken(PostParameter[] params) throws WeiboException {
        List<PostParameter> all = new ArrayList<PostParameter>(Arrays.asList(params));
        all.add(new PostParameter("oauth_token", mRequestToken == null ? null : mRequestToken.getToken()));
        return HttpClient.request("POST", "oauth/authorize", all.toArray(new PostParameter[all.size()]), null);
    }

    public User verifyCredentials() throws WeiboException {
        return new User(HttpClient.toObject(get("account/verify_credentials.json", null)));
    }

    public List<Status> getUserTimeline(String userId, Paging paging) throws WeiboException {
        return statuses(get("statuses/user_timeline.json", paging, "id", userId));
    }

    /**
     * @param ids status ids joined with commas
     */
    public List<Count> getCounts(String ids) throws WeiboException {
        JSONArray array = HttpClient.toArray(get("statuses/counts.json", null, "ids", ids));
        List<Count> counts = new ArrayList<Count>();
        for (int i = 0; i < array.length(); i++) {
            counts.add(new Count(array.optJSONObject(i)));
        }
        return counts;
    }

    public Status updateStatus(String status) throws WeiboException {
        return new Status(HttpClient.toObject(post("statuses/update.json", "status", status)));
    }

    /**
     * Posts a status that reposts the status inReplyToStatusId.
     */
    public Status updateStatus(String status, long inReplyToStatusId) throws WeiboException {
        return new Status(HttpClient.toObject(post("statuses/update.json", "status", status,
                "in_reply_to_status_id", String.valueOf(inReplyToStatusId))));
    }

    public Status uploadStatus(String status, ImageItem item) throws WeiboException {
        return new Status(HttpClient.toObject(HttpClient.request("POST", "statuses/upload.json",
                params(null, "status", status), item)));
    }

    public List<Status> getreposttimeline(String id, Paging paging) throws WeiboException {
        return statuses(get("statuses/repost_timeline.json", paging, "id", id));
    }

    public List<Comment> getComments(String id, Paging paging) throws WeiboException {
        JSONArray array = HttpClient.toArray(get("statuses/comments.json", paging, "id", id));
        List<Comment> comments = new ArrayList<Comment>();
        for (int i = 0; i < array.length(); i++) {
            comments.add(new Comment(array.optJSONObject(i)));
        }
        return comments;
    }

    /**
     * Comments on the status id; with a comment id cid, the comment answers that comment.
     */
    public Comment updateComment(String comment, String id, String cid) throws WeiboException {
        return new Comment(HttpClient.toObject(post("statuses/comment.json", "comment", comment, "id", id,
                "cid", cid)));
    }

    public Comment destroyComment(long commentId) throws WeiboException {
        return new Comment(HttpClient.toObject(post("statuses/comment_destroy.json", "id",
                String.valueOf(commentId))));
    }

    private String get(String path, Paging paging, String... nameValues) throws WeiboException {
        return HttpClient.request("GET", path, params(paging, nameValues), null);
    }

    private String post(String path, String... nameValues) throws WeiboException {
        return HttpClient.request("POST", path, params(null, nameValues), null);
    }

    /**
     * The token, the paging values that are set and the given names and values.
     */
    private PostParameter[] params(Paging paging, String... nameValues) {
        List<PostParameter> params = new ArrayList<PostParameter>();
        params.add(new PostParameter("oauth_token", mToken));
        if (paging != null) {
            params.add(new PostParameter("page", paging.mPage > 0 ? String.valueOf(paging.mPage) : null));
            params.add(new PostParameter("count", paging.mCount > 0 ? String.valueOf(paging.mCount) : null));
            params.add(new PostParameter("max_id", paging.mMaxId > 0 ? String.valueOf(paging.mMaxId) : null));
        }
        for (int i = 0; i < nameValues.length; i += 2) {
            params.add(new PostParameter(nameValues[i], nameValues[i + 1]));
        }
        return params.toArray(new PostParameter[params.size()]);
    }

    private static List<Status> statuses(String reply) throws WeiboException {
        JSONArray array = HttpClient.toArray(reply);
        List<Status> statuses = new ArrayList<Status>();
        for (int i = 0; i < array.length(); i++) {
            statuses.add(new Status(array.optJSONObject(i)));
        }
        return statuses;
    }
}
