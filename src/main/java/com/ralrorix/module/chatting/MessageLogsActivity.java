/*
 * Shows a read-only history of chat messages with one friend, whose id arrives in the launching
 * intent's extras under "extra_user_id". init wires the views in order, hides the chat layout's
 * top and bottom bars, and starts a background task that loads the friend's messages from the
 * local database. onTaskFinished swaps in the result, reverses it and refreshes the list. When the
 * screen is destroyed, every message the list then holds is marked read on a separate thread.
 */
package com.ralrorix.module.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageLogsActivity extends CommonBaseActivity {
	private static final String TAG = MessageLogsActivity.class.getSimpleName();
	private ListView mListView;
	private LinearLayout mTopLayout;
	private LinearLayout mBottomLayout;
	/**
	 * Null when the intent carries no extras or no such key; it is passed to the load task
	 * unchanged.
	 */
	private String mFriendId;
	/**
	 * Starts as an empty list so the adapter and updateMessage have something to work with before
	 * the load task returns; when the task returns, the list is replaced, not filled.
	 */
	private List<Message> mFriendAllMessages;
	private BaseAdapter mListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_chatting_layout);
		init();
	}

	private void doUserId() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mFriendId = bundle.getString("extra_user_id");
		}

	}

	private void init() {
		initTitlebar(getString(R.string.message_log));
		doUserId();
		// findViews must run before the visibility and adapter calls below, which use the fields
		// it sets.
		findViews();
		// The shared chat layout is reused here; hiding these two bars leaves only the message
		// list.
		mTopLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		mFriendAllMessages = new ArrayList<Message>();
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		// Runs last, once the adapter is attached, so notifyDataSetChanged in onTaskFinished has a
		// list view to refresh.
		doGetFriendMessagesFromDBTask();
	}

	private void doGetFriendMessagesFromDBTask() {
		GetFriendMessagesFromDBTask getFriendAllMessagesFromDBTask = new GetFriendMessagesFromDBTask();
		getFriendAllMessagesFromDBTask.setFriendId(mFriendId);
		runBaseTask(getFriendAllMessagesFromDBTask, this);
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.sub_chatting_layout_listview);
		mTopLayout = (LinearLayout) findViewById(R.id.sub_chatting_layout_top_linearlayout);
		mBottomLayout = (LinearLayout) findViewById(R.id.sub_chatting_layout_bottom_linearlayout);
	}

	@Override
	public void onTaskFinished(Object result) {
		BaseTask baseTask = (BaseTask) result;
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_GET_FRIEND_MESSAGES: {
			GetFriendMessagesFromDBTask getFriendAllMessagesFromDBTask = (GetFriendMessagesFromDBTask) baseTask;
			mFriendAllMessages = getFriendAllMessagesFromDBTask.getFriendAllMessages();
			// Reverses the task's list in place: if it returns [c, b, a], the rows show a, b, c
			// from the top.
			Collections.reverse(mFriendAllMessages);
			mListViewAdapter.notifyDataSetChanged();
			LogUtil.log(TAG, "num:" + mFriendAllMessages.size());
			break;
		}
		}
	}

	private void updateMessage() {

		// The database write runs off the main thread so onDestroy does not wait on it. It reads
		// mFriendAllMessages when the thread runs, which is still the empty initial list if
		// loading never finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mDataManager.getMessageManager().setIMRead(mFriendAllMessages, "true");
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateMessage();
	}

	/**
	 * Each row comes straight from mFriendAllMessages by position; getItemId returns 0 for every
	 * row, which matches hasStableIds returning false.
	 */
	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFriendAllMessages == null ? 0 : mFriendAllMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriendAllMessages == null ? null : mFriendAllMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message message = (Message) getItem(position);
			View view = null;
			// Messages sent by the logged-in user use the right-aligned layout, and all others use
			// the left-aligned one.
			if (MessageLogsActivity.this.isCurrentUser(message.getSenderId())) {
				view = mLayoutInflater.inflate(R.layout.sub_chatting_layout_listview_item_right, null);
			} else {
				view = mLayoutInflater.inflate(R.layout.sub_chatting_layout_listview_item_left, null);
			}
			// The holder is filled only to bind this row's avatar URL, formatted send time and
			// text to the freshly inflated view.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mUserIcon = (AsyncImageView) view.findViewById(R.id.chatting_list_item_user_icon_imageview);
			viewHolder.mTimeTextView = (TextView) view.findViewById(R.id.chatting_list_item_time_textview);
			viewHolder.mMessageTextView = (TextView) view.findViewById(R.id.chatting_list_item_message_textview);
			viewHolder.mUserIcon.setUrl(message.getSenderAvatar());
			viewHolder.mTimeTextView.setText(ToolUtil.fixTimeStandardDisplay(message.getSendedAt()));
			viewHolder.mMessageTextView.setText(message.getText());
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		class ViewHolder {
			AsyncImageView mUserIcon;
			TextView mTimeTextView;
			TextView mMessageTextView;
		}
	}

}
