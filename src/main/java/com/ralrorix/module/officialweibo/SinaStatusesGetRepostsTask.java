/*
 * A background task that loads one page of reposts of a status through getreposttimeline. The id
 * and Paging must be supplied beforehand through setId and setPaging, and the resulting statuses
 * are held for getRepostList.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

import java.util.List;

public class SinaStatusesGetRepostsTask extends BaseTask {
	
	private static final String TAG = SinaStatusesCommentTask.class.getSimpleName();
	
	private String id;
	private Paging paging;
	private List<Status> repostList;
	
	public SinaStatusesGetRepostsTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_GET_REPOSTS);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
				OAuthConstant.getInstance().getTokenSecret());
			// If the call throws, repostList stays null on a fresh task, so a reader must check
			// for null before using the list.
			repostList = weibo.getreposttimeline(id, paging);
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

	public List<Status> getRepostList() {
		return repostList;
	}

}
