/*
 * Fetches the points ranking with an HTTP GET on the "rankings/points.json" command, sending the
 * client id and the token as parameters, and stores the body as the response string. Its task id
 * is what RankContentActivity's onTaskFinished switches on.
 */
package com.ralrorix.module.rank;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RankingsPointsTask extends BaseTask {
	private static final String TAG = RankingsPointsTask.class
			.getSimpleName();
	private static final String API = "rankings/points.json";
	/**
	 * Constructor
	 */
	public RankingsPointsTask() {
		super();
		setCommand(API);
		setTaskId(TaskID.TASK_RANKINGS_POINTS);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", AppConfig.CLIENT_ID);
		params.put("oauth_token", mToken);
		InputStream inputStream = executeHttpGetRequest(params);
		// Without a stream no response string is set; the failure only shows in the log.
		if(inputStream == null){
			LogUtil.log(TAG, "inputStream is null");
		}else{
			String response = readFromInputStream(new InputStreamReader(
					inputStream));
			setResponseString(response);
			LogUtil.log(TAG, response);
		}
	}
}
