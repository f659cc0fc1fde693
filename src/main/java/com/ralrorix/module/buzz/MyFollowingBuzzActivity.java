/*
 * Shows a pull-to-refresh list of statuses from followed users and loads them page by page through
 * a background task. Results come back in onTaskFinished. onRefresh resets to page 1, empties the
 * list and asks again. The adapter asks for the next page when its second-to-last row is bound.
 * Each accepted page is appended by updateArrayList, which also switches the empty-list prompt
 * image and closes the refresh header. The adapter reads mArrayList directly, so each change to it
 * is followed by notifyDataSetChanged. Tapping a row opens the zone screen for that status's user
 * id.
 */
package com.ralrorix.module.buzz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.framework.core.BaseActivity;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.model.StatusesUserTimeline;
import com.ralrorix.module.zone.model.StatusesUserTimelineResponse;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFollowingBuzzActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener {

	private static final String TAG = MyFollowingBuzzActivity.class.getSimpleName();

	private PullToRefreshListView mListView;
	private BaseAdapter mListViewAdapter;
	private List<StatusesUserTimeline> mArrayList;
	/**
	 * True from a refresh until its result is handled. While it is set, a finished load closes the
	 * pull header.
	 */
	private boolean mIsRefresh = true;
	/**
	 * One-based page of the latest request. It is raised before each next-page request and
	 * compared with the page stored on each returned task.
	 */
	private int mPage;
	// the row the last next page was asked from, so binding it again asks no more
	private Object mPagedFrom;
	private ImageView mPromptImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fans_layout);

		init();
	}

	private void init() {
		findViews();
		setListeners();
		// The adapter must exist before initArrayList, because onRefresh calls
		// notifyDataSetChanged on it.
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		mPage = 1;
		initArrayList();
	}

	private void initArrayList() {
		// The list is created before onRefresh, which clears it.
		mArrayList = new ArrayList<StatusesUserTimeline>();
		onRefresh();
	}

	private void doStatusesFollowingsTimelineTask() {
		StatusesFollowingsTimelineTask statusesFollowingsTimelineTask = new StatusesFollowingsTimelineTask();
		// The page is stored on the task as a string so that onTaskFinished can tell which request
		// a result answers.
		statusesFollowingsTimelineTask.setPage("" + mPage);
		runBaseTask(statusesFollowingsTimelineTask, this);
	}

	private void findViews() {
		mPromptImageView = (ImageView) findViewById(R.id.tab_fans_layout_prompt_imageview);

		mListView = (PullToRefreshListView) findViewById(R.id.tab_fans_layout_content_listview);
	}

	private void setListeners() {
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	private void updateArrayList(List<StatusesUserTimeline> arrayList) {
		// Appends and never replaces; only onRefresh empties the list, before asking for page 1.
		mArrayList.addAll(arrayList);

		// The prompt image shows only when no status is listed at all.
		if (mArrayList.size() > 0) {
			mPromptImageView.setVisibility(View.GONE);
		} else {
			mPromptImageView.setBackgroundResource(R.drawable.bkg_no_buzz);
			mPromptImageView.setVisibility(View.VISIBLE);
		}

		mListViewAdapter.notifyDataSetChanged();

		// Only the first result after a refresh closes the header; later pages find the flag
		// already false.
		if (mIsRefresh) {
			mListView.onRefreshComplete();
			mIsRefresh = false;
		}
	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		mPage = 1;
		// Old rows disappear at once, while page 1 is still loading.
		mArrayList.clear();
		mListViewAdapter.notifyDataSetChanged();
		doStatusesFollowingsTimelineTask();
	}

	/**
	 * The position includes the list's refresh header row, so the status index is one less:
	 * tapping the first status gives position 1 and index 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// item点击事件
		StatusesUserTimeline statusesUserTimeline = mArrayList.get(position - 1);
		showZoneActivity(statusesUserTimeline.getUser().getId());
	}

	private void showZoneActivity(String userId) {
		// 跳转到空间界面
		Intent intent = new Intent();
		intent.setClass(this, ZoneActivity.class);
		intent.putExtra("extra_user_id", userId);
		startActivity(intent);
	}

	/**
	 * Binds mArrayList to rows, reusing inflated rows through ViewHolder tags. Binding a row near
	 * the end also starts the next page load.
	 */
	public class ListViewAdapter extends BaseAdapter {

		/**
		 * Keeps a row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			AsyncImageView mIcon;
			TextView mNameTextView;
			TextView mNoteTextView;
			TextView mNameContentTextView;
			TextView mDistanceTimeTextView;
			AsyncImageView mPhoto;
			AsyncImageView mGift;
		}

		@Override
		public int getCount() {
			// Returns 0 before mArrayList exists.
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList == null ? null : mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StatusesUserTimeline statusesUserTimeline = (StatusesUserTimeline) getItem(position);

			ViewHolder viewHolder;
			// Only a new row is inflated and tagged; a recycled row reuses its holder, so every
			// view state below is set on each bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.buzz_item_layout, null);
				viewHolder.mIcon = (AsyncImageView) convertView
						.findViewById(R.id.buzz_item_layout_icon_imageview);
				viewHolder.mNameTextView = (TextView) convertView
						.findViewById(R.id.buzz_item_layout_name_textview);
				viewHolder.mNoteTextView = (TextView) convertView
						.findViewById(R.id.buzz_item_layout_note_textview);
				viewHolder.mNameContentTextView = (TextView) convertView
						.findViewById(R.id.buzz_item_layout_name_content_textview);
				viewHolder.mDistanceTimeTextView = (TextView) convertView
						.findViewById(R.id.buzz_item_layout_distance_time_textview);
				viewHolder.mPhoto = (AsyncImageView) convertView
						.findViewById(R.id.buzz_item_layout_photo_imageview);
				viewHolder.mGift = (AsyncImageView) convertView
						.findViewById(R.id.buzz_item_layout_gift_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 头像
			viewHolder.mIcon.setUrl(statusesUserTimeline.getUser().getAvatar()
					.replace("origin", "small"));

			// 姓名
			String name = statusesUserTimeline.getUser().getName();
			viewHolder.mNameTextView.getPaint().setFakeBoldText(true);
			// The avatar above uses its URL with origin swapped for small. An empty name shows the
			// user id instead.
			if (ToolUtil.isEmpty(name)) {
				viewHolder.mNameTextView.setText(statusesUserTimeline.getUser().getId());
			} else {
				viewHolder.mNameTextView.setText(name);
			}

			// buzz内容
			String text = statusesUserTimeline.getText();
			// note and content stay empty unless a type 3 text splits, so such a text without a
			// colon shows blank.
			String note = "";
			String content = "";
			String url = statusesUserTimeline.getSourceUrl();
			String type = statusesUserTimeline.getType();
			// Each branch sets the note's visibility, because a recycled row may carry the other
			// state.
			if ("7".equals(type)) {
				viewHolder.mNoteTextView.setVisibility(View.VISIBLE);
				viewHolder.mNoteTextView.setText("收到礼物：");
				viewHolder.mNameContentTextView.setText(text);
			} else if ("3".equals(type)) {
				// Splits at the first full-width colon and keeps the colon in the note: "A：B"
				// gives note "A：" and content "B". A colon at index 0 leaves both empty.
				if (text != null && text.indexOf("：") > 0) {
					note = text.substring(0, text.indexOf("：") + 1);
					content = text.substring(text.indexOf("：") + 1);
				}
				viewHolder.mNoteTextView.setVisibility(View.VISIBLE);
				viewHolder.mNoteTextView.setText(note);
				viewHolder.mNameContentTextView.setText(content);
			} else {
				viewHolder.mNoteTextView.setVisibility(View.GONE);
				viewHolder.mNameContentTextView.setText(text);
			}

			// Type 7 shows the source URL as a gift image with origin swapped for small. Other
			// types show it as a photo, hidden when the URL is empty.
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

			// 距离 时间
			String distance = fixDistanceDisplay(statusesUserTimeline.getUser().getDistance());
			String time = fixTimeDisplay(statusesUserTimeline.getCreatedAt());
			// Distance and time share one line, joined by a bar.
			viewHolder.mDistanceTimeTextView.setText(distance + "|" + time);

			// 分页请求
			if (position > 0 && position == (getCount() - 2) && mPagedFrom != statusesUserTimeline) {
				mPagedFrom = statusesUserTimeline;
				mPage++;
				doStatusesFollowingsTimelineTask();
			}

			return convertView;
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		// Every finished task lands here, and the task id chooses the handling.
		BaseTask baseTask = (BaseTask) object;
		final JSONObject response = baseTask.getResponseJsonObject();

		switch (baseTask.getTaskId()) {
			// Only task 35, the followings timeline request, is handled here; a page other than
			// mPage was asked for before a refresh and is dropped.
			case TaskID.TASK_STATUSES_FOLLOWINGS_TIMELINE:
				if (!("" + mPage).equals(((StatusesFollowingsTimelineTask) baseTask).page)) {
					break;
				}
				if (response != null) {
					StatusesUserTimelineResponse statusesUserTimelineResponse = new StatusesUserTimelineResponse(
							response);
					List<StatusesUserTimeline> statusesUserTimelines = statusesUserTimelineResponse
							.getStatusesUserTimelines();

					// A response without a status list keeps the rows already shown and shows the
					// prompt only if none are listed.
					if (statusesUserTimelines != null) {
						updateArrayList(statusesUserTimelines);
					} else {
						if (mArrayList.size() == 0) {
							mListView.onRefreshComplete();
							mPromptImageView.setBackgroundResource(R.drawable.bkg_no_buzz);
							mPromptImageView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// A null response only shows a failure toast and leaves the listed rows in
					// place.
					showToast(getString(R.string.loading_failure));
				}
				// A refresh that brought no statuses closes its header too.
				if (mIsRefresh) {
					mListView.onRefreshComplete();
					mIsRefresh = false;
				}
				break;
			default:
				break;
		}
	}
}
