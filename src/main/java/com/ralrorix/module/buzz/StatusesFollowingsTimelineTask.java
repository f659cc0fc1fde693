/*
 * Fetches one page of the followings timeline with a GET to "statuses/followings_timeline.json",
 * sending the client id and token, plus count and page only when they were set. The body is read
 * into a string and stored as the task's response. A null stream is only logged.
 */
package com.ralrorix.module.buzz;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class StatusesFollowingsTimelineTask extends BaseTask {

	private static final String TAG = StatusesFollowingsTimelineTask.class
			.getSimpleName();

	/**
	 * Passed to setCommand in the constructor as the request path.
	 */
	private static final String API = "statuses/followings_timeline.json";

	public String count;

	public String page;

	public void setCount(String count) {

		this.count = count;
	}

	public void setPage(String page) {

		this.page = page;
	}

	public StatusesFollowingsTimelineTask() {

		setCommand(API);

		setTaskId(TaskID.TASK_STATUSES_FOLLOWINGS_TIMELINE);

		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("client_id", AppConfig.CLIENT_ID);
		hashMap.put("oauth_token", mToken);
		// Null or empty values are left out of the query, not sent blank.
		if (!TextUtils.isEmpty(count)) {
			hashMap.put("count", count);
		}
		if (!TextUtils.isEmpty(page)) {
			hashMap.put("page", page);
		}

		InputStream inputStream = executeHttpGetRequest(hashMap);
		// When no stream comes back, no response string is set.
		if (inputStream == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			String result = readFromInputStream(inputStreamReader);
			setResponseString(result);
			LogUtil.log(TAG, result);
		}
	}
}
