/*
 * Fetches the gifts ranking with an HTTP GET on the "rankings/gifts.json" command, passing the
 * client id and the token as parameters, and keeps the body as the response string. The task id
 * set here routes the result in RankContentActivity's onTaskFinished.
 */
package com.ralrorix.module.rank;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RankingsGiftsTask extends BaseTask {
	private static final String TAG = RankingsGiftsTask.class
			.getSimpleName();
	private static final String API = "rankings/gifts.json";
	/**
	 * Constructor
	 */
	public RankingsGiftsTask() {
		super();
		setCommand(API);
		setTaskId(TaskID.TASK_RANKINGS_GIFTS);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", AppConfig.CLIENT_ID);
		params.put("oauth_token", mToken);
		InputStream inputStream = executeHttpGetRequest(params);
		// When no stream comes back, no response string is stored and only a log line records it.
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
