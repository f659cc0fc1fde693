package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.weibo.Comment;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

public class SinaStatusesCommentTask extends BaseTask {

	private static final String TAG = SinaStatusesCommentTask.class.getSimpleName();

	private String commentText;
	private String id;
	private String cid;
	private Comment comment;

	/**
	 * Task id 40 is the value an onTaskFinished handler switches on to recognise this task.
	 */
	public SinaStatusesCommentTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_COMMENT);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
				OAuthConstant.getInstance().getTokenSecret());
			// Without a cid this comments on the status id; with one it answers that comment.
			comment = weibo.updateComment(commentText, id, cid);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * The new comment; null when it failed.
	 */
	public Comment getComment() {
		return comment;
	}
}
