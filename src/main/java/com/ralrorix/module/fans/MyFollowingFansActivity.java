/*
 * Shows the accounts the user follows as a list with pull-to-refresh, loading them page by page.
 * FriendshipsFollowingsTask fetches each page, and onTaskFinished appends the users it gets to
 * mArrayList, which the adapter draws. Binding the second-to-last row in getView asks for the next
 * page. A pull (onRefresh) clears the list and starts again from page 1. mPage, mIsRefresh and
 * mPagedFrom are shared by these paths and decide which results are kept and when the refresh
 * header closes.
 */
package com.ralrorix.module.fans;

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
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFollowingFansActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	PullToRefreshListView.OnRefreshListener {
    private static final String TAG = MyFollowingFansActivity.class.getSimpleName();
    private ArrayList<User> mArrayList;
    private PullToRefreshListView mListView;
    private BaseAdapter mListViewAdapter;
    private ImageView mPromptImageView;
    /**
     * Stays true from a refresh until its first result comes back, so only that result closes the
     * pull-to-refresh header.
     */
    private boolean mIsRefresh = true;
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
	findViews();
	setListeners();

	// The adapter must exist before initArrayList, because onRefresh calls notifyDataSetChanged on
	// it right away.
	mListViewAdapter = new FansListViewAdapter();
	mListView.setAdapter(mListViewAdapter);
	mPage = 1;
	initArrayList();
    }

    private void initArrayList() {
	mArrayList = new ArrayList<User>();
	onRefresh();
    }

    private void doFriendshipsFollowingsTask() {
	FriendshipsFollowingsTask friendshipsFollowingsTask = new FriendshipsFollowingsTask();
	// The page is sent as a string, and onTaskFinished compares the same form; for example, mPage
	// 3 becomes "3".
	friendshipsFollowingsTask.setPage("" + mPage);
	runBaseTask(friendshipsFollowingsTask, this);
    }

    public void onRefresh() {
	mIsRefresh = true;
	// Going back to page 1 means a reply still in flight for a later page fails the page check in
	// onTaskFinished and is dropped.
	mPage = 1;
	mArrayList.clear();
	mListViewAdapter.notifyDataSetChanged();
	doFriendshipsFollowingsTask();
    }

    private void findViews() {
	mPromptImageView = (ImageView) findViewById(R.id.tab_fans_layout_prompt_imageview);
	mListView = (PullToRefreshListView) findViewById(R.id.tab_fans_layout_content_listview);
    }

    private void setListeners() {
	mListView.setOnItemClickListener(this);
	mListView.setOnRefreshListener(this);
    }

    private void updateArrayList(List<User> arrayList) {
	mArrayList.addAll(arrayList);
	// The prompt image is shown only when the list is still empty after appending.
	if (mArrayList.size() > 0)
	    mPromptImageView.setVisibility(View.GONE);
	else {
	    mPromptImageView.setBackgroundResource(R.drawable.bkg_my_following);
	    mPromptImageView.setVisibility(View.VISIBLE);
	}
	mListViewAdapter.notifyDataSetChanged();
	// The flag is cleared after the header closes, so later page appends don't call
	// onRefreshComplete again.
	if(mIsRefresh) {
	  	mListView.onRefreshComplete();
	  	mIsRefresh = false;
	}
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// the pull-to-refresh header occupies position 0
	User user = mArrayList.get(position-1);
	String userId = user.getId();
	showZoneActivity(userId);
    }
    
    private void showZoneActivity(String userId) {
  	Intent intent = new Intent();
  	intent.setClass(this, ZoneActivity.class);
  	intent.putExtra("extra_user_id", userId);
  	startActivity(intent);
      }

    /**
     * Results arrive as the finished task; only task id 28 is handled here, and a page other than
     * mPage, asked for before a refresh, is dropped.
     */
    public void onTaskFinished(Object result) {
	BaseTask baseTask = (BaseTask) result;
	JSONObject response = baseTask.getResponseJsonObject();

	switch (baseTask.getTaskId()) {
	case TaskID.TASK_FRIENDSHIPS_FOLLOWINGS:
	    // Example: a refresh sets mPage to 1 while a request for page 3 is still running. That
	    // task's page "3" does not equal "1", so its users are not appended.
	    if (!("" + mPage).equals(((FriendshipsFollowingsTask) baseTask).page)) {
		break;
	    }
	    if (response != null) {
		UsersResponse usersResponse = new UsersResponse(
			response);
		List<User> arrayList = usersResponse.getUsers();
		if (arrayList != null) {
		    updateArrayList(arrayList);
		} else {
		    // If the reply holds no user list, the prompt appears only when nothing has been
		    // loaded yet. Rows already shown stay as they are.
		    if(mArrayList.size() == 0) {
			mPromptImageView.setBackgroundResource(R.drawable.bkg_my_following);
			mPromptImageView.setVisibility(View.VISIBLE);
		    }
		}
	    } else {
		// If no JSON arrives, only a toast is shown and the list is left unchanged.
		showToast(getString(R.string.loading_failure));
	    }
	    // A refresh that brought no users closes its header too.
	    if (mIsRefresh) {
		mListView.onRefreshComplete();
		mIsRefresh = false;
	    }
	    break;
	default:
	    break;
	}
    }
    
    public class FansListViewAdapter extends BaseAdapter {

	public int getCount() {
	    return mArrayList == null ? 0 : mArrayList.size();
	}

	public Object getItem(int position) {
	    return mArrayList == null ? null : mArrayList.get(position);
	}

	public long getItemId(int position) {
	    // Every row reports id 0, so callers get no use from the id argument.
	    return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    User user = (User) getItem(position);
	    ViewHolder viewHolder = null;

	    // Rows are inflated and their views are looked up only once. Recycled rows reuse the
	    // ViewHolder stored in their tag.
	    if (convertView == null) {
		viewHolder = new ViewHolder();
		convertView = mLayoutInflater.inflate(
			R.layout.tab_fans_listview_item, null);
		viewHolder.mIcon = (AsyncImageView) convertView
			.findViewById(R.id.tab_fans_listview_item_icon_imageview);
		viewHolder.mOnlineStatusTextView = (TextView) convertView
			.findViewById(R.id.tab_fans_listview_item_online_status_imageview);
		viewHolder.mNameTextView = (TextView) convertView
			.findViewById(R.id.tab_fans_listview_item_name_textview);
		viewHolder.mIntroductionTextView = (TextView) convertView
			.findViewById(R.id.tab_fans_listview_item_introduction_textview);
		viewHolder.mGenderTextView = (TextView) convertView
			.findViewById(R.id.tab_fans_listview_item_gender_textview);
		viewHolder.mDistanceTextView = (TextView) convertView
			.findViewById(R.id.tab_fans_listview_item_distance_textview);
		convertView.setTag(viewHolder);
	    } else {
		viewHolder = (ViewHolder) convertView.getTag();
	    }

	    // Swaps "origin" for "small" in the avatar URL before loading it.
	    viewHolder.mIcon.setUrl(user.getAvatar().replace("origin", "small"));
	    if (user.isOnline())
		viewHolder.mOnlineStatusTextView
			.setBackgroundResource(R.drawable.ic_online);
	    else
		viewHolder.mOnlineStatusTextView
			.setBackgroundResource(R.drawable.ic_offline);
	    // Without a name, the user's id is shown in its place.
	    if (ToolUtil.isEmpty(user.getName()))
		viewHolder.mNameTextView.setText(user.getId());
	    else
		viewHolder.mNameTextView.setText(user.getName());
	    if (ToolUtil.isEmpty(user.getIntroduction()))
		viewHolder.mIntroductionTextView.setText("");
	    else
		viewHolder.mIntroductionTextView.setText(user.getIntroduction());
	    // Gender "m" or "f", in either case, picks its icon; any other value shows the combined
	    // icon.
	    if (user.getGender().equalsIgnoreCase("m"))
		viewHolder.mGenderTextView
			.setBackgroundResource(R.drawable.ic_small_male);
	    else if (user.getGender().equalsIgnoreCase("f"))
		viewHolder.mGenderTextView
			.setBackgroundResource(R.drawable.ic_small_female);
	    else
		viewHolder.mGenderTextView
			.setBackgroundResource(R.drawable.ic_small_male_female);
	    viewHolder.mDistanceTextView.setText(fixDistanceDisplay(user
		    .getDistance()));

	    // load the next page when the list nears its end
	    if (position > 0 && position == getCount() - 2 && mPagedFrom != user) {
		mPagedFrom = user;
		// mPage is raised before the task is built, so the task carries the new page and
		// onTaskFinished accepts its result.
		mPage++;
		doFriendshipsFollowingsTask();
	    }

	    return convertView;
	}

	class ViewHolder {
	    AsyncImageView mIcon;
	    TextView mOnlineStatusTextView, mNameTextView,
		    mIntroductionTextView, mGenderTextView, mDistanceTextView;
	}
    }

}
