/*
 * Shows the gifts of one category in a grid and sends a chosen gift to a user, checking the cost
 * against the sender's point balance. init reads the category id, name and recipient id from the
 * intent. It then starts a balance request and a gift-list request, and their replies reach
 * onTaskFinished in either order. A tap stores the gift id and opens one of two dialogs. The
 * confirm dialog's OK runs GiftsSendTask; the not-enough dialog leads to GoldCoinActivity. Both
 * paths set result 9 and finish, and GiftCategoryActivity closes too when it receives that result.
 */
package com.ralrorix.module.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.goldcoin.CountsPointsTask;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.zone.model.Gifts;
import com.ralrorix.module.zone.model.GiftsResponse;
import com.ralrorix.module.zone.task.GiftsSendTask;
import com.ralrorix.module.zone.task.GiftsTask;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftGalleryActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = GiftGalleryActivity.class.getSimpleName();
	
	/**
	 * Balance from the points reply. It stays 0 until that reply arrives, so taps made before then
	 * are compared against 0.
	 */
	private int mCurrentPoints;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_gallery_layout);
		init();
	}

	private String mCategotyId;
	private String mName;
	private String mUserId;
	private void init() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			mCategotyId = bundle.getString(GiftCategoryActivity.EXTRA_ID);
			mName = bundle.getString(GiftCategoryActivity.EXTRA_NAME);
			mUserId = bundle.getString("extra_user_id");
			initTitlebar(mName);
		}
		findViews();
		setListeners();
		// An empty list lets the grid show nothing until the gift reply arrives.
		mArrayList = new ArrayList<Gifts>();
		mAdapter = new GiftAdapter();
		gridView.setAdapter(mAdapter);
		doCountsPoints();
		doGiftsTask();
	}
	
	private void doGiftsTask() {
		GiftsTask giftsTask = new GiftsTask();
		// Category "0" is sent as an empty id instead of "0".
		if (mCategotyId.equals("0")){
			mCategotyId = "";
		}
		giftsTask.setCategoryId(mCategotyId);
		runBaseTask(giftsTask, this);
	}
	
	private void doCountsPoints(){
		CountsPointsTask countsPointsTask = new CountsPointsTask();
		runBaseTask(countsPointsTask, this);
	}

	private GridView gridView;

	private void setListeners() {
		gridView.setOnItemClickListener(this);
	}

	private void findViews() {
		gridView = (GridView) findViewById(R.id.gift_gallery_layout_gridview);
	}

	private List<Gifts> mArrayList;
	private GiftAdapter mAdapter;

	public class GiftAdapter extends BaseAdapter {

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
			ViewHolder viewHolder = null;
			final Gifts gifts = (Gifts) getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.gift_gallery_layout_gridview_item, null);
				viewHolder.mIcon = (AsyncImageView) convertView.findViewById(R.id.gift_gallery_layout_gridview_item_icon);
				viewHolder.mCost = (TextView) convertView.findViewById(R.id.gift_gallery_layout_gridview_item_cost);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every "origin" in the image URL is replaced by "small", so a path segment origin
			// loads from small instead.
			viewHolder.mIcon.setUrl(gifts.getImageUrl().replace("origin", "small"));
			// The cost is shown with a "$" suffix; for example, 20 shows as 20$.
			viewHolder.mCost.setText(gifts.getCost()+"$");
			return convertView;
		}

		class ViewHolder {
			AsyncImageView mIcon;
			TextView mCost;
		}

	}

	protected static final int DIALOG_SEND_GIFTS = 0;
	protected static final int DIALOG_NO_ENOUGH_GOLD_COIN = 1;
	/**
	 * Gift chosen by the last tap. It is set before either dialog opens, so the confirm button
	 * sends that gift.
	 */
	private String mGiftId;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SEND_GIFTS: {
			AlertDialog.Builder builder = new AlertDialog.Builder(GiftGalleryActivity.this);
			builder.setMessage(R.string.send_gift_to_friend);
			builder.setTitle(R.string.prompt);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doGiftsSendTask();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;
		}
		case DIALOG_NO_ENOUGH_GOLD_COIN: {
			AlertDialog.Builder builder = new AlertDialog.Builder(GiftGalleryActivity.this);
			builder.setMessage(R.string.no_enough_gold_coin);
			builder.setTitle(R.string.prompt);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// setResult and finish run before GoldCoinActivity is started. Result 9 also
					// makes GiftCategoryActivity finish.
					setResult(ZoneActivity.ACTIVITY_FINISH);
					finish();
					showGoldCoinActivity();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;
		}
		default: {
			// Any other dialog id is handed to the superclass.
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}
	
	private void doGiftsSendTask() {
		GiftsSendTask giftsSendTask = new GiftsSendTask();
		giftsSendTask.setId(mGiftId);
		giftsSendTask.setReceiverId(mUserId);
		runBaseTask(giftsSendTask, this);
	}
	
	private void showGoldCoinActivity(){
		Intent intent = new Intent();
		intent.setClass(this, GoldCoinActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Gifts gifts = (Gifts) parent.getItemAtPosition(position);
		// Sending is allowed only when the cost is at most the balance. A cost of 20 with 15
		// points opens the not-enough dialog; a cost of 15 with 15 points opens the confirm
		// dialog.
		int costs = Integer.parseInt(gifts.getCost());
		mGiftId = gifts.getId();
		if (costs > mCurrentPoints){
			showDialog(DIALOG_NO_ENOUGH_GOLD_COIN);
		} else {
			showDialog(DIALOG_SEND_GIFTS);
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		JSONObject response = baseTask.getResponseJsonObject();
		// Replies are told apart by task id: 23 carries the point balance, 48 the gift list and 49
		// the send result.
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_COUNTS_POINTS:{
			if (response != null) {
				try {
					// A missing "points" key throws JSONException, which is only printed. An empty
					// value keeps the previous balance.
					String points = response.getString("points");
					if (!TextUtils.isEmpty(points)) {
						mCurrentPoints = Integer.parseInt(points);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.loading_failure));
				LogUtil.log(TAG, getString(R.string.loading_failure));
			}
			break;
		}
		case TaskID.TASK_GIFTS:{
			if (response != null) {
				GiftsResponse giftsResponse = new GiftsResponse(response);
				List<Gifts> list = giftsResponse.getList();
				if (list != null) {
					mArrayList = list;
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		case TaskID.TASK_GIFTS_SEND:{
			if (response != null){
				// A non-empty message id counts as success. The message is then added to the
				// message manager, and result 9 closes this screen and the category list. A null
				// response shows nothing.
				Message message = new Message(response);
				if (!ToolUtil.isEmpty(message.getId())){
					showToast(getString(R.string.send_gift_success));
					mDataManager.getMessageManager().addMessage(message);
					setResult(ZoneActivity.ACTIVITY_FINISH);
					finish();
				}else{
					showToast(getString(R.string.send_gift_failure));
				}
			}
			break;
		}
		}
	}
}
