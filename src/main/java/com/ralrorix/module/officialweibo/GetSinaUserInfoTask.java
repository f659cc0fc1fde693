package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

public class GetSinaUserInfoTask extends BaseTask {

	private static final String TAG = GetSinaUserInfoTask.class.getSimpleName();

	/**
	 * Task id 57 is the value an onTaskFinished handler switches on to recognise this task.
	 */
	public GetSinaUserInfoTask() {
		setTaskId(TaskID.TASK_SINA_GET_USERINFO);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
				OAuthConstant.getInstance().getTokenSecret());
			// The response string is the signed-in user's uid as decimal text; it stays null on
			// failure.
			setResponseString(String.valueOf(weibo.verifyCredentials().getId()));
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
}
