/*
 * Posts a text status through the Weibo object held by the OAuthConstant singleton, not through
 * the base class HTTP helpers. The token and secret are applied before each send.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

/**
 * 新浪微博，发送新微博。
 */
public class SinaStatusesUpdateTask extends BaseTask {
	private static final String TAG = SinaStatusesUpdateTask.class
			.getSimpleName();

	/**
	 * Filled only by a successful updateStatus call. It stays null until then, and it is not
	 * cleared by a failed run.
	 */
	private Status status;

	/**
	 * Chooses which updateStatus overload is used.
	 */
	private String inReplyToStatusId;

	private String statusText;

	public SinaStatusesUpdateTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_UPDATE);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			// The token and secret are read from OAuthConstant on every run, so the shared Weibo
			// object uses the credentials held at send time.
			weibo.setToken(OAuthConstant.getInstance().getToken(),
					OAuthConstant.getInstance().getTokenSecret());

			// An empty or null reply id sends a plain status. Otherwise the id is parsed to a
			// long: "12345" becomes 12345L, which is passed as the reply target.
			if (TextUtils.isEmpty(inReplyToStatusId)) {
				status = weibo.updateStatus(this.statusText);
			} else {
				status = weibo.updateStatus(this.statusText, Long
						.parseLong(inReplyToStatusId));
			}
		} catch (WeiboException weiboException) {
			// Only WeiboException is caught here. After it, status keeps its prior value.
			LogUtil.log(TAG, weiboException.getMessage());
			weiboException.printStackTrace();
		}
	}

	public void setInReplyToStatusId(String inReplyToStatusId) {
		this.inReplyToStatusId = inReplyToStatusId;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public Status getStatus() {
		return status;
	}

}
