/*
 * Posts the target user id, client id and token to friendships/destroy.json and stores the reply
 * as the response string, in the same shape as the create request.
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
 * 取消关注用户
 */
public class FriendshipsDestroyTask extends BaseTask {
	/**
	 * API
	 */
	private static final String API = "friendships/destroy.json";
	/**
	 * log 标志
	 */
	private static final String TAG = FriendshipsDestroyTask.class.getSimpleName();

	/**
	 * Read only in doWork; it must be set first, otherwise user_id is sent as a null map value.
	 */
	private String userId;

	/**
	 * Ties the task to the destroy endpoint, its task id and tag.
	 */
	public FriendshipsDestroyTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_FRIENDSHIPS_DESTROY);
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
		if (null == inputStream) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			// Reached only when the request produced a stream; the decoded body is stored and
			// logged.
			InputStreamReader responseReader = new InputStreamReader(inputStream);

			String strResponse = readFromInputStream(responseReader);
			setResponseString(strResponse);
			LogUtil.log(TAG, strResponse);
		}
	}
}
