/*
 * Requests one page of the accounts a user follows from the friendships/followings.json endpoint.
 * Callers set the optional count and page before the task runs. doWork then builds the query,
 * sends it as a GET through the base task, and stores the body as the task's response string.
 */
package com.ralrorix.module.fans;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class FriendshipsFollowingsTask extends BaseTask {
    private static final String TAG = FriendshipsFollowingsTask.class
	    .getSimpleName();
    private static final String API = "friendships/followings.json";

    /**
     * Public so the finished task can be read back; the activity compares page against its current
     * page number.
     */
    public String count, page;

    public FriendshipsFollowingsTask() {
	setCommand(API);
	setTaskId(TaskID.TASK_FRIENDSHIPS_FOLLOWINGS);
	setTaskDesc(TAG);
    }

    public void setCount(String count) {
	this.count = count;
    }

    public void setPage(String page) {
	this.page = page;
    }

    @Override
    public void doWork() {
	String responseString;
	// client_id and oauth_token are always sent. count and page are added only when non-empty, so
	// a null or blank value leaves them out of the query.
	final HashMap<String, String> params = new HashMap<String, String>();
	params.put("client_id", AppConfig.CLIENT_ID);
	params.put("oauth_token", mToken);
	if (!TextUtils.isEmpty(count))
	    params.put("count", count);
	if (!TextUtils.isEmpty(page))
	    params.put("page", page);

	InputStream inputStream = executeHttpGetRequest(params);
	// When no stream comes back, the failure is only logged and no response string is set.
	if (inputStream == null)
	    LogUtil.log(TAG, "inputStream is null");
	else {
	    responseString = readFromInputStream(new InputStreamReader(
		    inputStream));
	    setResponseString(responseString);
	    LogUtil.log(TAG, responseString);
	}
    }

}
