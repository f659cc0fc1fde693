/*
 * Lists the followers returned by FriendshipsFollowersTask in a pull-to-refresh list, pages
 * through them, and opens ZoneActivity for a tapped follower. A refresh clears mArrayList, resets
 * mPage to 1 and sends a request. getView asks for the next page when the second-to-last row is
 * drawn. onTaskFinished drops replies whose page no longer matches mPage and appends the rest
 * through updateArrayList. updateArrayList also switches an empty-state image on or off, and the
 * adapter reads mArrayList directly.
 */
package com.ralrorix.module.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.fans.UsersResponse;
import com.ralrorix.module.zone.task.FriendshipsFollowersTask;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的粉丝界面 .
 * 
 */
public class MyFansActivity extends CommonBaseActivity  implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	private static final String TAG = MyFansActivity.class.getSimpleName();
	
	private ArrayList<User> mArrayList;
	
	private BaseAdapter mListViewAdapter;
	
	private PullToRefreshListView mListView;
	
	/**
	 * Empty-state image, shown with ic_no_follower while no followers are loaded.
	 */
	private ImageView mPromptImageView;
	
	/**
	 * True while a pull-to-refresh is waiting for its first batch. updateArrayList sets it back to
	 * false.
	 */
	private boolean mIsRefresh = true;
	
	/**
	 * One-based page number. onTaskFinished also uses it to reject replies to pages asked for
	 * before the latest refresh.
	 */
	private int mPage;
	
	// the row the last next page was asked from, so binding it again asks no more
	private Object mPagedFrom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home);
		
		init();
	}
	
	/**
	 * Listeners and the adapter must be in place before initArrayList, because that call goes
	 * straight into onRefresh. onRefresh notifies the adapter and starts the first request.
	 */
	private void init() {
		initTitlebar(getString(R.string.my_fans));
		
		findViews();

		setListeners();

		mListViewAdapter = new FansListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		
		mPage = 1;

		initArrayList();
	}
	
	private void initArrayList() {
		mArrayList = new ArrayList<User>();

		onRefresh();
	}
	
	private void doFriendshipsFollowersTask() {
		FriendshipsFollowersTask friendshipsFollowersTask = new FriendshipsFollowersTask();
		// The page is sent as a decimal string, for example 3 becomes "3". onTaskFinished compares
		// the task's page field against the same form of mPage.
		friendshipsFollowersTask.setPage(mPage + "");
		runBaseTask(friendshipsFollowersTask, this);
	}
	
	private void findViews() {
		mPromptImageView = (ImageView) findViewById(R.id.tab_fans_layout_prompt_imageview);
				
		mListView = (PullToRefreshListView) findViewById(R.id.home_weiboList);
	}
	
	private void setListeners() {
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}
	
	/**
	 * Visibility of the prompt depends on the whole list after the append. An empty page that
	 * follows earlier pages therefore keeps the prompt hidden.
	 */
	private void updateArrayList(List<User> arrayList) {		 
		mArrayList.addAll(arrayList);		 
		
		if (mArrayList.size() > 0) {			 
			mPromptImageView.setVisibility(View.GONE);			 
		} else {
			mPromptImageView.setBackgroundResource(R.drawable.ic_no_follower);
			mPromptImageView.setVisibility(View.VISIBLE);
		}		
		mListViewAdapter.notifyDataSetChanged();		 
		if (mIsRefresh) {
			mListView.onRefreshComplete();
			mIsRefresh = false;
		}		 
	}
	
	//下拉刷新
	@Override
	public void onRefresh() {
		mIsRefresh = true;
		mPage = 1;

		mArrayList.clear();
		mListViewAdapter.notifyDataSetChanged();
		
		doFriendshipsFollowersTask();
	}
	
	//点击项目
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions run one ahead of mArrayList indices, so position 1 opens the first
		// follower.
		User user = mArrayList.get(position-1);
		showZoneActivity(user.getId());
	}
	
	/**
	 * Passes the id under "extra_user_id", the same key MyBuzzActivity reads in doUserId.
	 */
	private void showZoneActivity(String userId) {
		Intent intent = new Intent();
		intent.setClass(this, ZoneActivity.class);
		intent.putExtra("extra_user_id", userId);	
		startActivity(intent);
	}
	
	//返回
	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		JSONObject jsonObejct = baseTask.getResponseJsonObject();

		switch (baseTask.getTaskId()) {
		// Task id 30 is the followers request. When the response has no user list and nothing is
		// loaded yet, the empty prompt is shown here directly, because updateArrayList is not
		// called. A page other than mPage was asked for before a refresh and is dropped.
		case TaskID.TASK_FRIENDSHIPS_FOLLOWERS:
			// Example: paging asks for page 3, then a refresh sets mPage to 1. When the page-3
			// reply arrives, "3" does not equal "1", so the reply is skipped and the refresh
			// indicator is left alone.
			if (!("" + mPage).equals(((FriendshipsFollowersTask) baseTask).page)) {
				break;
			}
			// Any reply, with rows or without, ends a pull-to-refresh.
			mListView.onRefreshComplete();
			if (jsonObejct != null) {
				UsersResponse usersResponse = new UsersResponse(jsonObejct);
				List<User> userList = usersResponse.getUsers();
				
				if (userList != null) {
					updateArrayList(userList);
				} else {
					// With followers already shown, a reply with no list leaves the prompt as it
					// is.
					if (mArrayList.size() == 0) {
						mPromptImageView.setBackgroundResource(R.drawable.ic_no_follower);
						mPromptImageView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				showToast(getString(R.string.loading_failure));
			}
 
			break;

		default:
			break;
		}
	}
	
	public class FansListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// init sets the adapter before initArrayList creates the list, so the list can still
			// be null here.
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
			User user = (User) getItem(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = mLayoutInflater.inflate(R.layout.tab_fans_listview_item, null);
		 
				viewHolder.mIcon = (AsyncImageView) convertView.findViewById(R.id.tab_fans_listview_item_icon_imageview);
				viewHolder.mOnlineStatusTextView = (TextView) convertView.findViewById(R.id.tab_fans_listview_item_online_status_imageview);
				viewHolder.mNameTextView = (TextView)convertView.findViewById(R.id.tab_fans_listview_item_name_textview);
				viewHolder.mIntroductionTextView = (TextView)convertView.findViewById(R.id.tab_fans_listview_item_introduction_textview);
				viewHolder.mGenderTextView = (TextView)convertView.findViewById(R.id.tab_fans_listview_item_gender_textview);
				viewHolder.mDistanceTextView = (TextView)convertView.findViewById(R.id.tab_fans_listview_item_distance_textview); 

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Each "origin" in the avatar URL becomes "small" before the image loads.
			viewHolder.mIcon.setUrl(user.getAvatar().replace("origin", "small"));
			if (user.isOnline()) {
				viewHolder.mOnlineStatusTextView.setBackgroundResource(R.drawable.ic_online);
			} else {
				viewHolder.mOnlineStatusTextView.setBackgroundResource(R.drawable.ic_offline);
			}
			if (ToolUtil.isEmpty(user.getName())) {
				// With no name, the user id is shown instead.
				viewHolder.mNameTextView.setText(user.getId());
			} else {
				viewHolder.mNameTextView.setText(user.getName());
			}
			if (ToolUtil.isEmpty(user.getIntroduction())) {
				// Setting an empty string clears text left by the follower a recycled row last
				// showed.
				viewHolder.mIntroductionTextView.setText("");
			} else {
				viewHolder.mIntroductionTextView.setText(user.getIntroduction());
			}
			// Gender matching ignores case, so "F" selects the female icon. Any value other than m
			// or f gets the combined icon.
			if (user.getGender().equalsIgnoreCase("m")) {
				viewHolder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_male);					
			} else if (user.getGender().equalsIgnoreCase("f")) {
				viewHolder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_female);					
			} else {
				viewHolder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_male_female);
			}
			viewHolder.mDistanceTextView.setText(fixDistanceDisplay(user.getDistance()));	 

			// Loads the next page when the second-to-last row is drawn. Example: with 20 fans,
			// drawing row 18 requests page 2. Lists of one or two items never trigger this because
			// position 0 is skipped. The same row drawn again asks no more.
			if (position > 0 && position == getCount() - 2 && mPagedFrom != user) {
				mPagedFrom = user;
				mPage++;
				doFriendshipsFollowersTask();
			}

			return convertView;
		}
		
		/**
		 * Holds one fan row's subviews in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			AsyncImageView mIcon;
			TextView mOnlineStatusTextView;
			TextView mNameTextView;
			TextView mIntroductionTextView;
			TextView mGenderTextView;
			TextView mDistanceTextView;
		}
	}
}
