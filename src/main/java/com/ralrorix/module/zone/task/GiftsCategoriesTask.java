/*
 * Requests gift categories with a GET that always has the client id and token and adds count and
 * page only when they are set; the body is stored and logged.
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

/**
 * 获取礼物分类列表
 */
public class GiftsCategoriesTask extends BaseTask {
	/**
	 * API
	 */
	private static final String API = "gifts/categories.json";

	/**
	 * log 标志
	 */
	private static final String TAG = GiftsCategoriesTask.class.getSimpleName();

	/**
	 * 数量
	 */
	private String count;

	/**
	 * 页码
	 */
	private String page;

	/**
	 * Registers the categories endpoint, task id and log tag.
	 */
	public GiftsCategoriesTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_GIFTS_CATEGORIES);
		setTaskDesc(TAG);
	}

	/**
	 * 数量
	 * 
	 * @param count
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * 页码
	 *
	 * @param page
	 */
	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public void doWork() {

		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("client_id", AppConfig.CLIENT_ID);
		getParams.put("oauth_token", mToken);
		// ToolUtil.isEmpty decides whether count and page are sent, so paging is optional and both
		// can be omitted together.
		if (!ToolUtil.isEmpty(count)) {
			getParams.put("count", count);
		}
		if (!ToolUtil.isEmpty(page)) {
			getParams.put("page", page);
		}
		InputStream inputStream = super.executeHttpGetRequest(getParams);
		if (null == inputStream) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			// Decoding uses the platform default charset; the stored string is the raw body with
			// no parsing here.
			InputStreamReader responseReader = new InputStreamReader(inputStream);
			String strResponse = readFromInputStream(responseReader);
			setResponseString(strResponse);
			LogUtil.log(TAG, strResponse);
		}
	}
}
