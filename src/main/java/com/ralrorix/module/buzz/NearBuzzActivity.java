/*
 * Shows a pull-to-refresh list of nearby statuses, filtered by sex, distance, age, online state
 * and portrait. At start the list is filled from the local buzz table, or the first page is
 * fetched when that table is empty. Each fetch runs as a StatusesNearbyTimelineTask whose result
 * comes back through onTaskFinished, is appended to the shared list and is written to the database
 * on a background thread. The six filter fields are shared by the filter dialog, the two request
 * builders and the preference store. A broadcast with action "action_do_filter" opens the dialog,
 * and binding the second-to-last row asks for the next page by the last row's id.
 */
package com.ralrorix.module.buzz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.framework.core.BaseActivity;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.database.BuzzManager;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.model.StatusesUserTimeline;
import com.ralrorix.module.zone.model.StatusesUserTimelineResponse;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity itself is the listener for row taps, pull-down refresh and the radio groups of the
 * filter dialog.
 */
public class NearBuzzActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener,
		RadioGroup.OnCheckedChangeListener {

	private static final String TAG = NearBuzzActivity.class.getSimpleName();

	private AlertDialog dialog = null;

	/**
	 * The five group fields are set again each time the filter dialog is built, so they point at
	 * the newest dialog's views.
	 */
	private RadioGroup mSexRadioGroup;

	private RadioGroup mDistanceRadioGroup;

	private RadioGroup mAgeRadioGroup;

	private RadioGroup mStatusRadioGroup;

	private RadioGroup mPortraitRadioGroup;

	private PullToRefreshListView mListView;

	private BaseAdapter mListViewAdapter;

	/**
	 * Backing list for the adapter: replaced by the database rows in isHaveLocalDB or by a new
	 * list in initArrayList, then cleared on each refresh and appended to by each result.
	 */
	private List<StatusesUserTimeline> mArrayList;

	/**
	 * True while the pull-down header is open, so a finished request knows to close it; cleared
	 * after the first result or failure.
	 */
	private boolean mIsRefresh = true;

	/**
	 * Filter picks as sent to the server: "不限" in sex, age, status or portrait becomes an empty
	 * parameter, and distance is one of "10000", "3" or "10".
	 */
	private String mSex, mDistance, mAgeFrom, mAgeTo, mStatus, mPortrait;

	private int mPage;

	// the row the last next page was asked from, so binding it again asks no more
	private Object mPagedFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fans_layout);

		init();
	}

	private void init() {

		// findViews must run first because setListeners uses mListView.
		findViews();
		setListeners();

		// The adapter is attached before any data arrives, so the notifyDataSetChanged calls below
		// have a list to redraw.
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);

		// Stored filter values are loaded before any request so the first fetch uses them.
		doGetFilterCondition();

		if (TextUtils.isEmpty(mDistance)) {
			mDistance = "10000";
		}

		// Load buzz from local database
		if (isHaveLocalDB()) {
			// Cached rows are shown as they are, with no request to the server.
			mListViewAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		} else {
			// Empty table: a new list replaces the empty one, and initArrayList's call to
			// onRefresh sends the page-1 request.
			mPage = 1;
			initArrayList();
		}

		// Registered here and unregistered in onDestroy, so each activity instance holds exactly
		// one registration.
		IntentFilter filter = new IntentFilter("action_do_filter");
		registerReceiver(mAppReceiver, filter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// All five groups share this handler because their button ids are distinct; only the
		// fields change here, and nothing is stored until OK is pressed. Example: age item2 sets
		// the range "16" to "22".
		switch (checkedId) {
		case R.id.dialog_item_view_do_filter_sex_radiogroup_item1:
			mSex = "不限";
			break;
		case R.id.dialog_item_view_do_filter_sex_radiogroup_item2:
			mSex = "m";
			break;
		case R.id.dialog_item_view_do_filter_sex_radiogroup_item3:
			mSex = "f";
			break;
		case R.id.dialog_item_view_do_filter_distance_radiogroup_item1:
			mDistance = "10000";
			break;
		case R.id.dialog_item_view_do_filter_distance_radiogroup_item2:
			mDistance = "3";
			break;
		case R.id.dialog_item_view_do_filter_distance_radiogroup_item3:
			mDistance = "10";
			break;
		case R.id.dialog_item_view_do_filter_age_radiogroup_item1:
			mAgeFrom = "不限";
			mAgeTo = "";
			break;
		case R.id.dialog_item_view_do_filter_age_radiogroup_item2:
			mAgeFrom = "16";
			mAgeTo = "22";
			break;
		case R.id.dialog_item_view_do_filter_age_radiogroup_item3:
			mAgeFrom = "22";
			mAgeTo = "30";
			break;
		case R.id.dialog_item_view_do_filter_status_radiogroup_item1:
			mStatus = "不限";
			break;
		case R.id.dialog_item_view_do_filter_status_radiogroup_item2:
			mStatus = "true";
			break;
		case R.id.dialog_item_view_do_filter_portrait_radiogroup_item1:
			mPortrait = "不限";
			break;
		case R.id.dialog_item_view_do_filter_portrait_radiogroup_item2:
			mPortrait = "true";
			break;
		default:
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case 0:

			// Reloads the stored filter so the dialog shows saved values, not picks left from a
			// cancelled dialog.
			doGetFilterCondition();

			if (TextUtils.isEmpty(mDistance)) {
				mDistance = "10000";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.filter_condition);

			View view = mLayoutInflater.inflate(
					R.layout.dialog_item_view_do_filter, null);

			mSexRadioGroup = (RadioGroup) view
					.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup);
			mDistanceRadioGroup = (RadioGroup) view
					.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup);
			mAgeRadioGroup = (RadioGroup) view
					.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup);
			mStatusRadioGroup = (RadioGroup) view
					.findViewById(R.id.dialog_item_view_do_filter_status_radiogroup);
			mPortraitRadioGroup = (RadioGroup) view
					.findViewById(R.id.dialog_item_view_do_filter_portrait_radiogroup);

			// Buttons are checked before the listeners are attached, so this pre-selection does
			// not run onCheckedChanged; a stored value that matches no branch leaves that group
			// unchecked.
			if ("不限".equals(mSex)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item1);
				rb.setChecked(true);
			} else if ("m".equals(mSex)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item2);
				rb.setChecked(true);
			} else if ("f".equals(mSex)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item3);
				rb.setChecked(true);
			}

			if ("10000".equals(mDistance)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item1);
				rb.setChecked(true);
			} else if ("3".equals(mDistance)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item2);
				rb.setChecked(true);
			} else if ("10".equals(mDistance)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item3);
				rb.setChecked(true);
			}

			if ("不限".equals(mAgeFrom)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup_item1);
				rb.setChecked(true);
			} else if ("16".equals(mAgeFrom)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup_item2);
				rb.setChecked(true);
			} else if ("22".equals(mAgeFrom)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup_item3);
				rb.setChecked(true);
			}

			if ("不限".equals(mStatus)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_status_radiogroup_item1);
				rb.setChecked(true);
			} else if ("true".equals(mStatus)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_status_radiogroup_item2);
				rb.setChecked(true);
			}

			if ("不限".equals(mPortrait)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_portrait_radiogroup_item1);
				rb.setChecked(true);
			} else if ("true".equals(mPortrait)) {
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.dialog_item_view_do_filter_portrait_radiogroup_item2);
				rb.setChecked(true);
			}

			// Attached last, so from here on every tap rewrites the matching field.
			mSexRadioGroup.setOnCheckedChangeListener(this);
			mDistanceRadioGroup.setOnCheckedChangeListener(this);
			mAgeRadioGroup.setOnCheckedChangeListener(this);
			mStatusRadioGroup.setOnCheckedChangeListener(this);
			mPortraitRadioGroup.setOnCheckedChangeListener(this);

			builder.setView(view);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The list is reset before the request reads the fields; the picks are
							// stored afterwards, so the dismiss listener's reload returns the same
							// values.
							mIsRefresh = true;
							mPage = 1;
							mArrayList.clear();
							mListViewAdapter.notifyDataSetChanged();

							doStatusesNearbyTimelineTask();

							doStoreFilterCondition();
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			dialog = builder.create();
			// Closed without OK, the fields go back to the stored filter; the dialog is built anew
			// next time.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					doGetFilterCondition();
					removeDialog(0);
				}
			});
			break;
		default:
			// Ids other than 0 are handled by the base activity.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Builds a first-page request from the current fields; each "不限" value is sent as an empty
	 * string and distance is sent unchanged.
	 */
	private void doStatusesNearbyTimelineTask() {

		StatusesNearbyTimelineTask statusesNearbyTimelineTask = new StatusesNearbyTimelineTask();

		statusesNearbyTimelineTask.setDistance(mDistance);

		if ("不限".equals(mSex)) {
			statusesNearbyTimelineTask.setGender("");
		} else {
			statusesNearbyTimelineTask.setGender(mSex);
		}

		if ("不限".equals(mAgeFrom)) {
			statusesNearbyTimelineTask.setAgeFrom("");
			statusesNearbyTimelineTask.setAgeTo("");
		} else {
			statusesNearbyTimelineTask.setAgeFrom(mAgeFrom);
			statusesNearbyTimelineTask.setAgeTo(mAgeTo);
		}

		if ("不限".equals(mStatus)) {
			statusesNearbyTimelineTask.setIsOnline("");
		} else {
			statusesNearbyTimelineTask.setIsOnline(mStatus);
		}

		if ("不限".equals(mPortrait)) {
			statusesNearbyTimelineTask.setHasHvatar("");
		} else {
			statusesNearbyTimelineTask.setHasHvatar(mPortrait);
		}

		// mPage is sent as a decimal string, e.g. 1 becomes "1".
		statusesNearbyTimelineTask.setPage(mPage + "");

		runBaseTask(statusesNearbyTimelineTask, this);
	}

	// used by paging
	private void doStatusesNearbyTimelineTask(String maxId) {

		// Same filter mapping as the first-page request, plus the maxId taken from the last row,
		// so the server can return rows after it.
		StatusesNearbyTimelineTask statusesNearbyTimelineTask = new StatusesNearbyTimelineTask();

		statusesNearbyTimelineTask.setDistance(mDistance);

		if ("不限".equals(mSex)) {
			statusesNearbyTimelineTask.setGender("");
		} else {
			statusesNearbyTimelineTask.setGender(mSex);
		}

		if ("不限".equals(mAgeFrom)) {
			statusesNearbyTimelineTask.setAgeFrom("");
			statusesNearbyTimelineTask.setAgeTo("");
		} else {
			statusesNearbyTimelineTask.setAgeFrom(mAgeFrom);
			statusesNearbyTimelineTask.setAgeTo(mAgeTo);
		}

		if ("不限".equals(mStatus)) {
			statusesNearbyTimelineTask.setIsOnline("");
		} else {
			statusesNearbyTimelineTask.setIsOnline(mStatus);
		}

		if ("不限".equals(mPortrait)) {
			statusesNearbyTimelineTask.setHasHvatar("");
		} else {
			statusesNearbyTimelineTask.setHasHvatar(mPortrait);
		}

		statusesNearbyTimelineTask.setPage(mPage + "");

		statusesNearbyTimelineTask.setMaxId(maxId);

		runBaseTask(statusesNearbyTimelineTask, this);
	}

	/**
	 * Saves the six fields; called only from the dialog's OK handler, after the request has been
	 * started.
	 */
	private void doStoreFilterCondition() {

		mAppPreference.storeFilterSex(mSex);
		mAppPreference.storeFilterDistance(mDistance);
		mAppPreference.storeFilterAgeFrom(mAgeFrom);
		mAppPreference.storeFilterAgeTo(mAgeTo);
		mAppPreference.storeFilterStatus(mStatus);
		mAppPreference.storeFilterPortrait(mPortrait);
	}

	/**
	 * A null or empty stored distance becomes "10000", so every caller sees one of the known
	 * distance values.
	 */
	private void doGetFilterCondition() {

		mSex = mAppPreference.getFilterSex();
		mDistance = mAppPreference.getFilterDistance();
		mAgeFrom = mAppPreference.getFilterAgeFrom();
		mAgeTo = mAppPreference.getFilterAgeTo();
		mStatus = mAppPreference.getFilterStatus();
		mPortrait = mAppPreference.getFilterPortrait();
		if (TextUtils.isEmpty(mDistance)) {
			mDistance = "10000";
		}
	}

	/**
	 * A new list is needed because this path runs when no rows were loaded; onRefresh then clears
	 * it and starts the request.
	 */
	private void initArrayList() {

		mArrayList = new ArrayList<StatusesUserTimeline>();

		onRefresh();
	}

	/**
	 * As a side effect, mArrayList is replaced by the database rows even when there are none.
	 */
	private boolean isHaveLocalDB() {

		mArrayList = DataManager.getInstance(this).getBuzzManager()
				.getStatuses();

		if (mArrayList.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	private void findViews() {

		mListView = (PullToRefreshListView) findViewById(R.id.tab_fans_layout_content_listview);
	}

	private void setListeners() {

		mListView.setOnItemClickListener(this);

		// 下拉刷新需要用到的监听器
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {

		// mIsRefresh is set first so the result closes the pull-down header; the list is emptied
		// before the request so new rows are not added after old ones.
		mIsRefresh = true;
		mPage = 1;
		mArrayList.clear();
		mListViewAdapter.notifyDataSetChanged();

		// The request is only started here; rows arrive later through onTaskFinished.
		doStatusesNearbyTimelineTask();

		// delete forward table
		DataManager.getInstance(this).getBuzzManager().deleteForwardBuzz();

	}

	/**
	 * Appends one page, redraws, closes an open refresh header, then saves the same page to the
	 * database.
	 */
	private void updateArrayList(List<StatusesUserTimeline> arrayList) {

		// add to array list
		mArrayList.addAll(arrayList);

		mListViewAdapter.notifyDataSetChanged();

		if (mIsRefresh) {

			mListView.onRefreshComplete();

			mIsRefresh = false;
		}

		// add to local database
		addToLocalDB(arrayList);
	}

	/**
	 * Only the received page is written, on a new thread, so the database work does not run on the
	 * UI thread; rows are added one at a time through addBuzz.
	 */
	private void addToLocalDB(final List<StatusesUserTimeline> arrayList) {

		Thread thread = new Thread() {
			@Override
			public void run() {

				BuzzManager bm = DataManager.getInstance(NearBuzzActivity.this)
						.getBuzzManager();

				for (StatusesUserTimeline s : arrayList) {
					bm.addBuzz(s);
				}
			}
		};
		thread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Adapter positions run one ahead of mArrayList, so tapping position 1 opens the user of
		// element 0.
		StatusesUserTimeline statusesUserTimeline = mArrayList
				.get(position - 1);

		showZoneActivity(statusesUserTimeline.getUserId());
	}

	private void showZoneActivity(String userId) {

		Intent intent = new Intent();
		intent.setClass(this, ZoneActivity.class);
		intent.putExtra("extra_user_id", userId);
		startActivity(intent);
	}

	@Override
	public void onTaskFinished(Object object) {

		BaseTask baseTask = (BaseTask) object;
		// A null response is treated as a failed request below.
		JSONObject response = baseTask.getResponseJsonObject();

		switch (baseTask.getTaskId()) {
		// 34 is the task id of StatusesNearbyTimelineTask. A null response means the request
		// failed. A response without statuses is skipped silently; either way a pending refresh
		// closes its header.
		case TaskID.TASK_STATUSES_NEARBY_TIMELINE:
			if (response != null) {
				StatusesUserTimelineResponse statusesUserTimelineResponse = new StatusesUserTimelineResponse(
						response);
				List<StatusesUserTimeline> statusesUserTimelines = statusesUserTimelineResponse
						.getStatusesUserTimelines();
				if (statusesUserTimelines != null) {
					updateArrayList(statusesUserTimelines);
				}
			} else {
				showToast(getString(R.string.loading_failure));
			}
			// When updateArrayList has already closed the header this is skipped; it runs when the
			// request failed or returned no statuses.
			if (mIsRefresh) {
				mListView.onRefreshComplete();
				mIsRefresh = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		// Pairs with the registerReceiver call in init.
		unregisterReceiver(mAppReceiver);

		super.onDestroy();

		// recycle the buzz table in database
		if (mArrayList != null && mArrayList.size() > 19) {
			// With more than 19 rows held, the id of the 20th row (index 19) is passed; e.g. with
			// 25 rows, row 20's id.
			DataManager
					.getInstance(NearBuzzActivity.this)
					.getBuzzManager()
					.deleteForwardBuzzByMaxId(mArrayList.get(19).getId());
		}
	}

	/**
	 * Binds mArrayList to buzz_item_layout rows and starts paging when the second-to-last row is
	 * drawn.
	 */
	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null list counts as zero rows.
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public Object getItem(int position) {

			return mArrayList == null ? null : mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0; rows are found by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StatusesUserTimeline statusesUserTimeline = (StatusesUserTimeline) getItem(position);
			ViewHolder viewHolder;

			// A new row view is inflated and its child views looked up once; a reused view gets
			// them back from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.buzz_item_layout, null);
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

			// The avatar URL is used with "origin" replaced by "small".
			viewHolder.mIcon.setUrl(statusesUserTimeline.getUser().getAvatar()
					.replace("origin", "small"));

			String name = statusesUserTimeline.getUser().getName();
			viewHolder.mNameTextView.getPaint().setFakeBoldText(true);

			// An empty name falls back to the user id.
			if (ToolUtil.isEmpty(name)) {
				viewHolder.mNameTextView.setText(statusesUserTimeline.getUser()
						.getId());
			} else {
				viewHolder.mNameTextView.setText(name);
			}

			String text = statusesUserTimeline.getText();
			String note = "";
			String content = "";
			String url = statusesUserTimeline.getSourceUrl();
			String type = statusesUserTimeline.getType();

			// Type "7" shows a fixed note label before the full text; type "3" splits the text;
			// any other type hides the note.
			if ("7".equals(type)) {
				viewHolder.mNoteTextView.setVisibility(View.VISIBLE);
				viewHolder.mNoteTextView.setText("收到礼物：");
				viewHolder.mNameContentTextView.setText(text);
			} else if ("3".equals(type)) {
				// The split happens at the first full-width colon past index 0, and the note keeps
				// the colon: "abc：hello" gives note "abc：" and content "hello". With no colon, or
				// a colon at index 0, both parts stay empty.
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

			// Type "7" shows the gift image from the source URL; other types show the photo only
			// when that URL is not empty.
			if ("7".equals(type)) {
				viewHolder.mGift.setVisibility(View.VISIBLE);
				viewHolder.mPhoto.setVisibility(View.GONE);
				viewHolder.mGift.setUrl(url.replace("origin", "small"));
			} else {
				viewHolder.mGift.setVisibility(View.GONE);
				if (ToolUtil.isEmpty(url)) {
					viewHolder.mPhoto.setVisibility(View.GONE);
				} else {
					viewHolder.mPhoto.setUrl(url.replace("origin", "small"));
					viewHolder.mPhoto.setVisibility(View.VISIBLE);
				}
			}

			String distance = fixDistanceDisplay(statusesUserTimeline
					.getDistance());
			// （注：微博发布时间）
			String time = fixTimeDisplay(statusesUserTimeline.getCreatedAt());

			// Distance and time are shown in one view, separated by "|".
			viewHolder.mDistanceTimeTextView.setText(distance + "|" + time);

			// loading more
			if (position > 0 && position == getCount() - 2 && mPagedFrom != statusesUserTimeline) {
				// Runs when the second-to-last row is bound, not at position 0 and not twice for
				// the same row. Example: with 20 rows, binding position 18 requests rows after the
				// id of row 19.
				mPagedFrom = statusesUserTimeline;
				String id = mArrayList.get(getCount() - 1).getId();
				doStatusesNearbyTimelineTask(id);
			}

			return convertView;
		}

		/**
		 * Holds a row's child views in its tag, so reused views skip findViewById.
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
	}

	/**
	 * Any broadcast matching the filter registered in init opens the filter dialog with id 0.
	 */
	private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			showDialog(0);
		}
	};
}
