/*
 * Lists the current user's notifications from the local notification store, opens the screen a
 * notification points to when it is tapped, and deletes one or all of them once the server
 * confirms. On start it loads the unread notifications and immediately marks them read in storage.
 * The title bar's right button swaps the list for the set fetched with the true flag. Deletion
 * goes through a confirm dialog, then a NotificationsDestroyTask, then onTaskFinished, which only
 * then removes the entries locally. mNotificationInfo and isDestoryAllNotifications carry the
 * user's choice across those steps.
 */
package com.ralrorix.module.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.zone.activity.PhotoCommentActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = NotificationActivity.class.getSimpleName();
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_DELETE_NOTIFICATION = 0;
	
	private static final int DIALOG_CLEAN_NOTIFICATIONS = 1;

	private TextView mTitlebarText;
	
	private Button mTitlebarLeftButton;
	
	private Button mTitlebarRightButton;
	
	private ListView mListView;

	private BaseAdapter mListViewAdapter;

	/**
	 * Backs both the adapter and row clicks; it holds the unread list at first and the full list
	 * after the right button is pressed.
	 */
	private List<NotificationInfo> mNotifications;
	
	private ImageView mPromptView;
	
	private String mUserId;
	
	/**
	 * The row last clicked or long-clicked; the delete dialog and the local removal both act on
	 * it.
	 */
	private NotificationInfo mNotificationInfo;
		
	// 判断是否要ALL DESTROY
	private boolean isDestoryAllNotifications;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);
		init();
	}

	private void init() {
		// Must run before findViews, because the title bar text and buttons looked up there come
		// from the layout installed here.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
		// 获取布局中组件的引用
		findViews();
		// 为相关组件设置事件监听器
		setListeners();
		// 定制标题bar
		mTitlebarText.setText(getString(R.string.notifications));
		mTitlebarRightButton.setVisibility(View.VISIBLE);
		mTitlebarRightButton.setText(getString(R.string.all));
		
		// The adapter reads mNotifications lazily, so it can be attached before the list
		// is loaded below.
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		
		// The user id must be set before loading, since both load methods query by it.
		mUserId = getStoredUserId();
		// 获取未读提醒信息列表
		initUnreadNotifications();
	}

	private void initUnreadNotifications() {
		// Passing false fetches the unread set. Each fetched entry is then set to read and saved
		// with updateNotification, while the same objects stay in the displayed list.
		mNotifications = mDataManager.getNotificationManager().getNotifications(mUserId, false);
		if (mNotifications != null) {
			mPromptView.setVisibility(View.GONE);
			for (NotificationInfo notificationInfo : mNotifications) {
				notificationInfo.setReaded("true");
				mDataManager.getNotificationManager().updateNotification(notificationInfo);
			}
		} else {
			// A null result shows the empty prompt, and the adapter then reports zero rows.
			mPromptView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initAllNotifications() {
		// Fetches with true instead of false and copies the result into a new list that replaces
		// the displayed one; later removals and clear act on this copy. A null result leaves the
		// current list and prompt as they were.
		List<NotificationInfo> readedNotifications = mDataManager.getNotificationManager().getNotifications(mUserId, true);
		if (readedNotifications != null) {
			mPromptView.setVisibility(View.GONE);
			mNotifications = new ArrayList<NotificationInfo>();
			mNotifications.addAll(readedNotifications);
			mListViewAdapter.notifyDataSetChanged();
		}
	}
	
	private void setListeners() {
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		mTitlebarLeftButton.setOnClickListener(this);
		mTitlebarRightButton.setOnClickListener(this);
	}

	private void findViews() {
		mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
		mListView = (ListView) findViewById(R.id.notification_layout_notifications_listview);
		mPromptView = (ImageView)findViewById(R.id.notification_layout_no_notification_prompt_imageview);
		mTitlebarLeftButton = (Button)findViewById(R.id.title_bar_left_button);
		mTitlebarRightButton = (Button)findViewById(R.id.title_bar_right_button);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.title_bar_left_button:
				finish();
				break;
			case R.id.title_bar_right_button:
				// The title becomes the two strings joined, which marks that the full list is
				// shown.
				mTitlebarText.setText(getString(R.string.all) + getString(R.string.notifications));
				initAllNotifications();
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one onOptionsItemSelected matches to open the clean dialog.
		menu.add(0, 0, 0, getString(R.string.clean_notifications));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {
			// 清除通知信息
			case 0:
				showDialog(DIALOG_CLEAN_NOTIFICATIONS);
				break;
		}

		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id and reuses the dialog afterwards. The listeners
		// therefore read mNotificationInfo and the list size when a button is pressed, not when
		// the dialog was built.
		Dialog dialog = null;
		switch (id) {
		
			// 删除通知信息对话框
			case DIALOG_DELETE_NOTIFICATION:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle(R.string.delete_notification);
				builder1.setMessage(R.string.delete_notification_confirm);
				builder1.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
	
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// Deletes the entry that the long click stored in
								// mNotificationInfo.
								doNotificationDestroyTask();
							}
						});
				builder1.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
	
							public void onClick(
									DialogInterface dialogInterface, int i) {
	
							}
						});
	
				dialog = builder1.create();
				break;
				
			case DIALOG_CLEAN_NOTIFICATIONS:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle(R.string.clean_notifications);
				builder2.setMessage(R.string.clean_notifications_confirm);
				builder2.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
	
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// Cleaning starts only when rows exist, which also guarantees the
								// list is non-null when doNotificationDestroyFromLocal later
								// clears it.
								if (mListViewAdapter.getCount() > 0) {
									isDestoryAllNotifications = true;
									doNotificationDestroyTask();
								} else {
									showToast(getString(R.string.no_notifications_to_clean));
								}
							}
						});
				builder2.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
	
							public void onClick(
									DialogInterface dialogInterface, int i) {
	
							}
						});
	
				dialog = builder2.create();
				break;
				
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Each of these navigations finishes this activity, so going back does not return to the list.
	 */
	private void showGoldCoinActivity() {
		Intent intent = new Intent();
		intent.setClass(this, GoldCoinActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void showZoneActivity(String userId) {
		Intent intent = new Intent();
		intent.setClass(this, ZoneActivity.class);
		intent.putExtra("extra_user_id", userId);
		startActivity(intent);
		finish();
	}
	
	private void showPhotoCommentActivity(String photoId) {
		Intent intent = new Intent();
		intent.putExtra("extra_photo_id", photoId);
		intent.setClass(this, PhotoCommentActivity.class);
		startActivity(intent);
		finish();
	}
	
	// 通知类型: 3 金币, 4 新粉丝, 6 照片评论
	private void doChoose(NotificationInfo notificationInfo) {
		String typeString = notificationInfo.getType();
		// Other types, and a null type, fall through without doing anything.
		if ("3".equals(typeString)) {
			showGoldCoinActivity();
		} else if ("4".equals(typeString)) {
			showZoneActivity(notificationInfo.getUserId());
		} else if ("6".equals(typeString)) {
			showPhotoCommentActivity(notificationInfo.getSourceId());
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		mNotificationInfo = mNotifications.get(position);
		showDialog(DIALOG_DELETE_NOTIFICATION);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		mNotificationInfo = mNotifications.get(position);
		doChoose(mNotificationInfo);
	}
	
	private void doNotificationDestroyTask() {
		NotificationsDestroyTask task = new NotificationsDestroyTask();
		// Deleting all sets no id; a single delete sets the id of the chosen entry when one is
		// held.
		if (!isDestoryAllNotifications) {
			if (mNotificationInfo != null) {
				task.setId(mNotificationInfo.getId());
			}
		}
		runBaseTask(task, this);
	}
	
	private void doNotificationDestroyFromLocal() {
		if (isDestoryAllNotifications) {
			// Runs only after the server confirmed. For the all case it passes null to the
			// manager, empties the shown list, and resets the flag so the next delete targets a
			// single entry again.
			mDataManager.getNotificationManager().deleteNotification(null);
			mNotifications.clear();
			mListViewAdapter.notifyDataSetChanged();
			isDestoryAllNotifications = false;
		} else {
			if (mNotificationInfo != null) {
				// remove matches the same object taken from this list; the stored copy is then
				// deleted too.
				mNotifications.remove(mNotificationInfo);
				mListViewAdapter.notifyDataSetChanged();
				mDataManager.getNotificationManager().deleteNotification(mNotificationInfo);
			}
		}
	}
	
	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNotifications == null ? 0 : mNotifications.size();
		}

		@Override
		public Object getItem(int position) {
			return mNotifications == null ? null : mNotifications.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final NotificationInfo item = (NotificationInfo) getItem(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.notification_listview_item, null);
				viewHolder = new ViewHolder();

				viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.notification_listview_item_icon_imageview);
				viewHolder.mStatusTextView = (TextView) convertView.findViewById(R.id.notification_listview_item_text_textview);
				viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.notification_listview_item_time_textview);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Types other than 3, 4 and 6 set no icon, so a recycled row keeps the icon of the
			// notification it showed before.
			String type = item.getType();
			if ("3".equals(type)) {
				viewHolder.mIcon.setBackgroundResource(R.drawable.ic_gold_coin_notify);
			} else if ("4".equals(type)) {
				viewHolder.mIcon.setBackgroundResource(R.drawable.ic_followed_notify);
			} else if ("6".equals(type)) {
				viewHolder.mIcon.setBackgroundResource(R.drawable.ic_comment_notify);
			}
			viewHolder.mStatusTextView.setText(item.getText());
			viewHolder.mTimeTextView.setText(ToolUtil.fixTimeStandardDisplay(item.getSendedAt()));
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView mIcon;
			TextView mStatusTextView;
			TextView mTimeTextView;
		}
	}

	@Override
	public void onTaskFinished(Object result) {
		BaseTask task = (BaseTask) result;
		JSONObject jsonObject = task.getResponseJsonObject();
		switch (task.getTaskId()) {
			// 删除通知
			case TaskID.TASK_NOTIFICATIONS_DESTROY:
				// Deletion counts as successful only when the reply's result is ok. Only then
				// are local entries removed, so a failed request leaves both the list and the
				// store unchanged; a failed clean also resets the flag, so the next delete is a
				// single one.
				if (jsonObject == null || !"ok".equals(jsonObject.optString("result"))) {
					isDestoryAllNotifications = false;
					showToast(getString(R.string.delete_notification_failure));
				} else {
					doNotificationDestroyFromLocal();
					showToast(getString(R.string.delete_notification_success));
				}
				break;
		}
	}
}
