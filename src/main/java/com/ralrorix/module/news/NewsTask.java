/*
 * Builds the GET parameters for the news list request and stores the raw response text on the task
 * so its listener can read it. The optional paging values are sent only when they are non-empty.
 * VideoActivity sets none of them, so its request carries only client_id and the token.
 */
package com.ralrorix.module.news;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class NewsTask extends BaseTask {

	private static final String API = "news.json";
	
	private static final String TAG = NewsTask.class.getSimpleName();
	
	private String sinceId;
	private String maxId;
	private String count;
	private String page;
	
	public NewsTask() {
		setCommand(API);
		// Task id 62 is the value VideoActivity.onTaskFinished matches on to handle this result.
		setTaskId(TaskID.TASK_NEWS_TASK);
		setTaskDesc(TAG);
	}
	
	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPage(String page) {
		this.page = page;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", AppConfig.CLIENT_ID);
		params.put("oauth_token", mToken);
		if (!ToolUtil.isEmpty(sinceId)) {
			params.put("since_id", sinceId);
		}
		if (!ToolUtil.isEmpty(maxId)) {
			params.put("max_id", maxId);
		}
		if (!ToolUtil.isEmpty(count)) {
			params.put("count", count);
		}
		if (!ToolUtil.isEmpty(page)) {
			params.put("page", page);
		}
		// On a null stream only a log line is written and no response string is set.
		InputStream inputStream = executeHttpGetRequest(params);
		if (inputStream == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String responseString = readFromInputStream(new InputStreamReader(
					inputStream));
			setResponseString(responseString);
			LogUtil.log(TAG, responseString);
		}
	}

}
