/*
 * Sends one text message to a receiver by posting to messages/send_text.json. setReceiverId and
 * setText must be called before doWork, which puts both into the request with the client id and
 * token and stores the server's reply as the response string.
 */
package com.ralrorix.module.chatting;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MessagesSendTextTask extends BaseTask {
	private static final String TAG = MessagesSendTextTask.class.getSimpleName();
	private static final String API = "messages/send_text.json";

	public MessagesSendTextTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_MESSAGES_SEND_TEXT);
		setTaskDesc(TAG);
	}
	private String receiverId;
	private String text;

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", AppConfig.CLIENT_ID);
		params.put("oauth_token", mToken);
		// Unlike the destroy task, these two values are always added, even when null or empty.
		params.put("receiver_id", receiverId);
		params.put("text", text);
		// A null stream is only logged, leaving the response string unset.
		InputStream inputStream = executeHttpPostRequest(params);
		if (inputStream == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String response = readFromInputStream(new InputStreamReader(inputStream));
			setResponseString(response);
			LogUtil.log(TAG, response);
		}
	}
}
