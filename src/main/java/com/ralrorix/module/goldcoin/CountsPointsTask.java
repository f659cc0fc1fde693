/*
 * Fetches a point total by GET with the client id and token, optionally for a given user, and
 * keeps the raw reply as the response string. The activity creates it without a user id and shows
 * the reply's points field as the balance.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CountsPointsTask extends BaseTask {
	
	private static final String TAG = CountsPointsTask.class.getSimpleName();
	
	private static final String API = "counts/points.json";
	
	/**
	 * Optional: stays null unless setUserId is called before the task runs.
	 */
	private String userId;
	
	public CountsPointsTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_COUNTS_POINTS);
		setTaskDesc(TAG);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("client_id", AppConfig.CLIENT_ID);
		param.put("oauth_token", mToken);
		
		// user_id is sent only when set and non-empty, so a null or blank id leaves the parameter
		// out entirely.
		if(!ToolUtil.isEmpty(userId)) {
			param.put("user_id", userId);
		}
		
		InputStream is = executeHttpGetRequest(param);

		if (is == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String response = readFromInputStream(new InputStreamReader(is));
			setResponseString(response);
			LogUtil.log(TAG, response);
		}
	}
}
