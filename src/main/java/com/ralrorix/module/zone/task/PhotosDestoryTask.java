/*
 * Deletes a photo by POSTing its id to photos/destroy.json and stores the raw reply text. It
 * builds the same form as PhotosShowTask, but sends it with POST instead of GET.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PhotosDestoryTask extends BaseTask {

	private static final String TAG = PhotosDestoryTask.class.getSimpleName();

	private static final String API = "photos/destroy.json";

	/**
	 * Sent under the key "id", not "photo_id".
	 */
	private String photoId;

	public PhotosDestoryTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_PHOTOS_DESTORY);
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

		// Added with no emptiness check, unlike the optional keys in the listing tasks.
		parameters.put("id", photoId);

		InputStream inputStream = executeHttpPostRequest(parameters);
		
		// On a null stream only a log line is written, and the response string stays unset.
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
