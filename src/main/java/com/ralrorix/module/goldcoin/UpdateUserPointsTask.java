/*
 * Reports earned points to the server by POST with the client id, token and a type, plus a points
 * value when one is given, and keeps the raw reply as the response string. The activity creates
 * one per offer-wall order with type "7" and reads the new total from the reply's points field.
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

public class UpdateUserPointsTask extends BaseTask {

	private static final String TAG = UpdateUserPointsTask.class.getSimpleName();
	
	private static final String API = "app_ads/update_user_points.json";
	
	/**
	 * Put into the parameters on every request, so it should be set before the task runs.
	 */
	private String type;
	
	private String points;
	
	public void setType(String type) {
		this.type = type;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public UpdateUserPointsTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_UPDATE_USER_POINTS);
		setTaskDesc(TAG);
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("client_id", AppConfig.CLIENT_ID);
		param.put("oauth_token", mToken);
		param.put("type", type);
		
		// Points are optional: a null or empty value leaves the parameter out.
		if(!ToolUtil.isEmpty(points)) {
			param.put("points", points);
		}
		
		InputStream is = executeHttpPostRequest(param);

		if (is == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String response = readFromInputStream(new InputStreamReader(is));
			setResponseString(response);
			LogUtil.log(TAG, response);
		}
	}

}
