/*
 * Shows a list of gift categories fetched by a task and opens a gift gallery for the tapped one.
 * init resolves the recipient user id, attaches ListViewAdapter to the list and starts a
 * GiftsCategoriesTask. onTaskFinished swaps the fetched list into mArrayList and refreshes the
 * adapter. A tap passes the category id, name and recipient id to GiftGalleryActivity. That
 * activity is started for result so this screen can close when the gallery finishes with result 9.
 */
package com.ralrorix.module.zone.activity;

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
import com.ralrorix.module.zone.model.GiftsCategorys;
import com.ralrorix.module.zone.model.GiftsCategorysResponse;
import com.ralrorix.module.zone.task.GiftsCategoriesTask;
import com.ralrorix.quechao.R;

import java.util.List;

import org.json.JSONObject;

public class GiftCategoryActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = GiftCategoryActivity.class.getSimpleName();
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_category_layout);
		initTitlebar(getString(R.string.gift));
		init();
	}

	private void init() {
		doUserId();
		findViews();
		setListeners();
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		doGiftsCategoriesTask();
	}

	/**
	 * The intent's "extra_user_id" is used whenever the intent has any extras; if that key is
	 * missing, mUserId is null. Only an intent with no extras at all falls back to getStoredUserId().
	 */
	private void doUserId() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			mUserId = intent.getExtras().getString("extra_user_id");
		} else {
			mUserId = getStoredUserId();
		}
	}

	/**
	 * GiftGalleryActivity sets result 9 after sending a gift and before opening the gold coin
	 * screen. When request 8 returns that result, this screen closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ZoneActivity.JUMP_ACTIVITY: {
			if (resultCode == ZoneActivity.ACTIVITY_FINISH){
				finish();
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doGiftsCategoriesTask() {
		GiftsCategoriesTask categoriesTask = new GiftsCategoriesTask();
		runBaseTask(categoriesTask, this);
	}

	private void setListeners() {
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Keys that GiftGalleryActivity reads back from the intent.
	 */
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_NAME = "extra_name";
	private void showGiftGalleryActivity(String id, String name) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_NAME, name);
		intent.putExtra("extra_user_id", mUserId);
		intent.setClass(this, GiftGalleryActivity.class);
		startActivityForResult(intent, ZoneActivity.JUMP_ACTIVITY);
	}

	private ListView mListView;

	private void findViews() {
		mListView = (ListView) findViewById(R.id.gift_category_layout_listview);
	}

	/**
	 * Null until the first category reply arrives, so until then the adapter reports zero rows.
	 */
	private List<GiftsCategorys> mArrayList;
	private BaseAdapter mListViewAdapter;

	public class ListViewAdapter extends BaseAdapter {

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
			// Row ids are not used; clicks fetch the item by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each recycled row keeps its TextView in a ViewHolder tag, so findViewById runs only
			// when the row is first inflated.
			ViewHolder viewHolder = null;
			final GiftsCategorys giftsCategorys = (GiftsCategorys) getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.gift_category_layout_listview_item, null);
				viewHolder.mContent = (TextView) convertView.findViewById(R.id.gift_category_layout_listview_item_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mContent.setText(giftsCategorys.getName());
			return convertView;
		}

		class ViewHolder {
			TextView mContent;
		}

	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		JSONObject response = baseTask.getResponseJsonObject();
		// Only task id 47 is handled. A null response or a null list keeps the rows already shown.
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_GIFTS_CATEGORIES: {
			if (response != null) {
				GiftsCategorysResponse giftsCategorysResponse = new GiftsCategorysResponse(response);
				List<GiftsCategorys> list = giftsCategorysResponse.getList();
				if (list != null) {
					mArrayList = list;
					mListViewAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiftsCategorys giftsCategorys = (GiftsCategorys) parent.getItemAtPosition(position);
		showGiftGalleryActivity(giftsCategorys.getId(), giftsCategorys.getName());
	}

}
