/*
 * Posts a gift id and receiver id, with the client id and token, to gifts/send.json, then stores
 * and logs the response body.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 发送礼物
 */
public class GiftsSendTask extends BaseTask {
	/**
	 * API
	 */
	private static final String API = "gifts/send.json";


	/**
	 * log 标志
	 */
	private static final String TAG = GiftsSendTask.class.getSimpleName();

	/**
	 * 礼物编号
	 */
	private String id;

	/**
	 * 接受礼物的用户编号
	 */
	private String receiverId;

	/**
	 * Binds the send endpoint, task id and log tag to this task.
	 */
	public GiftsSendTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_GIFTS_SEND);
		setTaskDesc(TAG);
	}

	/**
	 * 礼物编号
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 礼物接受者
	 * 
	 * @param receiverId
	 */
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * POST. Gift id and receiver are sent without an
	 * empty-check.
	 */
	@Override
	public void doWork() {

		// Both setters must run before doWork, since an unset id or receiver is put into the map
		// as a null value.
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("client_id", AppConfig.CLIENT_ID);
		postParams.put("oauth_token", mToken);
		postParams.put("id", id);
		postParams.put("receiver_id", receiverId);
		InputStream inputStream = super.executeHttpPostRequest(postParams);
		// On a null stream only a log line is written; otherwise the body is stored before it is
		// logged.
		if (null == inputStream) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			InputStreamReader responseReader = new InputStreamReader(inputStream);
			String strResponse = readFromInputStream(responseReader);
			setResponseString(strResponse);
			LogUtil.log(TAG, strResponse);
		}
	}

}
