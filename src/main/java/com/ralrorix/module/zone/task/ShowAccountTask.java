/*
 * Fetches one account with a GET to users/show.json and keeps the raw reply text. The user id is
 * optional and is read once in doWork.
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

public class ShowAccountTask extends BaseTask {
	private static final String TAG = ShowAccountTask.class.getSimpleName();

	private static final String API = "users/show.json";

	/**
	 * Sent as user_id only when non-empty.
	 */
	private String userId;

	public ShowAccountTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_SHOW_ACCOUNT);
		setTaskDesc(TAG);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// When the id is empty, the query carries only client_id and oauth_token.
		if (!ToolUtil.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}

		InputStream inputStream = executeHttpGetRequest(parameters);

		// A null stream is logged and leaves the response string unset.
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
