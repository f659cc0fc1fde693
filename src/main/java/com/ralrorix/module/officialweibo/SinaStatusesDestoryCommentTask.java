/*
 * A background task that deletes one comment by its id through the shared Weibo client, after
 * giving the client the current token and secret. It returns nothing to the caller.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

public class SinaStatusesDestoryCommentTask extends BaseTask{
	
	private static final String TAG = SinaStatusesDestoryCommentTask.class.getSimpleName();
	
	/**
	 * Stays 0 if setCommentId is not called before the task runs.
	 */
	private long commentId;
	
	/**
	 * @param commentId the commentId to set
	 */
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public SinaStatusesDestoryCommentTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_DESTROY_COMMENT);
		setTaskDesc(TAG);
	}
	
	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
				OAuthConstant.getInstance().getTokenSecret());
			// A WeiboException here is only printed, so nothing on the task records whether the
			// delete succeeded.
			weibo.destroyComment(commentId);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
}
