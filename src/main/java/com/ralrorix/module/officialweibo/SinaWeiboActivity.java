/*
 * Shows the configured user's Sina Weibo timeline in a pull-to-refresh list, taking it from rows
 * kept in the local database when there are any and otherwise from the network. Pulling to refresh
 * requests page 1 with 15 statuses, and scrolling near the end requests statuses older than the
 * last one shown. Each SinaStatusesUserTimelineTask comes back through onTaskFinished, which
 * passes its statuses and counts to updateStatusList. That method merges them into mStatusList and
 * mCountList, redraws the adapter and stores them on a background thread. The adapter binds each
 * row from those two collections, and onDestroy passes a cut-off status id to the store.
 */
package com.ralrorix.module.officialweibo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.framework.database.SinaWeiboBuzzManager;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.TimeUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.Count;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SinaWeiboActivity extends CommonBaseActivity implements
		OnItemClickListener, OnRefreshListener {
	
	private static final String TAG = SinaWeiboActivity.class.getSimpleName();

	/**
	 * Keys for the Intent extras that the show…Activity methods below put into the Intents they
	 * start.
	 */
	public static final String EXTRA_STATUS_ID = "extra_status_id";
	public static final String EXTRA_STATUS = "extra_status";
	public static final String EXTRA_COUNT = "extra_count";

	public static String REPOST_TEXT = "repostText";
	public static String REPOST_USER = "repostUser";
	public static String REPOST_HAS_RETWEET = "repostretweet";

	private String userId = AppConfig.USER_ID;
	/**
	 * True while a page-1 request is outstanding. The next successful result then replaces the
	 * list and the stored rows instead of being appended, and the flag goes back to false once the
	 * refresh header is closed.
	 */
	private boolean mIsRefresh = true;

	private List<Status> mStatusList;
	/**
	 * Maps each status id to its repost and comment counts, and getView looks up each row's count
	 * here.
	 */
	private HashMap<Long, Count> mCountList;
	private PullToRefreshListView weiboList;
	private BaseAdapter mListViewAdapter;

	/**
	 * The page number used by doSinaStatusesUserTimelineTask(). Only onRefresh sets it, and always
	 * to 1.
	 */
	private int mPage;
	/**
	 * The id last used as max id for a load-more request. getView compares against it so that one
	 * scroll position does not send the same request twice.
	 */
	private long mMaxId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		init();
	}

	private void init() {
		initTitlebar(getString(R.string.officialSinaWeibo));
		findViews();
		setListeners();
		mListViewAdapter = new ListViewAdapter();
		weiboList.setAdapter(mListViewAdapter);
		// When stored rows exist they are shown and no request is made until the user pulls to
		// refresh. Clearing mIsRefresh keeps the next load-more result from wiping those rows.
		if (isHaveLocalDB()) {
			mListViewAdapter.notifyDataSetChanged();
			weiboList.onRefreshComplete();
			mIsRefresh = false;
		} else {
			initStatusList();
		}
	}

	/**
	 * Also fills mStatusList and mCountList as a side effect, taking each status's count from its
	 * stored row, so init can show them directly.
	 */
	private boolean isHaveLocalDB() {

		mStatusList = DataManager.getInstance(this).getSinaWeiboBuzzManager()
				.getStatuses();
		mCountList = new HashMap<Long, Count>();
		int size = mStatusList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Status sta = mStatusList.get(i);
				mCountList.put(sta.getId(), sta.getCount());
			}
		}
		return (size == 0 ? false : true);
	}
	
	private void doSinaStatusesUserTimelineTask() {
		SinaStatusesUserTimelineTask task = new SinaStatusesUserTimelineTask();
		task.setUserId(userId);
		// Asks for page mPage with 15 statuses per page.
		task.setPaging(new Paging(mPage,15));
		runBaseTask(task, this);
	}
	
	/**
	 * 以指定微博 id 作为 maxId 进行分页查询.
	 *
	 * @param id 微博 id
	 */
	private void doSinaStatusesUserTimelineTask(long id) {
		SinaStatusesUserTimelineTask task = new SinaStatusesUserTimelineTask();
		task.setUserId(userId);
		Paging paging = new Paging();
		paging.setMaxId(id);
		task.setPaging(paging);
		runBaseTask(task, this);
	}

	private void initStatusList() {
		// Empty collections must exist before onRefresh runs, because updateStatusList clears and
		// appends to them and the adapter reads them.
		mStatusList = new ArrayList<Status>();
		mCountList = new HashMap<Long, Count>();
		onRefresh();
	}

	private void findViews() {
		weiboList = (PullToRefreshListView) findViewById(R.id.home_weiboList);

	}

	private void setListeners() {
		weiboList.setOnItemClickListener(this);
		weiboList.setOnRefreshListener(this);
	}

	/**
	 * 更新listView的数据
	 * @param statusList
	 * @param countList
	 */
	private void updateStatusList(List<Status> statusList,
			HashMap<Long, Count> countList) {

		// Appends rather than replaces, except that the first load after a refresh first clears
		// both collections and the stored rows, so that a refresh does not duplicate rows. A status
		// whose count did not come back is shown with zeros.
		for (Status status : statusList) {
			// This fills the task's own map in place, so the later putAll and addToLocalDB both
			// see an entry for every status.
			if (!countList.containsKey(status.getId())) {
				countList.put(status.getId(), new Count());
			}
		}
		if (mIsRefresh) {
			mMaxId = 0;
			mStatusList.clear();
			mCountList.clear();
			DataManager.getInstance(this).getSinaWeiboBuzzManager()
					.deleteForwardBuzz();
		}
		mStatusList.addAll(statusList);
		mCountList.putAll(countList);
		mListViewAdapter.notifyDataSetChanged();
		if (mIsRefresh) {
			weiboList.onRefreshComplete();
			mIsRefresh = false;
		}
		// Only the newly arrived statuses are stored, not the whole list, so each appended page
		// adds rows without rewriting the earlier ones.
		addToLocalDB(statusList, countList);
	}

	public void onRefresh() {
		mIsRefresh = true;
		mPage = 1;
		// The list and the stored rows stay until the fresh results arrive; updateStatusList
		// then replaces them, and a failed request leaves them as they were.
		doSinaStatusesUserTimelineTask();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the list view run one ahead of mStatusList indexes, so position 1 is
		// index 0.
		Status status = mStatusList.get(position - 1);
		Count count = mCountList.get(status.getId());
		showSinaWeiboItemActivity(status, count);
	}

	/**
	 * 跳转到微博评论界面.
	 *
	 * @param status the status
	 */
	private void showSinaWeiboCommentActivity(Status status) {
		Intent intent = new Intent();
		intent.setClass(this, SinaWeiboCommentActivity.class);
		intent.putExtra(EXTRA_STATUS_ID, status.getId());
		intent.putExtra(REPOST_USER, status.getUser().getScreenName());
		startActivity(intent);
	}

	/**
	 * 跳转到微博转发界面.
	 *
	 * @param status the status
	 */
	private void showSinaWeiboRepostActivity(Status status) {
		Intent repostIntent = new Intent();
		repostIntent.setClass(this, SinaWeiboRepostActivity.class);
		// The comment screen gets the status id as a long under EXTRA_STATUS_ID, while the repost
		// screen gets it as a String under the same key, so each receiving activity must read the
		// matching type.
		repostIntent.putExtra(EXTRA_STATUS_ID, status.getId() + "");
		repostIntent.putExtra(REPOST_TEXT, status.getText());
		repostIntent.putExtra(REPOST_USER, status.getUser().getScreenName());
		// Tells the repost screen whether the status being reposted is itself a repost.
		if (status.getRetweeted_status() != null) {
			repostIntent.putExtra(REPOST_HAS_RETWEET, true);
		} else {
			repostIntent.putExtra(REPOST_HAS_RETWEET, false);
		}
		startActivity(repostIntent);
	}

	private void showSinaWeiboItemActivity(Status status, Count count) {
		Intent intent = new Intent();
		intent.setClass(this, SinaWeiboItemActivity.class);
		// Status and Count are passed as Intent extras, so both types must be Serializable or
		// Parcelable for putExtra to accept them.
		intent.putExtra(EXTRA_STATUS, status);
		intent.putExtra(EXTRA_COUNT, count);
		startActivity(intent);
	}

	/**
	 * 放大显示微博图片.
	 *
	 * @param str Url
	 */
	private void popImageView(String str) {
		LinearLayout v = (LinearLayout) mLayoutInflater.inflate(
				R.layout.pop_image, null);
		AsyncImageView iv = (AsyncImageView) v
				.findViewById(R.id.pop_image_photo);
		iv.setUrl(str);
		// The popup fills the screen and is focusable, and a tap anywhere on its content view
		// dismisses it.
		final PopupWindow m_popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		m_popupWindow.showAtLocation(this.weiboList, Gravity.CENTER, 0, 0);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                m_popupWindow.dismiss();
            }
		});
	}

	public class ListViewAdapter extends BaseAdapter {

		public int getCount() {
			// A null list counts as empty, because the adapter is attached in init before
			// mStatusList is assigned.
			return mStatusList == null ? 0 : mStatusList.size();
		}

		public Object getItem(int position) {
			return mStatusList == null ? null : mStatusList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Status status = (Status) getItem(position);
			if(!TextUtils.isEmpty(status.getBmiddle_pic())) {
				LogUtil.log(TAG, "@" + status.getBmiddle_pic());
			}
			Count count = mCountList.get(status.getId());

			WeiboItem item;
			// Row views are recycled. A new one is inflated only when none is offered, and its
			// child views are cached in a WeiboItem tag so later binds skip findViewById.
			if (convertView == null) {
				item = new WeiboItem();
				convertView = mLayoutInflater.inflate(R.layout.weibo_item, null);
				item.icon = (AsyncImageView) convertView
						.findViewById(R.id.weibo_item_icon);
				item.v = (ImageView) convertView.findViewById(R.id.weibo_item_v);
				item.name = (TextView) convertView
						.findViewById(R.id.weibo_item_name);
				item.pic = (ImageView) convertView
						.findViewById(R.id.weibo_item_pic);
				item.createTime = (TextView) convertView
						.findViewById(R.id.weibo_item_createTime);
				item.content = (TextView) convertView
						.findViewById(R.id.weibo_item_content);
				item.content_pic = (AsyncImageView) convertView
						.findViewById(R.id.weibo_item_content_pic);
				item.sub = (LinearLayout) convertView.findViewById(R.id.weibo_item_sub);
				item.subContent = (TextView) convertView
						.findViewById(R.id.weibo_item_subContent);
				item.subPic = (AsyncImageView) convertView
						.findViewById(R.id.weibo_item_subPic);
				item.source = (TextView) convertView
						.findViewById(R.id.weibo_item_source);
				item.repostPic = (ImageView) convertView
						.findViewById(R.id.weibo_item_repostPic);
				item.repostNum = (TextView) convertView
						.findViewById(R.id.weibo_item_repostNum);
				item.commentPic = (ImageView) convertView
						.findViewById(R.id.weibo_item_commentPic);
				item.commentNum = (TextView) convertView
						.findViewById(R.id.weibo_item_commentNum);
				convertView.setTag(item);
			} else {
				item = (WeiboItem) convertView.getTag();
			}

			// Every field, visibility and listener is set on each bind, because a recycled row
			// still holds the previous status's state.
			item.icon.setUrl(status.getUser().getProfileImageURL().toString());
			if (status.getUser().isVerified()) {
				item.v.setVisibility(View.VISIBLE);
			} else {
				item.v.setVisibility(View.GONE);
			}
			item.name.setText(status.getUser().getScreenName());
			item.createTime
					.setText(TimeUtil.getTimeStr(status.getCreatedAt()));
			item.content.setText(status.getText());
			// This stays empty when there is no retweet, so the picture marker below then depends
			// only on the status's own thumbnail.
			String subContentUrl = "";
			String contentUrl = status.getThumbnail_pic();
			if (!ToolUtil.isEmpty(contentUrl)) {
				item.content_pic.setUrl(contentUrl);
				item.content_pic.setVisibility(View.VISIBLE);
			} else {
				item.content_pic.setVisibility(View.GONE);
			}
			if (status.getRetweeted_status() != null) {
				item.sub.setVisibility(View.VISIBLE);
				String subContent = "@"
						+ status.getRetweeted_status().getUser().getScreenName()
						+ ":" + status.getRetweeted_status().getText();
				item.subContent.setText(subContent);
				subContentUrl = status.getRetweeted_status()
						.getThumbnail_pic();
				if (!ToolUtil.isEmpty(subContentUrl)) {
					item.subPic.setUrl(subContentUrl);
					item.subPic.setVisibility(View.VISIBLE);
				} else
					item.subPic.setVisibility(View.GONE);
			} else
				item.sub.setVisibility(View.GONE);

			// The small picture marker shows when either the status or the status it reposts has a
			// thumbnail.
			if (ToolUtil.isEmpty(subContentUrl)
					&& ToolUtil.isEmpty(contentUrl)) {
				item.pic.setVisibility(View.GONE);
			} else
				item.pic.setVisibility(View.VISIBLE);

			item.source.setText("来自"
					+ ToolUtil.formatSource(status.getSource()));

			item.repostPic.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showSinaWeiboRepostActivity(status);
				}
			});
			item.repostNum.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showSinaWeiboRepostActivity(status);
				}
			});
			item.content_pic.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					popImageView(status.getBmiddle_pic());
				}
			});
			item.subPic.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					popImageView(status.getRetweeted_status().getBmiddle_pic());
				}
			});
			item.repostNum.setText(String.valueOf(count.getRt()));
			item.commentNum.setText(String.valueOf(count.getComments()));

			// Reaching the second-to-last row requests, once, the statuses older than the last row
			// (max_id is inclusive). Position 0 is excluded.
			if (position > 0 && position == getCount() - 2) {
				// For example, with 15 rows whose last id is 5000, binding position 13 requests
				// max id 4999. Binding that position again finds mMaxId already at 4999 and does
				// nothing. The request runs with mIsRefresh false, so its result is appended.
				long id = mStatusList.get(getCount() - 1).getId() - 1;
				if (id != mMaxId) {
					mMaxId = id;
					doSinaStatusesUserTimelineTask(id);
				}
			}

			return convertView;
		}

		class WeiboItem {

			ImageView v;
			AsyncImageView icon;
			TextView name;
			ImageView pic;
			TextView createTime;
			TextView content;
			AsyncImageView content_pic;
			LinearLayout sub;
			TextView subContent;
			AsyncImageView subPic;
			TextView source;
			ImageView repostPic;
			TextView repostNum;
			ImageView commentPic;
			TextView commentNum;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With 15 or fewer statuses the cut-off is the last status's id. With more, it is the id
		// of the 15th status (index 14), so 40 statuses pass mStatusList.get(14).getId().
		if (mStatusList != null && mStatusList.size() > 0) {
			if (mStatusList.size() < 16) {
				DataManager.getInstance(this).getSinaWeiboBuzzManager()
						.deleteForwardBuzzByMaxId(
								mStatusList.get(mStatusList.size() - 1).getId());
			} else {
				DataManager.getInstance(this).getSinaWeiboBuzzManager()
						.deleteForwardBuzzByMaxId(mStatusList.get(14).getId());
			}
		}

	}

	/**
	 * 再开一个线程将返回的微博存入本地数据库
	 *
	 * @param arrayList the array list
	 * @param countList the count list
	 */
	private void addToLocalDB(final List<Status> arrayList, final HashMap<Long, Count> countList) {
		// Runs off the UI thread. Each status is stored with its count looked up by id.
		new Thread() {
			public void run() {
				SinaWeiboBuzzManager swbm = DataManager.getInstance(
						SinaWeiboActivity.this).getSinaWeiboBuzzManager();
				// The list and map here are the task's objects, and they are only read here.
				// updateStatusList has already merged them into mStatusList and mCountList.
				int size = arrayList.size();
				for (int i = 0; i < size; i++) {
					swbm.addSinaWeiboBuzz(arrayList.get(i),
							countList.get(arrayList.get(i).getId()));
				}
			}
		}.start();
	}
	
	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		switch (task.getTaskId()) {
		// 37 is SinaStatusesUserTimelineTask's id. A null timeline means the request failed and is
		// reported with a toast; a pending refresh closes its header.
		case TaskID.TASK_SINA_STATUSES_USER_TIMELINE:
			SinaStatusesUserTimelineTask timelineTask = (SinaStatusesUserTimelineTask) task;
			// A timeline whose counts request failed still arrives here, with an empty counts map,
			// and updateStatusList then gives each of its statuses a zero Count.
			if(timelineTask.getUserTimeline() != null) {
				updateStatusList(timelineTask.getUserTimeline(), timelineTask.getUserTimelineCounts());
			} else {
				showToast(getString(R.string.loading_failure));
				if (mIsRefresh) {
					weiboList.onRefreshComplete();
					mIsRefresh = false;
				}
			}
			// Logs each delivered status's original picture URL after the list update and changes
			// no state.
			List<Status> statuses = timelineTask.getUserTimeline();
			if (statuses != null) {
				for(Status status : statuses) {
					LogUtil.log(TAG, "@" + status.getOriginal_pic());
				}
			}
			break;
		default:
			break;
		}
	}
}
