/*
 * Sends a wink by POSTing one receiver id to messages/send_wink.json and stores the raw reply
 * text. setReceiverId must run before doWork, which reads the field once when it builds the form.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MessagesSendWinkTask extends BaseTask {

	private static final String TAG = MessagesSendWinkTask.class
			.getSimpleName();

	private static final String API = "messages/send_wink.json";

	/**
	 * Holds the only caller-supplied value this task sends.
	 */
	private String receiverId;

	public MessagesSendWinkTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_MESSAGES_SEND_WINK);
		setTaskDesc(TAG);
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// Unlike the optional filters in the query tasks, receiver_id is put with no emptiness
		// check.
		parameters.put("receiver_id", receiverId);

		InputStream inputStream = executeHttpPostRequest(parameters);
		
		// A null stream is only logged, and no response string is set.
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
