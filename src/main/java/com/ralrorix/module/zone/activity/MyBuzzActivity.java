/*
 * Shows one user's timeline of posts in a pull-to-refresh list and pages through it. On create,
 * the user id is taken from the launching intent or from stored data, the adapter is attached, and
 * a first refresh clears the list and requests page 1 with StatusesUserTimelineTask. Later pages
 * are requested from getView when the second-to-last row is drawn. Each reply reaches
 * onTaskFinished and is appended to mArrayList, which the adapter reads directly. mPage and
 * mIsRefresh are shared by the refresh, paging and reply paths.
 */
package com.ralrorix.module.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.model.StatusesUserTimeline;
import com.ralrorix.module.zone.model.StatusesUserTimelineResponse;
import com.ralrorix.module.zone.task.StatusesUserTimelineTask;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的留言界面 .
 * 
 */
public class MyBuzzActivity extends CommonBaseActivity implements PullToRefreshListView.OnRefreshListener {	 
	private static final String TAG = MyBuzzActivity.class.getSimpleName();

	private List<StatusesUserTimeline> mArrayList;

	private RelativeLayout mRelativeLayout;

	private PullToRefreshListView mListView;
	
	private BaseAdapter mListViewAdapter;
	
	/**
	 * True while a pull-to-refresh is waiting for its first batch. It starts true because init
	 * itself triggers a refresh, and updateArrayList clears it.
	 */
	private boolean mIsRefresh = true;
	
	/**
	 * One-based page number sent with each request. Refresh resets it to 1 and paging in getView
	 * raises it by one.
	 */
	private int mPage;
	
	// the row the last next page was asked from, so binding it again asks no more
	private Object mPagedFrom;
	
	/**
	 * Sent unchanged with every timeline request.
	 */
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_fans_layout);
		
		init();
	}

	/**
	 * The order matters here. doUserId must run before initArrayList, because the first request
	 * goes out from onRefresh and reads mUserId. The adapter must be set first, because onRefresh
	 * calls notifyDataSetChanged on it.
	 */
	private void init() {
		initTitlebar(getString(R.string.fans_buzz));
		
		doUserId();
		
		findViews();
		
		mListView.setOnRefreshListener(this);
		 
		mRelativeLayout.setPadding(0, 0, 0, 0);

		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		
		mPage = 1;

		initArrayList();
	}
	
	/**
	 * Without extras, falls back to getStoredUserId(); with extras, uses "extra_user_id" even when
	 * that key is absent.
	 */
	private void doUserId() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			mUserId = intent.getExtras().getString("extra_user_id");
		} else {
			mUserId = getStoredUserId();
		}
	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		mPage = 1;
		
		mArrayList.clear();
		mListViewAdapter.notifyDataSetChanged();
		
		doStatusesUserTimelineTask();
	}

	/**
	 * Builds a new task for each request and stamps it with the current mPage. Passing this as the
	 * receiver sends the reply to onTaskFinished, which handles it by task id.
	 */
	private void doStatusesUserTimelineTask() {
		StatusesUserTimelineTask statusesUserTimeLineTask = new StatusesUserTimelineTask();
		statusesUserTimeLineTask.setUserId(mUserId);
		statusesUserTimeLineTask.setPage(mPage + "");
		runBaseTask(statusesUserTimeLineTask, this);
	}

	/**
	 * The list must exist before onRefresh runs, because onRefresh clears it.
	 */
	private void initArrayList() {
		mArrayList = new ArrayList<StatusesUserTimeline>();

		onRefresh();
	}
	
	private void findViews() {
		mRelativeLayout = (RelativeLayout) findViewById(R.id.root_view);
		
		mListView = (PullToRefreshListView) findViewById(R.id.tab_fans_layout_content_listview);
	}
	
	/**
	 * Appends to the rows already loaded and never replaces them; only onRefresh empties the list.
	 * The refresh indicator is closed only for the first batch after a refresh.
	 */
	private void updateArrayList(List<StatusesUserTimeline> arrayList) {
		mArrayList.addAll(arrayList);

		mListViewAdapter.notifyDataSetChanged();

		if (mIsRefresh) {
			mListView.onRefreshComplete();
			mIsRefresh = false;
		}
	}

	/**
	 * Keeps a row's subviews in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		AsyncImageView mIcon;
		TextView mNameContentTextView;
		TextView mDistanceTimeTextView;
		AsyncImageView mPhoto;
		AsyncImageView mGift;
	}
	
	public class ListViewAdapter  extends BaseAdapter {
		@Override
		public int getCount() {
			// init sets the adapter before initArrayList creates the list, so the list can still
			// be null here and counts as zero rows.
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList == null ? null : mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StatusesUserTimeline statusesUserTimeline = (StatusesUserTimeline) getItem(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = mLayoutInflater.inflate(R.layout.buzz_item_layout, null);
	
				viewHolder.mIcon = (AsyncImageView) convertView.findViewById(R.id.buzz_item_layout_icon_imageview);
				viewHolder.mNameContentTextView = (TextView)convertView.findViewById(R.id.buzz_item_layout_name_content_textview);
				viewHolder.mDistanceTimeTextView = (TextView)convertView.findViewById(R.id.buzz_item_layout_distance_time_textview);
				viewHolder.mPhoto = (AsyncImageView) convertView.findViewById(R.id.buzz_item_layout_photo_imageview);
				viewHolder.mGift = (AsyncImageView) convertView.findViewById(R.id.buzz_item_layout_gift_imageview);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (!ToolUtil.isEmpty(statusesUserTimeline.getUser().getAvatar())) {
				// Each "origin" in the avatar URL becomes "small", so a path segment
				// "/origin/a.jpg" becomes "/small/a.jpg".
				viewHolder.mIcon.setUrl(statusesUserTimeline.getUser().getAvatar().replace("origin", "small"));	
			} else {
				LogUtil.log(TAG, "d");
			}
			
			String name = statusesUserTimeline.getUser().getName();
			if (ToolUtil.isEmpty(name)) {
				// With no name, the user id stands in, giving for example "42: hello".
				viewHolder.mNameContentTextView.setText(statusesUserTimeline.getUser().getId() + ": " + statusesUserTimeline.getText());
			} else {
				viewHolder.mNameContentTextView.setText(name + ": " + statusesUserTimeline.getText());
			}
			
			String url = statusesUserTimeline.getSourceUrl();
			String type = statusesUserTimeline.getType();
			// Rows of type "7" show only the gift image, using its "small" URL variant. All other
			// rows hide the gift and show the photo only when a source URL exists.
			if ("7".equals(type)) {
				viewHolder.mGift.setVisibility(View.VISIBLE);
				viewHolder.mPhoto.setVisibility(View.GONE);
				viewHolder.mGift.setUrl(url.replace("origin", "small"));
			} else {
				viewHolder.mGift.setVisibility(View.GONE);
				if (ToolUtil.isEmpty(url)) {
					viewHolder.mPhoto.setVisibility(View.GONE);
				} else {
					viewHolder.mPhoto.setUrl(url);
					viewHolder.mPhoto.setVisibility(View.VISIBLE);
				}			
			}
			
			String distance = fixDistanceDisplay(statusesUserTimeline.getUser().getDistance());
			String time = fixTimeDisplay(statusesUserTimeline.getCreatedAt());
			
			// Distance and time are joined by "|" with no spaces.
			viewHolder.mDistanceTimeTextView.setText(distance + "|" + time);
			
			// Asking for the next page while the second-to-last row is drawn lets scrolling
			// continue without a stop. Position 0 is excluded, so a one- or two-item list never
			// triggers this. Example: with 20 items, row 18 raises mPage and loads the next page.
			// The same row drawn again asks no more.
			if (position > 0 && position == getCount() - 2 && mPagedFrom != statusesUserTimeline) {
				mPagedFrom = statusesUserTimeline;
				mPage++;
				doStatusesUserTimelineTask();
			}

			return convertView;
		}	
	}
	
	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		JSONObject jsonObejct = baseTask.getResponseJsonObject();

		switch (baseTask.getTaskId()) {
		case TaskID.TASK_STATUSES_USER_TIMELINE: 
			// Any reply, with rows or without, ends a pull-to-refresh.
			mListView.onRefreshComplete();
			// A null JSON reply counts as a failure and shows a toast. A reply with no timeline
			// list changes nothing.
			if (jsonObejct != null) {
				StatusesUserTimelineResponse statusesUserTimelineResponse = new StatusesUserTimelineResponse(jsonObejct);
				List<StatusesUserTimeline> statusesUserTimelines = statusesUserTimelineResponse.getStatusesUserTimelines();
				
				if (statusesUserTimelines != null) {
					updateArrayList(statusesUserTimelines);
				}
			} else {
				showToast(getString(R.string.loading_failure));
			}
			
			break;

		default:
			break;
		}
	}
}
