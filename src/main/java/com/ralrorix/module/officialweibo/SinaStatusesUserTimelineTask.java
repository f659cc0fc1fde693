/*
 * A background task that fetches one page of a user's statuses and then, in a second request, the
 * repost and comment counts for those statuses, keyed by status id. The caller sets the user id
 * and Paging, runs the task, and then reads getUserTimeline and getUserTimelineCounts. Both
 * requests share the Weibo client held by OAuthConstant, which is given the current token pair
 * first.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.weibo.Count;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

import java.util.HashMap;
import java.util.List;

public class SinaStatusesUserTimelineTask extends BaseTask{
	
	private static final String TAG = SinaStatusesUserTimelineTask.class.getSimpleName();
	
	private String userId;
	
	private List<Status> userTimeline;
	
	/**
	 * Created in the constructor, so it is never null even when a request fails. An id missing
	 * from it means no count came back for that status.
	 */
	private HashMap<Long, Count> userTimelineCounts;
	
	private Paging paging;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setPaging(Paging paging) {
		this.paging = paging;
	}
	
	public List<Status> getUserTimeline() {
		return userTimeline;
	}
	
	public HashMap<Long, Count> getUserTimelineCounts() {
		return userTimelineCounts;
	}
	
	public SinaStatusesUserTimelineTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_USER_TIMELINE);
		setTaskDesc(TAG);
		userTimelineCounts = new HashMap<Long, Count>();
	}
	
	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
					OAuthConstant.getInstance().getTokenSecret());
			// If this call throws, userTimeline stays null. If only getCounts throws, the timeline
			// is kept and the counts map stays empty.
			userTimeline = weibo.getUserTimeline(userId, paging);
			// Ids are joined with a trailing comma, so statuses 101 and 102 give "101,102,", and
			// all their counts come back from one getCounts call.
			StringBuffer ids = new StringBuffer();
			if(!userTimeline.isEmpty()) {
				for(Status status : userTimeline) {
					ids.append(status.getId() + ",");
				}
				List<Count> counts = weibo.getCounts(ids.toString());
				for (Count count : counts) {
					userTimelineCounts.put(count.getId(), count);
				}
			}
		} catch (WeiboException ex) {
			ex.printStackTrace();
		}
	}

}
