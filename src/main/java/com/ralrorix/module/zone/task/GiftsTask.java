/*
 * Fetches a page of gifts with a GET request to gifts.json and keeps the raw reply text through
 * setResponseString. Callers set the optional category, page size and page number before doWork,
 * because doWork reads these fields once while it builds the query. The client id and the
 * inherited token are sent on every call.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class GiftsTask extends BaseTask {
	private static final String TAG = GiftsTask.class.getSimpleName();

	private static final String API = "gifts.json";

	/**
	 * The value is sent as category_id only when it is non-empty. count and page below follow the
	 * same rule.
	 */
	private String categoryId;

	private String count;

	private String page;

	public GiftsTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_GIFTS);
		setTaskDesc(TAG);
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPage(String page) {
		this.page = page;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// Each optional value is added only when ToolUtil.isEmpty reports it as non-empty, so a
		// null or "" argument drops the key from the query instead of sending a blank value.
		if (!ToolUtil.isEmpty(categoryId)) {
			parameters.put("category_id", categoryId);
		}

		if (!ToolUtil.isEmpty(count)) {
			parameters.put("count", count);
		}

		if (!ToolUtil.isEmpty(page)) {
			parameters.put("page", page);
		}

		InputStream inputStream = executeHttpGetRequest(parameters);
		
		// On a null stream the task only logs. The response string is not set, so readers see
		// whatever it held before.
		if (inputStream == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String result = readFromInputStream(new InputStreamReader(
					inputStream));

			setResponseString(result);
			LogUtil.log(TAG, result);
		}
	}

}
