/*
 * Shows and drives one conversation. init reads the friend's id and name from the intent, binds
 * the adapter to an empty list and starts the first DB load. Each finished load replaces
 * mFriendMessages, reverses it, refreshes and scrolls the list, then marks the unread entries
 * read. Sending disables the button and shows progress until the send task finishes. A reply with
 * an id is stored through the message manager, not added to the list, so the list itself only
 * changes when a DB load finishes, and onIMChange starts one on every message change.
 */
package com.ralrorix.module.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.activity.GiftCategoryActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Chat with one user: the conversation from the local DB (reloaded on every message change and
 * marked read), a text sent with messages/send_text, and the buttons to the message log, the
 * user's zone and the gift catalogue.
 */
public class SubChattingActivity extends CommonBaseActivity {
	private static final String TAG = SubChattingActivity.class.getSimpleName();
	/**
	 * Handed to the DB task as text, as the number of messages to load for this friend.
	 */
	private static final String MESSAGE_COUNT = "20";
	// the friend of the chat screen last shown; ReceiveMessageTask stores only his messages as read
	static String mShownFriendId;
	private ListView mListView;
	private EditText mInputEditText;
	private Button mSendButton;
	private ProgressBar mProgressBar;
	/**
	 * Null when the intent carries no extras; it is still passed to the DB task, the send task and
	 * every screen this one opens.
	 */
	private String mFriendId;
	private String mFriendName;
	/**
	 * Replaced wholesale by each DB load rather than appended to; it starts empty so the adapter
	 * has something to count before the first load finishes.
	 */
	private List<Message> mFriendMessages;
	private BaseAdapter mListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_chatting_layout);
		init();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFriendId = bundle.getString("extra_user_id");
			mFriendName = bundle.getString("extra_user_name");
		}
		// Falls back to the generic chat title when no name came with the intent.
		initTitlebar(ToolUtil.isEmpty(mFriendName) ? getString(R.string.chatting) : mFriendName);
		findViews();
		mFriendMessages = new ArrayList<Message>();
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		doGetFriendMessagesFromDBTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, not only at creation, so coming back to this screen after another
		// chat screen was shown makes this friend the shown one again.
		mShownFriendId = mFriendId;
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.sub_chatting_layout_listview);
		mInputEditText = (EditText) findViewById(R.id.sub_chatting_layout_input_edittext);
		mSendButton = (Button) findViewById(R.id.sub_chatting_layout_send_message_button);
		mProgressBar = (ProgressBar) findViewById(R.id.sub_chatting_layout_post_progressbar);
		mSendButton.setOnClickListener(this);
		findViewById(R.id.sub_chatting_layout_message_log_button).setOnClickListener(this);
		findViewById(R.id.sub_chatting_layout_personal_space_button).setOnClickListener(this);
		findViewById(R.id.sub_chatting_layout_send_gift_button).setOnClickListener(this);
	}

	private void doGetFriendMessagesFromDBTask() {
		GetFriendMessagesFromDBTask getFriendMessagesFromDBTask = new GetFriendMessagesFromDBTask();
		getFriendMessagesFromDBTask.setFriendId(mFriendId);
		getFriendMessagesFromDBTask.setCount(MESSAGE_COUNT);
		runBaseTask(getFriendMessagesFromDBTask, this);
	}

	private void doMessagesSendTextTask(String text) {
		MessagesSendTextTask messagesSendTextTask = new MessagesSendTextTask();
		messagesSendTextTask.setReceiverId(mFriendId);
		messagesSendTextTask.setText(text);
		// The button stays disabled until TASK_MESSAGES_SEND_TEXT finishes, whether it succeeds or
		// fails, so repeated taps cannot start a second send meanwhile.
		mSendButton.setEnabled(false);
		mProgressBar.setVisibility(View.VISIBLE);
		runBaseTask(messagesSendTextTask, this);
	}

	@Override
	protected void onIMChange(String fromUserId) {
		// fromUserId is not used; any message change reloads this friend's conversation from the
		// DB.
		doGetFriendMessagesFromDBTask();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sub_chatting_layout_send_message_button: {
			// Trimmed first, so input of only spaces sends nothing; the box keeps its text until a
			// send succeeds.
			String text = mInputEditText.getText().toString().trim();
			if (!ToolUtil.isEmpty(text)) {
				doMessagesSendTextTask(text);
			}
			break;
		}
		case R.id.sub_chatting_layout_message_log_button:
			startFriendActivity(MessageLogsActivity.class);
			break;
		case R.id.sub_chatting_layout_personal_space_button:
			startFriendActivity(ZoneActivity.class);
			break;
		case R.id.sub_chatting_layout_send_gift_button:
			startFriendActivity(GiftCategoryActivity.class);
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	private void startFriendActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// Every target screen gets the friend under ZoneActivity's user-id key, whichever class is
		// opened.
		intent.putExtra(ZoneActivity.EXTRA_USER_ID, mFriendId);
		startActivity(intent);
	}

	/**
	 * Marks the unread messages shown as read, on another thread; the change reloads the list once
	 * more, which then finds nothing unread.
	 */
	private void updateMessage() {
		final List<Message> unreadMessages = new ArrayList<Message>();
		for (Message message : mFriendMessages) {
			// Called on the constant, so a null readed counts as unread instead of throwing.
			if (!"true".equalsIgnoreCase(message.getReaded())) {
				unreadMessages.add(message);
			}
		}
		if (unreadMessages.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread on the list built just above, so a later reload that
					// replaces mFriendMessages does not change which messages are marked.
					mDataManager.getMessageManager().setIMRead(unreadMessages, "true");
				}
			}).start();
		}
	}

	@Override
	public void onTaskFinished(Object result) {
		BaseTask baseTask = (BaseTask) result;
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_GET_FRIEND_MESSAGES: {
			// The task's list becomes the adapter's data itself, and reverse works on it in place,
			// so rows show in the opposite order to the one the task returns.
			mFriendMessages = ((GetFriendMessagesFromDBTask) baseTask).getFriendAllMessages();
			Collections.reverse(mFriendMessages);
			mListViewAdapter.notifyDataSetChanged();
			// Scrolls only after the adapter is told of the new data, so the end of the new list
			// is reached.
			scrollToEnd(mListView);
			updateMessage();
			LogUtil.log(TAG, "num:" + mFriendMessages.size());
			break;
		}
		case TaskID.TASK_MESSAGES_SEND_TEXT: {
			mSendButton.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			JSONObject jsonObject = baseTask.getResponseJsonObject();
			// A missing reply object counts as a failed send, and so does a reply with an empty
			// id; in both cases the typed text stays in the box for another try.
			Message message = jsonObject == null ? null : new Message(jsonObject);
			if (message != null && !ToolUtil.isEmpty(message.getId())) {
				mInputEditText.setText("");
				// Stored through the manager rather than added to mFriendMessages directly; the
				// list picks it up on a later DB load.
				mDataManager.getMessageManager().addMessage(message);
			} else {
				showToast(getString(R.string.send_failure));
			}
			break;
		}
		}
	}

	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list, since each load assigns whatever the task returns.
			return mFriendMessages == null ? 0 : mFriendMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriendMessages == null ? null : mFriendMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message message = (Message) getItem(position);
			View view;
			// A message counts as mine when isCurrentUser accepts its sender id; mine use the
			// right-hand row layout, others the left-hand one.
			if (isCurrentUser(message.getSenderId())) {
				view = mLayoutInflater.inflate(R.layout.sub_chatting_layout_listview_item_right, null);
			} else {
				view = mLayoutInflater.inflate(R.layout.sub_chatting_layout_listview_item_left, null);
			}
			AsyncImageView userIcon = (AsyncImageView) view.findViewById(R.id.chatting_list_item_user_icon_imageview);
			TextView timeTextView = (TextView) view.findViewById(R.id.chatting_list_item_time_textview);
			TextView messageTextView = (TextView) view.findViewById(R.id.chatting_list_item_message_textview);
			AsyncImageView messageImageView = (AsyncImageView) view.findViewById(R.id.chatting_list_item_message_imageview);
			// Both layouts show the sender's avatar, so my own rows show my avatar as stored on
			// the message.
			userIcon.setUrl(message.getSenderAvatar());
			timeTextView.setText(ToolUtil.fixTimeStandardDisplay(message.getSendedAt()));
			messageTextView.setText(getMessageText(message));
			// Only gift messages with a source URL make the image visible; every other row leaves
			// the image view as the layout defines it.
			if ("3".equals(message.getType()) && !ToolUtil.isEmpty(message.getSourceUrl())) {
				messageImageView.setVisibility(View.VISIBLE);
				messageImageView.setUrl(message.getSourceUrl());
			}
			return view;
		}

		/**
		 * Winks and gifts are told as MainChattingActivity tells them; other types show their
		 * text.
		 */
		private String getMessageText(Message message) {
			boolean isMine = isCurrentUser(message.getSenderId());
			if ("2".equals(message.getType())) {
				return isMine ? "我动了 " + message.getReceiverName() + " 一下" : message.getSenderName() + " 动了你一下";
			} else if ("3".equals(message.getType())) {
				return isMine ? getString(R.string.i_sent_gift_to) + " " + message.getReceiverName()
						: message.getSenderName() + " 送给你一件礼物";
			}
			// Any type other than "2" and "3", null included, shows the raw text, which may itself
			// be null.
			return message.getText();
		}
	}

}
