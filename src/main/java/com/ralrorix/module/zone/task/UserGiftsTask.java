package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Fetches over GET the gifts a user has received, one entry per gift received, in the "gifts"
 * shape of GiftsTask; the user id is optional and omitted when empty (then the own gifts).
 */
public class UserGiftsTask extends BaseTask {
	private static final String TAG = UserGiftsTask.class.getSimpleName();

	private static final String API = "gifts/received.json";

	private String userId;

	public UserGiftsTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_USER_GIFTS);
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

		if (!ToolUtil.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}

		InputStream inputStream = executeHttpGetRequest(parameters);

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
