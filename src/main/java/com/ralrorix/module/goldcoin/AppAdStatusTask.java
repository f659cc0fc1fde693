/*
 * Asks the server, with a GET carrying the client id and the current token, whether the
 * app-download offer is switched on, and keeps the raw reply as the task's response string. The
 * activity's handler for TASK_APP_AD_STATUS reads its ad_opened field to decide whether to show
 * the download button.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class AppAdStatusTask extends BaseTask {

	private static final String TAG = AppAdStatusTask.class.getSimpleName();
	
	private static final String API = "app_ads/app_ad_status.json";
	
	public AppAdStatusTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_APP_AD_STATUS);
		setTaskDesc(TAG);
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("client_id", AppConfig.CLIENT_ID);
		param.put("oauth_token", mToken);
		
		InputStream is = executeHttpGetRequest(param);

		// On a null stream nothing is stored, and only the log records it.
		if (is == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String response = readFromInputStream(new InputStreamReader(is));
			setResponseString(response);
			LogUtil.log(TAG, response);
		}
	}
}
