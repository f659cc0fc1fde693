/*
 * Sends the target user id, with the client id and token, as a POST to friendships/create.json,
 * then stores and logs the response body.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 关注其它用户
 */
public class FriendshipsCreateTask extends BaseTask {
	/**
	 * API
	 */
	private static final String API = "friendships/create.json";
	/**
	 * log 标志
	 */
	private static final String TAG = FriendshipsCreateTask.class.getSimpleName();

	/**
	 * Set through setUserId before doWork; if never set, user_id is put with a null value.
	 */
	private String userId;

	/**
	 * Registers the endpoint, task id and log tag with the base task.
	 */
	public FriendshipsCreateTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_FRIENDSHIPS_CREATE);
		setTaskDesc(TAG);
	}

	/**
	 * 用户编号
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void doWork() {

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("client_id", AppConfig.CLIENT_ID);
		postParams.put("oauth_token", mToken);
		postParams.put("user_id", userId);
		InputStream inputStream = super.executeHttpPostRequest(postParams);
		// A null stream only produces a log line, and setResponseString is not called.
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
