/*
 * Shows nearby users from a server search in a pull-to-refresh list, filtered by sex, distance,
 * age range, online status and avatar, and opens a user's zone on tap. The filter lives in fields
 * that are loaded from and saved to app preferences. A filter dialog, opened by an
 * ACTION_DO_FILTER broadcast, edits those fields through onCheckedChanged and, on OK, saves them
 * and restarts the search at page 1. doSearchUsersTask turns the fields and mPage into a
 * SearchUsersTask, and onTaskFinished appends the returned users to mArrayList, which one adapter
 * shared by the list and grid reads. Later pages are requested from getView when the
 * second-to-last row is bound, and results for any page other than mPage are dropped.
 */
package com.ralrorix.module.fans;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.framework.core.BaseActivity;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own item-click, pull-to-refresh and radio-group listener; runBaseTask is given this
 * activity, and onTaskFinished handles the TASK_SEARCH_USERS result.
 */
public class NearFansActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = NearFansActivity.class.getSimpleName();

	/**
	 * Broadcast action that opens the filter dialog; the receiver is registered in init and
	 * unregistered in onDestroy.
	 */
	public static final String ACTION_DO_FILTER = "action_do_filter";

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_DO_FILTER = 0;

	private AlertDialog dialog = null;
	private PullToRefreshListView mListView;
	private GridView mGridView;
	private ImageView mPromptImageView;

	/**
	 * Which of the two content views is visible; displayModeSwitch sets it and getView reads it to
	 * choose how rows are built.
	 */
	public enum DISPLAY_MODE {
		LIST_VIEW, GRID_VIEW
	};

	/**
	 * Reads mArrayList directly, so callers must call notifyDataSetChanged after every change to
	 * that list; a null list counts as zero rows.
	 */
	public class FansListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			final User user = (User) this.getItem(position);
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the view lookups run
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				if (DISPLAY_MODE.GRID_VIEW == mDisplayMode) {

				} else if (DISPLAY_MODE.LIST_VIEW == mDisplayMode) {
					// Inflated with a null parent; the six child views are looked up once and kept
					// in the holder.
					convertView = mLayoutInflater.inflate(
							R.layout.tab_fans_listview_item, null);
					holder.mIcon = (AsyncImageView) convertView
							.findViewById(R.id.tab_fans_listview_item_icon_imageview);
					holder.mOnlineStatusTextView = (TextView) convertView
							.findViewById(R.id.tab_fans_listview_item_online_status_imageview);
					holder.mNameTextView = (TextView) convertView
							.findViewById(R.id.tab_fans_listview_item_name_textview);
					holder.mIntroductionTextView = (TextView) convertView
							.findViewById(R.id.tab_fans_listview_item_introduction_textview);
					holder.mGenderTextView = (TextView) convertView
							.findViewById(R.id.tab_fans_listview_item_gender_textview);
					holder.mDistanceTextView = (TextView) convertView
							.findViewById(R.id.tab_fans_listview_item_distance_textview);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (DISPLAY_MODE.GRID_VIEW == mDisplayMode) {

			} else if (DISPLAY_MODE.LIST_VIEW == mDisplayMode) {
				// Replaces every "origin" in the avatar URL with "small", so ".../origin/1.jpg"
				// loads ".../small/1.jpg".
				holder.mIcon.setUrl(user.getAvatar().replace("origin", "small"));
				if (user.isOnline()) {
					holder.mOnlineStatusTextView.setBackgroundResource(R.drawable.ic_online);
				} else {
					holder.mOnlineStatusTextView.setBackgroundResource(R.drawable.ic_offline);
				}
				// An empty name falls back to the user's id.
				if (ToolUtil.isEmpty(user.getName())) {
					holder.mNameTextView.setText(user.getId());
				} else {
					holder.mNameTextView.setText(user.getName());
				}

				// Clears the text explicitly because a recycled row would otherwise keep the
				// previous user's introduction.
				if (ToolUtil.isEmpty(user.getIntroduction())) {
					holder.mIntroductionTextView.setText("");
				} else {
					holder.mIntroductionTextView.setText(user.getIntroduction());
				}
				// Gender is matched case-insensitively to "m" or "f"; any other value gets the
				// combined icon.
				if (user.getGender().equalsIgnoreCase("m")) {
					holder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_male);
				} else if (user.getGender().equalsIgnoreCase("f")) {
					holder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_female);
				} else {
					holder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_male_female);
				}
				holder.mDistanceTextView.setText(fixDistanceDisplay(user.getDistance()));
			}

			// load the next page when nearing the end of the list
			if (position > 0 && position == getCount() - 2 && mPagedFrom != user) {
				mPagedFrom = user;
				mPage++;
				doSearchUsersTask();
			}

			return convertView;
		}

		class ViewHolder {
			AsyncImageView mIcon;
			TextView mOnlineStatusTextView;
			TextView mNameTextView;
			TextView mIntroductionTextView;
			TextView mGenderTextView;
			TextView mDistanceTextView;
		}
	}

	/**
	 * Users in the order received; cleared when page 1 is requested and appended to for each later
	 * page.
	 */
	private ArrayList<User> mArrayList;
	/**
	 * The one adapter instance set on both the grid and the list.
	 */
	private BaseAdapter mListViewAdapter;
	/**
	 * Page number of the newest search request; reset to 1 on refresh and on filter OK, and raised
	 * by one per next-page request.
	 */
	private int mPage;
	// the row the last next page was asked from, so binding it again asks no more
	private Object mPagedFrom;
	/**
	 * Distance filter as a string; an empty stored value becomes "10000" in doGetFilterCondition.
	 */
	private String mDistance;
	// search
	private String mSex;
	private String mAgeFrom;
	private String mAgeTo;
	private String mStatus;
	private String mPortrait;
	private DISPLAY_MODE mDisplayMode;

	/**
	 * True while a refresh or filter search is pending, so the pull-to-refresh header is closed
	 * once when its result arrives.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Groups from the filter dialog's view, replaced each time onCreateDialog builds it.
	 */
	private RadioGroup mSexRadioGroup;
	private RadioGroup mDistanceRadioGroup;
	private RadioGroup mAgeRadioGroup;
	private RadioGroup mStatusRadioGroup;
	private RadioGroup mPortraitRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fans_layout);
		init();
	}

	private void init() {
		// Views are found before listeners and the display mode use them.
		findViews();
		setListeners();
		displayModeSwitch(DISPLAY_MODE.LIST_VIEW);

		// The adapter must exist before initArrayList, because onRefresh calls
		// notifyDataSetChanged on it.
		mListViewAdapter = new FansListViewAdapter();
		mGridView.setAdapter(mListViewAdapter);
		mListView.setAdapter(mListViewAdapter);
		mPage = 1;
		// Loads the stored filter before the first search is started.
		doGetFilterCondition();

		if (TextUtils.isEmpty(mDistance)) {
			mDistance = "10000";
		}
		// Creates the empty list, then onRefresh starts the page-1 search.
		initArrayList();
		IntentFilter filter = new IntentFilter(ACTION_DO_FILTER);
		registerReceiver(mAppReceiver, filter);
	}

	private void initArrayList() {
		mArrayList = new ArrayList<User>();
		onRefresh();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Button ids are unique across all five groups, so one switch serves them all; unknown ids
		// change nothing. Fields change at once, but only OK stores them.
		switch (checkedId) {
		case R.id.dialog_item_view_do_filter_sex_radiogroup_item1:
			mSex = "\u4e0d\u9650";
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
			// The sentinel age choice also empties the upper bound.
			mAgeFrom = "\u4e0d\u9650";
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
			mStatus = "\u4e0d\u9650";
			break;
		case R.id.dialog_item_view_do_filter_status_radiogroup_item2:
			mStatus = "true";
			break;
		case R.id.dialog_item_view_do_filter_portrait_radiogroup_item1:
			mPortrait = "\u4e0d\u9650";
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
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DO_FILTER: {
			// Reloads the stored filter so the dialog shows saved values rather than edits left in
			// the fields.
			doGetFilterCondition();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.filter_condition);
			View view = mLayoutInflater.inflate(R.layout.dialog_item_view_do_filter, null);
			mSexRadioGroup = (RadioGroup) view.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup);
			mDistanceRadioGroup = (RadioGroup) view
					.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup);
			mAgeRadioGroup = (RadioGroup) view.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup);
			mStatusRadioGroup = (RadioGroup) view.findViewById(R.id.dialog_item_view_do_filter_status_radiogroup);
			mPortraitRadioGroup = (RadioGroup) view
					.findViewById(R.id.dialog_item_view_do_filter_portrait_radiogroup);

			// A value matching no button leaves that group with nothing checked.
			if ("\u4e0d\u9650".equals(mSex)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item1)).setChecked(true);
			} else if ("m".equals(mSex)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item2)).setChecked(true);
			} else if ("f".equals(mSex)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_sex_radiogroup_item3)).setChecked(true);
			}
			if ("10000".equals(mDistance)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item1))
						.setChecked(true);
			} else if ("3".equals(mDistance)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item2))
						.setChecked(true);
			} else if ("10".equals(mDistance)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_distance_radiogroup_item3))
						.setChecked(true);
			}
			if ("\u4e0d\u9650".equals(mAgeFrom)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup_item1)).setChecked(true);
			} else if ("16".equals(mAgeFrom)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup_item2)).setChecked(true);
			} else if ("22".equals(mAgeFrom)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_age_radiogroup_item3)).setChecked(true);
			}
			if ("\u4e0d\u9650".equals(mStatus)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_status_radiogroup_item1))
						.setChecked(true);
			} else if ("true".equals(mStatus)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_status_radiogroup_item2))
						.setChecked(true);
			}
			if ("\u4e0d\u9650".equals(mPortrait)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_portrait_radiogroup_item1))
						.setChecked(true);
			} else if ("true".equals(mPortrait)) {
				((RadioButton) view.findViewById(R.id.dialog_item_view_do_filter_portrait_radiogroup_item2))
						.setChecked(true);
			}

			// Listeners are attached after the buttons are preset, so presetting does not call
			// onCheckedChanged.
			mSexRadioGroup.setOnCheckedChangeListener(this);
			mDistanceRadioGroup.setOnCheckedChangeListener(this);
			mAgeRadioGroup.setOnCheckedChangeListener(this);
			mStatusRadioGroup.setOnCheckedChangeListener(this);
			mPortraitRadioGroup.setOnCheckedChangeListener(this);

			builder.setView(view);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					// do request here
					mIsRefresh = true;
					// OK restarts the search at page 1 the same way onRefresh does.
					mPage = 1;
					mArrayList.clear();
					// notify update
					mListViewAdapter.notifyDataSetChanged();
					doSearchUsersTask();
					// The button's click handler runs before the dialog is dismissed, so the
					// dismiss listener's doGetFilterCondition reads back the values stored here
					// and the chosen filter is kept.
					doStoreFilterCondition();
				}
			});

			// Cancel stores nothing; closing the dialog reloads the stored filter into the fields and
			// drops the dialog, so it is built from the stored filter next time.
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
				}
			});
			dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					doGetFilterCondition();
					removeDialog(DIALOG_DO_FILTER);
				}
			});

			break;
		}

		default:
			// Any other id is left to the base activity.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Writes all six filter fields to preferences; doGetFilterCondition reads the same six back.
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
	 * An empty stored distance defaults to "10000", so a search always sends a distance.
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

	private void doSearchUsersTask() {
		SearchUsersTask searchUsersTask = new SearchUsersTask();
		searchUsersTask.setDistance(mDistance);
		// Each sentinel value is sent as an empty string; other values are sent unchanged.
		if ("\u4e0d\u9650".equals(mSex)) {
			searchUsersTask.setGender("");
		} else {
			searchUsersTask.setGender(mSex);
		}
		// The sentinel age choice clears both the lower and upper bounds.
		if ("\u4e0d\u9650".equals(mAgeFrom)) {
			searchUsersTask.setAgeFrom("");
			searchUsersTask.setAgeTo("");
		} else {
			searchUsersTask.setAgeFrom(mAgeFrom);
			searchUsersTask.setAgeTo(mAgeTo);
		}
		if ("\u4e0d\u9650".equals(mStatus)) {
			searchUsersTask.setIsOnline("");
		} else {
			searchUsersTask.setIsOnline(mStatus);
		}
		if ("\u4e0d\u9650".equals(mPortrait)) {
			searchUsersTask.setHasHvatar("");
		} else {
			searchUsersTask.setHasHvatar(mPortrait);
		}
		// Page is sent as a decimal string, mPage 3 giving "3"; onTaskFinished compares the task's
		// page with the same form.
		searchUsersTask.setPage("" + mPage);
		runBaseTask(searchUsersTask, this);
	}

	/**
	 * Shows one of the grid and the list and hides the other.
	 */
	private void displayModeSwitch(DISPLAY_MODE mode) {
		mDisplayMode = mode;
		if (DISPLAY_MODE.GRID_VIEW == mode) {
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else if (DISPLAY_MODE.LIST_VIEW == mode) {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	// /////App Inner Msg Bus////
	private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast shows the filter dialog, built by onCreateDialog when none is cached.
			showDialog(DIALOG_DO_FILTER);
		};
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in init.
		unregisterReceiver(mAppReceiver);
		super.onDestroy();
	}

	private void findViews() {
		mPromptImageView = (ImageView) findViewById(R.id.tab_fans_layout_prompt_imageview);
		mGridView = (GridView) findViewById(R.id.tab_fans_layout_content_gridview);
		mListView = (PullToRefreshListView) findViewById(R.id.tab_fans_layout_content_listview);
	}

	private void setListeners() {
		mGridView.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	/**
	 * Appends a page, refreshes the rows, and closes a pending refresh header.
	 */
	private void updateArrayList(List<User> arrayList) {
		mArrayList.addAll(arrayList);
		mListViewAdapter.notifyDataSetChanged();
		if (mIsRefresh) {
			mListView.onRefreshComplete();
			mIsRefresh = false;
		}
	}

	@Override
	public void onRefresh() {
		// Set before the search so its result closes the pull-to-refresh header.
		mIsRefresh = true;
		mPage = 1;
		mArrayList.clear();
		mListViewAdapter.notifyDataSetChanged();
		doSearchUsersTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is offset by the pull-to-refresh header
		User user = mArrayList.get(position - 1);
		showZoneActivity(user.getId());
	}

	private void showZoneActivity(String userId) {
		Intent intent = new Intent();
		intent.setClass(this, ZoneActivity.class);
		// Key under which ZoneActivity is given the user id.
		intent.putExtra("extra_user_id", userId);
		startActivity(intent);
	}

	@Override
	public void onTaskFinished(Object object) {
		// Every finished task is handled as a BaseTask, and the switch dispatches on its task id.
		BaseTask task = (BaseTask) object;
		JSONObject json = task.getResponseJsonObject();
		switch (task.getTaskId()) {
		// Task id 6 is the search task started by doSearchUsersTask; a null response shows a
		// failure toast, while a null user list is ignored; either way a pending refresh closes
		// its header. A page other than mPage was asked for before a refresh and is dropped.
		case TaskID.TASK_SEARCH_USERS:
			// If a refresh happens while page 2 is loading, mPage becomes 1, so the later "2"
			// result does not match "1" and is not appended to the new list.
			if (!("" + mPage).equals(((SearchUsersTask) task).getPage())) {
				break;
			}
			if (json != null) {
				UsersResponse response = new UsersResponse(json);
				List<User> list = response.getUsers();
				if (list != null) {
					updateArrayList(list);
				}
			} else {
				showToast(getString(R.string.loading_failure));
			}
			// Runs for every matching result, including a failed one, so the header does not stay
			// open.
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
