/*
 * Asks the server to delete messages by posting to messages/destroy.json. Callers set a message
 * id, a conversation partner id, or both before the task runs. doWork sends each one only when it
 * is non-empty, alongside the client id and token, and keeps the raw response text via
 * setResponseString for whoever handles the finished task.
 */
package com.ralrorix.module.chatting;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MessagesDestroyTask extends BaseTask {
	private static final String TAG = MessagesDestroyTask.class.getSimpleName();
	private static final String API = "messages/destroy.json";
	private String id;
	private String withUserId;

	public MessagesDestroyTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_MESSAGES_DESTROY);
		setTaskDesc(TAG);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWithUserId(String withUserId) {
		this.withUserId = withUserId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", AppConfig.CLIENT_ID);
		params.put("oauth_token", mToken);
		if(!TextUtils.isEmpty(id)){
			params.put("id", id);
		}
		if(!TextUtils.isEmpty(withUserId)){
			params.put("with_user_id", withUserId);
		}
		// When no stream comes back, the failure is only logged and no response string is set.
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
