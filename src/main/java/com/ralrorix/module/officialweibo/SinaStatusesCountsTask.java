/*
 * A background task that fetches the counts for a set of status ids through the shared Weibo
 * client. It exposes them only as the string form of the returned list, which it sets as the
 * task's response string. setIds must be called before the task runs.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.weibo.Count;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

import java.util.List;

public class SinaStatusesCountsTask extends BaseTask{
	
	private static final String TAG = SinaStatusesCountsTask.class.getSimpleName();
	
	private String ids;
	
	public SinaStatusesCountsTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_COUNTS);
		setTaskDesc(TAG);
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	/* (non-Javadoc)
	 * @see com.ralrorix.framework.core.BaseTask#doWork()
	 */
	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			// The shared client gets the current token pair before each call. A WeiboException is
			// printed and leaves the response string unset.
			weibo.setToken(OAuthConstant.getInstance().getToken(),
				OAuthConstant.getInstance().getTokenSecret());
			List<Count> arrayCount = weibo.getCounts(ids);
			setResponseString(arrayCount.toString());
			LogUtil.log(TAG, arrayCount.toString());
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

}
