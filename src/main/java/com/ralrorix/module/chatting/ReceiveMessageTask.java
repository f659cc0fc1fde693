/*
 * Listens for pushed chat messages over a Redis publish/subscribe connection and turns each one
 * into a stored message and a notification. doWork calls subscribe, which blocks inside Jedis on
 * the user's channel until unsubscribe disconnects or the connection fails, and then clears the
 * started flag. Each published JSON payload is parsed into a Message, marked read when the
 * chatting screen is on top and showing that sender, saved through DataManager, and announced
 * through MyNotification. The connection and the started flag are static, so all instances share
 * them.
 */
package com.ralrorix.module.chatting;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.MyNotification;
import com.ralrorix.framework.core.PropertiesConfig;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.RalroRixApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class ReceiveMessageTask extends BaseTask {
	private static final String TAG = ReceiveMessageTask.class.getSimpleName();
	private static final String API = "http://api.messaging.example:8080/";
	/**
	 * Set true by onSubscribe and cleared on unsubscribe or when doWork returns, so a second
	 * doWork while subscribed returns at once.
	 */
	private static boolean mIsStarted = false;
	private static ReceiveMessageTask mInstance;
	private static Jedis mJedis;
	private Message mMessage;

	public static ReceiveMessageTask getInstance() {
		if (mInstance == null)
			mInstance = new ReceiveMessageTask();
		return mInstance;
	}

	/**
	 * Creates the shared connection on first use from the configured chat_host; on later calls it
	 * reconnects the existing object if it has dropped.
	 */
	public static Jedis getJedisInstance() {
		if (mJedis == null)
			mJedis = new Jedis(PropertiesConfig.getInstance().getValue("chat_host"), 6379, 300);
		else if (!mJedis.isConnected()) {
			mJedis.connect();
		}
		return mJedis;
	}

	public ReceiveMessageTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_MESSAGES_RECEIVE);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		// Keeps a second subscription from being opened on the shared connection.
		if (mIsStarted)
			return;
		try {
			subscribe();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after subscribe returns or throws, so the next doWork may subscribe again.
		mIsStarted = false;
	}

	public void setStarted(boolean b) {
		mIsStarted = b;
	}

	private void subscribe() {

		JedisPubSub jedisPubSub = new JedisPubSub() {

			@Override
			public void onUnsubscribe(String channel, int subscribedChannels) {
				LogUtil.log("jedis", "onUnsubscribe,arg0=" + channel + ",arg1=" + subscribedChannels);
				mIsStarted = false;
			}

			@Override
			public void onSubscribe(String channel, int subscribedChannels) {
				mIsStarted = true;
				LogUtil.log("jedis", "onSubscribe,arg0=" + channel + ",arg1=" + subscribedChannels);
			}

			@Override
			public void onPUnsubscribe(String pattern, int subscribedChannels) {
				LogUtil.log("jedis", "onPUnsubscribe,arg0=" + pattern + ",arg1=" + subscribedChannels);
			}

			@Override
			public void onPSubscribe(String pattern, int subscribedChannels) {
				LogUtil.log("jedis", "onPSubscribe,arg0=" + pattern + ",arg1=" + subscribedChannels);
			}

			@Override
			public void onPMessage(String pattern, String channel, String message) {
				LogUtil.log("jedis", "onPMessage,arg0=" + pattern + ",arg1=" + channel + ",arg2=" + message);
			}

			@Override
			public void onMessage(String channel, String message) {
				LogUtil.log("jedis", "onMessage,arg0=" + channel + ",arg1=" + message);
				try {
					JSONObject jsonObject = new JSONObject(message);
					// A payload that is not valid JSON throws before anything is stored or
					// notified, and is skipped after its stack trace is printed.
					mMessage = new Message(jsonObject);
					// A message from the friend currently open in the chatting screen is saved
					// already read; a message from anyone else stays unread.
					if (checkIfChattingIsRunning() && mMessage.getSenderId() != null
							&& mMessage.getSenderId().equals(SubChattingActivity.mShownFriendId)) {
						mMessage.setReaded("true");
					}
					DataManager dataManager = DataManager.getInstance(mContext);
					dataManager.getMessageManager().addMessage(mMessage);
					Context context = getContext();
					RalroRixApplication.setmSince_id(mMessage.getId());
					MyNotification myNotification = MyNotification.getInstance(context);
					myNotification.updateNotification(MyNotification.SHOW_MESSAGE, context.getString(R.string.notifications),
							context.getString(R.string.new_message) + ":" + mMessage.getText());
					LogUtil.log(TAG, mMessage.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String clientId = AppConfig.CLIENT_ID;
		String userID = AppPreference.getInstance(mContext).getUserId();
		// The channel joins the client id and the user id with an underscore: client "abc" and
		// user "42" subscribe to "abc_42".
		String myChannel = clientId + "_" + userID;
		LogUtil.log("myChannel", myChannel);
		Jedis jedis = getJedisInstance();
		jedis.subscribe(jedisPubSub, myChannel);
	}

	private boolean checkIfChattingIsRunning() {
		String chatingActivityName = SubChattingActivity.class.getSimpleName();
		return checkIfActivityIsRunning(chatingActivityName);
	}

	private boolean checkIfActivityIsRunning(String activityName) {
		boolean flag = false;
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 10 running tasks and matches on a substring of each top activity's class
		// name, so any top activity whose name contains the given name counts.
		List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo info : infos) {
			@SuppressWarnings("deprecation")
			ComponentName cn = info.topActivity;
			String className = cn.getClassName();
			if (className.contains(activityName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public void unsubscribe() {
		if (mJedis != null) {
			try {
				mJedis.disconnect();
			} catch (Exception e) {
				LogUtil.log(TAG,e.getMessage());
			}
			// Dropping the reference makes the next getJedisInstance build a new connection rather
			// than reuse the disconnected one.
			mJedis=null;
		}
		mIsStarted = false;

	}
}
