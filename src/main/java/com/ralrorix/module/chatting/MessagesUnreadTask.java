/*
 * Fetches unread messages with a GET to messages/unread.json and stores the reply as the response
 * string. The since_id filter lives in a static field, so one setSince_id call applies to every
 * instance until it is changed again.
 */
package com.ralrorix.module.chatting;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MessagesUnreadTask extends BaseTask {
	private static final String TAG = MessagesUnreadTask.class.getSimpleName();
	private static final String API = "messages/unread.json";
	private static String mSince_id;

	public static void setSince_id(String since_id) {
		mSince_id = since_id;
	}

	public MessagesUnreadTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_MESSAGES_UNREAD);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", AppConfig.CLIENT_ID);
		params.put("oauth_token", mToken);
		// The value is sent only when non-null and not blank after trimming; " 7 " passes the
		// check and is sent untrimmed as " 7 ".
		if (mSince_id != null && !"".equals(mSince_id.trim())) {
			params.put("since_id", mSince_id);
		}
		InputStream inputStream = executeHttpGetRequest(params);
		if (inputStream == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String immessage = readFromInputStream(new InputStreamReader(inputStream));
			setResponseString(immessage);
			LogUtil.log(TAG, immessage);
		}
	}
}
