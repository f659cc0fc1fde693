/*
 * Posts a text-only status to statuses/update.json with the client id and token, and keeps the raw
 * reply. setText must run before doWork.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class StatusesUpdateTask extends BaseTask {

	private static final String TAG = StatusesUpdateTask.class.getSimpleName();

	private static final String API = "statuses/update.json";

	private String text;

	public StatusesUpdateTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_STATUSES_UPDATE);
		setTaskDesc(TAG);
	}

	public void setText(String text) {
		this.text = text;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// The text is put with no emptiness check.
		parameters.put("text", this.text);

		// This sends a form map. StatusesUploadTask sends a multipart body because it also carries
		// a file.
		InputStream inputStream = executeHttpPostRequest(parameters);
		
		// A null stream leaves the response string unset.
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
