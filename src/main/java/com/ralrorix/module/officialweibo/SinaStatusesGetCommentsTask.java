/*
 * A background task that loads one page of comments for the status whose id is given through
 * setId, using the Paging given through setPaging. It keeps the result for getCommentList. Both
 * setters must be called before the task runs, because doWork reads the fields as they stand.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.weibo.Comment;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

import java.util.List;

public class SinaStatusesGetCommentsTask extends BaseTask {
	
	private static final String TAG = SinaStatusesCommentTask.class.getSimpleName();
	
	private String id;
	private Paging paging;
	private List<Comment> commentList;
	
	public SinaStatusesGetCommentsTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_GET_COMMENTS);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
				OAuthConstant.getInstance().getTokenSecret());
			// On a WeiboException, commentList keeps its previous value, which is null for a fresh
			// task, so callers must check for null.
			commentList = weibo.getComments(id, paging);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}
}
