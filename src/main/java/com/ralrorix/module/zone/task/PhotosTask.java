/*
 * Lists photos with a GET to photos.json. It can filter by user and page with count and page, and
 * it stores the raw reply text. The optional fields must be set before doWork, which reads them
 * once into the query map.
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

public class PhotosTask extends BaseTask {

	private static final String TAG = PhotosTask.class.getSimpleName();

	private static final String API = "photos.json";

	/**
	 * Sent as user_id only when non-empty. When it is omitted, the query holds just client_id and
	 * oauth_token, plus any paging keys.
	 */
	private String userId;

	private String count;

	private String page;

	public PhotosTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_PHOTOS);
		setTaskDesc(TAG);
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

		// ToolUtil.isEmpty gates each optional key. For example, with only setPage("2") called,
		// the map ends with three keys: client_id, oauth_token and page.
		if (!ToolUtil.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}

		if (!ToolUtil.isEmpty(count)) {
			parameters.put("count", count);
		}

		if (!ToolUtil.isEmpty(page)) {
			parameters.put("page", page);
		}

		InputStream inputStream = executeHttpGetRequest(parameters);
		
		// A null stream is only logged, and the response string is left unset.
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
