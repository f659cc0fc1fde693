/*
 * Fetches one photo with a GET to photos/show.json, passing its id, client id and token. The raw
 * reply text is kept through setResponseString. setPhotoId must be called before doWork.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PhotosShowTask extends BaseTask {

	private static final String TAG = PhotosShowTask.class.getSimpleName();

	private static final String API = "photos/show.json";

	/**
	 * Sent as "id". This matches the key PhotosDestoryTask uses for the same value.
	 */
	private String photoId;

	public PhotosShowTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_PHOTOS_SHOW);
		setTaskDesc(TAG);
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// The id is put with no emptiness check.
		parameters.put("id", photoId);

		// GET here, where PhotosDestoryTask sends the same three keys by POST.
		InputStream inputStream = executeHttpGetRequest(parameters);
		
		// A null stream leaves the response string unset, with only a log line.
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
