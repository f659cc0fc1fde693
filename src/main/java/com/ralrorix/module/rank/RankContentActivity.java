/*
 * Loads and shows one ranking chosen by the int category extra from RankCatagoryActivity, and
 * opens a user's zone when a row is tapped. init wires the views and an adapter over the empty
 * mArrayList, then doRankCatagoryId sets the titles and starts the matching task. onTaskFinished
 * parses the task's JSON, appends the entries to mArrayList and notifies the adapter. The adapter
 * and the click handler both dispatch on each item's runtime type to read its user and count.
 */
package com.ralrorix.module.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * RankContentActivity
 *
 */
public class RankContentActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Set only when the intent carries extras; otherwise it keeps the default 0 but no task is
	 * started.
	 */
	private int mRankCatagoryId;
	private static final String TAG = RankContentActivity.class.getSimpleName();
	/**
	 * ListViewAdapter
	 *
	 */
	public class ListViewAdapter extends BaseAdapter{
		class ViewHolder{
			AsyncImageView mIcon;
			TextView mName;
			/**
			 * A TextView despite its name: getView only swaps its background between the online
			 * and offline drawables and makes it visible.
			 */
			TextView mOnlineStatusImageView;
			TextView mStatusTextView;
			TextView mTimeDistanceTextView;
			TextView mPositionTextView;
			TextView mCountTextView;
		}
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
			// Ids are not used; every row reports 0, in line with hasStableIds returning false.
			return 0;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The item's runtime type picks which count getter fills mCountTextView and where the
			// user comes from.
			Object item = getItem(position);
			User user = null;
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.rank_content_layout_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mIcon = (AsyncImageView) convertView.findViewById(R.id.rank_content_layout_listview_item_icon_imageview);
				viewHolder.mName = (TextView) convertView.findViewById(R.id.rank_content_layout_listview_item_name_textview);
				viewHolder.mOnlineStatusImageView = (TextView) convertView.findViewById(R.id.rank_content_layout_listview_item_online_status_imageview);
				viewHolder.mStatusTextView = (TextView) convertView.findViewById(R.id.rank_content_layout_listview_item_status_textview);
				viewHolder.mTimeDistanceTextView = (TextView) convertView.findViewById(R.id.rank_content_layout_listview_item_time_distance_textview);
				viewHolder.mPositionTextView = (TextView) convertView.findViewById(R.id.rank_content_layout_listview_item_position_textview);
				viewHolder.mCountTextView = (TextView) convertView.findViewById(R.id.rank_content_layout_listview_item_count_textview);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(item instanceof RankingsFollowers){
				RankingsFollowers rankingsFollowers = (RankingsFollowers) item;
				viewHolder.mCountTextView.setText(rankingsFollowers.getFollowersCount());
				user = rankingsFollowers.getUser();
			}else if(item instanceof RankingsGifts){
				RankingsGifts rankingsGifts = (RankingsGifts) item;
				viewHolder.mCountTextView.setText(rankingsGifts.getGiftsCount());
				user = rankingsGifts.getUser();
			}else if(item instanceof RankingsPoints){
				RankingsPoints rankingsPoints = (RankingsPoints) item;
				viewHolder.mCountTextView.setText(rankingsPoints.getPoints());
				user = rankingsPoints.getUser();
			}
			if(user != null){
				viewHolder.mIcon.setUrl(user.getAvatar());
				viewHolder.mName.setText(user.getName());
				// The rank shown is the 1-based list position, not a value from the response:
				// position 0 shows "1".
				viewHolder.mPositionTextView.setText("" + (position + 1));
				if(user.isOnline()){
					viewHolder.mOnlineStatusImageView.setBackgroundResource(R.drawable.ic_online);
				}else{
					viewHolder.mOnlineStatusImageView.setBackgroundResource(R.drawable.ic_offline);
				}
				viewHolder.mOnlineStatusImageView.setVisibility(View.VISIBLE);
			}else {
				// With no user, the avatar, name, rank and status views are not touched, so a
				// recycled row keeps its earlier values for them.
				LogUtil.log(TAG, "user is null");
			}
			return convertView;
		}
	}

	private BaseAdapter mListViewAdapter;
	
	private ListView mListView;
	
	private TextView mTitleTextView;
	
	/**
	 * Raw list shared by the adapter and onTaskFinished; init creates it empty and each finished
	 * task appends RankingsFollowers, RankingsGifts or RankingsPoints objects.
	 */
	private ArrayList mArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.rank_content_layout);
    	init();
	}
	
	/**
	 * Chooses the title bar, header text and loading task from the category id; an unknown id or
	 * missing extras leaves the title unset and starts no task, so the list stays empty.
	 */
	private void doRankCatagoryId(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			// Bundle.getInt returns 0 when the key is missing, which matches FANS_RANK_LIST, so a
			// bundle without this extra still loads the followers ranking.
			mRankCatagoryId = bundle.getInt(RankCatagoryActivity.EXTRA_ID);
			switch (mRankCatagoryId) {
			case RankCatagoryActivity.FANS_RANK_LIST :
				initTitlebar(getString(R.string.fans_rank_list));
				mTitleTextView.setText(getString(R.string.fans_rank_list_title_msg));
				doRankingsFollowersTask();
				break;
			case RankCatagoryActivity.GIFTS_RANK_LIST:
				initTitlebar(getString(R.string.gifts_rank_list));
				mTitleTextView.setText(getString(R.string.gifts_rank_list_title_msg));
				doRankingsGiftsTask();
				break;
			case RankCatagoryActivity.POINTS_RANK_LIST:
				initTitlebar(getString(R.string.points_rank_list));
				mTitleTextView.setText(getString(R.string.points_rank_list_title_msg));
				doRankingsPointsTask();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Order matters: findViews must come before setListeners, and the list and adapter must exist
	 * before doRankCatagoryId, which writes the header text and starts the task whose result is
	 * appended to mArrayList.
	 */
	private void init(){
		findViews();
		setListeners();
		mArrayList = new ArrayList<String>();
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		doRankCatagoryId();
	}
	private void setListeners() {
		mListView.setOnItemClickListener(this);
	}

	private void findViews() {
		mTitleTextView = (TextView) findViewById(R.id.rank_content_layout_title_textview);
		mListView = (ListView) findViewById(R.id.rank_content_layout_listview);
	}

	
	private void doRankingsGiftsTask(){
		RankingsGiftsTask rankingsGiftsTask = new RankingsGiftsTask();
		// The result arrives in onTaskFinished, which recognises it by the task id set in the
		// task's constructor.
		runBaseTask(rankingsGiftsTask, this);
	}
	
	private void doRankingsPointsTask(){
		RankingsPointsTask rankingsPointsTask = new RankingsPointsTask();
		runBaseTask(rankingsPointsTask, this);
	}
	
	private void doRankingsFollowersTask(){
		RankingsFollowersTask rankingsFollowersTask = new RankingsFollowersTask();
		runBaseTask(rankingsFollowersTask, this);
	}
	
	private void notifyDataChanged(){
		mListViewAdapter.notifyDataSetChanged();
	}
	
	private void showZoneActivity(String userId){
		Intent intent = new Intent();
		intent.setClass(this, ZoneActivity.class);
		// The key is a literal here, not a shared constant, so it must match the one ZoneActivity
		// reads.
		intent.putExtra("extra_user_id", userId);
		startActivity(intent);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The user is found by the same type checks as in getView; a tap on an entry of another
		// type, or one without a user, opens nothing.
		Object item = parent.getItemAtPosition(position);
		User user = null;
		if(item instanceof RankingsFollowers){
			RankingsFollowers rankingsFollowers = (RankingsFollowers) item;
			user = rankingsFollowers.getUser();
		}else if(item instanceof RankingsGifts){
			RankingsGifts rankingsGifts = (RankingsGifts) item;
			user = rankingsGifts.getUser();
		}else if(item instanceof RankingsPoints){
			RankingsPoints rankingsPoints = (RankingsPoints) item;
			user = rankingsPoints.getUser();
		}
		if(user != null){
			showZoneActivity(user.getId());
		}
	}
	@Override
	public void onTaskFinished(Object task) {
		// Every task reported here is assumed to be a BaseTask; the switch on its id selects the
		// response parser.
		BaseTask baseTask = (BaseTask) task;
		JSONObject jsonObject = baseTask.getResponseJsonObject();
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_RANKINGS_POINTS: // points ranking
			// Failure has two forms handled alike: no JSON object, or a parsed list that is null
			// because the rankings array was empty, began with null or failed to parse. Both show
			// a toast and log.
			if(jsonObject != null){
				RankingsPointsResponse response = new RankingsPointsResponse(jsonObject);
				List<RankingsPoints> rankingsPoints = response.getRankingsPoints();
				if(rankingsPoints != null){
					// Entries are appended, not replaced, so the adapter sees them after
					// notifyDataChanged.
					mArrayList.addAll(rankingsPoints);
					notifyDataChanged();
				}else{
					showToast(getString(R.string.loading_failure));
					LogUtil.log(TAG, getString(R.string.loading_failure));
				}
			}else{
				showToast(getString(R.string.loading_failure));
				LogUtil.log(TAG, getString(R.string.loading_failure));
			}
			break;
		// Same flow as the points case, with the followers parser.
		case TaskID.TASK_RANKINGS_FOLLOWERS: // followers ranking
			if(jsonObject != null){
				RankingsFollowersResponse response = new RankingsFollowersResponse(jsonObject);
				List<RankingsFollowers> rankingsFollowers = response.getRankingsFollowers();
				if(rankingsFollowers != null){
					mArrayList.addAll(rankingsFollowers);
					notifyDataChanged();
				}else{
					showToast(getString(R.string.loading_failure));
					LogUtil.log(TAG, getString(R.string.loading_failure));
				}
			}else{
				showToast(getString(R.string.loading_failure));
				LogUtil.log(TAG, getString(R.string.loading_failure));
			}
			break;
		// Same flow again for gifts.
		case TaskID.TASK_RANKINGS_GIFTS: // gifts ranking
			if(jsonObject != null){
				RankingsGiftsResponse response = new RankingsGiftsResponse(jsonObject);
				List<RankingsGifts> rankingsGifts = response.getRankingsGifts();
				if(rankingsGifts != null){
					mArrayList.addAll(rankingsGifts);
					notifyDataChanged();
				}else{
					showToast(getString(R.string.loading_failure));
					LogUtil.log(TAG, getString(R.string.loading_failure));
				}
			}else{
				showToast(getString(R.string.loading_failure));
				LogUtil.log(TAG, getString(R.string.loading_failure));
			}
			break;
		default:
			break;
		}
	}
}
