/*
 * Reposts an item by POSTing text, type and source_id to statuses/repost.json, then stores the raw
 * reply text. All three setters should be called before doWork, because none of these keys is
 * checked or dropped.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class StatusesRepostTask extends BaseTask {

	private static final String TAG = StatusesRepostTask.class.getSimpleName();

	private static final String API = "statuses/repost.json";

	private String text;

	private String type;

	/**
	 * Keeps its underscore name, and its setter is setSource_id.
	 */
	private String source_id;

	public StatusesRepostTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_STATUSES_REPOST);
		setTaskDesc(TAG);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// text, type and source_id are put with no emptiness checks, unlike the optional keys in
		// the listing tasks.
		parameters.put("text", this.text);

		parameters.put("type", this.type);

		parameters.put("source_id", this.source_id);

		// POST, because a repost creates server state.
		InputStream inputStream = executeHttpPostRequest(parameters);

		// On a null stream only a log line is written, and no response string is set.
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
