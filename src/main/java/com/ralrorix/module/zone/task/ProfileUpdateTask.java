/*
 * Updates the user profile by POSTing to users/update.json. Only the profile fields that hold
 * non-empty values are sent, so one call can change a single attribute. The fields are public and
 * also have setters, and either way they must hold their values before doWork reads them.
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

public class ProfileUpdateTask extends BaseTask {
	private static final String TAG = ProfileUpdateTask.class.getSimpleName();

	private static final String API = "users/update.json";

	/**
	 * Public, so it can be assigned directly as well as through setName. The same is true of
	 * gender, birthday and introduction.
	 */
	public String name;

	public String gender;

	public String birthday;

	public String introduction;

	public ProfileUpdateTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_PROFILE_UPDATE);
		setTaskDesc(TAG);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("client_id", AppConfig.CLIENT_ID);

		parameters.put("oauth_token", mToken);

		// Each field is added only when non-empty, which gives a partial update. For example, if
		// only setGender was called, the form holds client_id, oauth_token and gender, and nothing
		// else.
		if (!ToolUtil.isEmpty(name)) {
			parameters.put("name", name);
		}
		if (!ToolUtil.isEmpty(gender)) {
			parameters.put("gender", gender);
		}
		if (!ToolUtil.isEmpty(birthday)) {
			parameters.put("birthday", birthday);
		}
		if (!ToolUtil.isEmpty(introduction)) {
			parameters.put("introduction", introduction);
		}

		// POST, because this call changes server state.
		InputStream inputStream = executeHttpPostRequest(parameters);

		// On a null stream only a log line records the failure, and no response string is set.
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
