/*
 * Asks the server by GET whether the user may share to Weibo now, sending the client id, token and
 * an OS type, and keeps the raw reply as the response string. The activity reads can_share,
 * download_url and add_points from the reply to build the share dialog, or shows a prompt when
 * sharing is refused.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class WeiboVerifyShareTask extends BaseTask {
	
	private static final String TAG = WeiboVerifyShareTask.class.getSimpleName();
	
	private static final String API = "weibo/verify_share.json";
	
	private String osType;
	
	public WeiboVerifyShareTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_WEIBO_VERIFY_SHARE);
		setTaskDesc(TAG);
	}
	
	public void setOsType(String osType) {
		this.osType = osType;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("client_id", AppConfig.CLIENT_ID);
		param.put("oauth_token", mToken);
		param.put("os_type", osType);
		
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
