/*
 * Fetches a page of followers with a GET carrying the client id, the token and optional count and
 * page values; the response body is stored and logged.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 我的粉丝
 */
public class FriendshipsFollowersTask extends BaseTask {
	/**
	 * API
	 */
	private static final String API = "friendships/followers.json";
	/**
	 * log 标志
	 */
	private static final String TAG = FriendshipsFollowersTask.class.getSimpleName();

	/**
	 * 数量
	 */
	public String count;

	/**
	 * 页码
	 */
	public String page;

	/**
	 * Registers the followers endpoint, task id and log tag.
	 */
	public FriendshipsFollowersTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_FRIENDSHIPS_FOLLOWERS);
		setTaskDesc(TAG);
	}

	/**
	 * The fields are public, so assigning them directly has the same effect as these setters.
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * 页码
	 * 
	 * @param page
	 */
	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public void doWork() {

		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("client_id", AppConfig.CLIENT_ID);
		getParams.put("oauth_token", mToken);
		// TextUtils.isEmpty is true for null or a zero-length string, so for example count "20" is
		// sent while "" or an unset count is left out.
		if (!TextUtils.isEmpty(count)) {
			getParams.put("count", count);
		}
		if (!TextUtils.isEmpty(page)) {
			getParams.put("page", page);
		}

		InputStream inputStream = super.executeHttpGetRequest(getParams);
		if (null == inputStream) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			InputStreamReader responseReader = new InputStreamReader(inputStream);

			String strResponse = readFromInputStream(responseReader);
			setResponseString(strResponse);

			LogUtil.log(TAG, strResponse);
		}
	}
}
