/*
 * Fetches a user's status timeline with a GET to statuses/user_timeline.json. The user id, page
 * size and page number are optional, and the raw reply text is kept through setResponseString. All
 * three fields must be set before doWork, which reads them once into the query.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class StatusesUserTimelineTask extends BaseTask {
	private static final String TAG = StatusesUserTimelineTask.class
			.getSimpleName();

	private static final String API = "statuses/user_timeline.json";

	/**
	 * Sent as user_id only when non-empty. When it is left unset, the query has no user filter.
	 */
	private String userId;

	/**
	 * Passed through as a string and never parsed here, so the server receives it exactly as set.
	 */
	private String count;

	private String page;

	public StatusesUserTimelineTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_STATUSES_USER_TIMELINE);
		setTaskDesc(TAG);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPage(String page) {
		this.page = page;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// ToolUtil.isEmpty gates each optional key. For example, setUserId("7") with count and
		// page unset yields client_id, oauth_token and user_id.
		if (!ToolUtil.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}

		if (!ToolUtil.isEmpty(count)) {
			parameters.put("count", count);
		}

		if (!ToolUtil.isEmpty(page)) {
			parameters.put("page", page);
		}

		// GET, because the call only reads data.
		InputStream inputStream = executeHttpGetRequest(parameters);
		
		// A null stream is only logged, and the response string keeps any earlier value.
		if (inputStream == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String result = readFromInputStream(new InputStreamReader(
					inputStream));

			setResponseString(result);
			LogUtil.log(TAG, result);
		}
	}

}
