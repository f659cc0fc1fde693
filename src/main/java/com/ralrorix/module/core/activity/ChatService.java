package com.ralrorix.module.core.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ExecutorAsyncTask;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.chatting.ReceiveMessageTask;

/**
 * Keeps the chat receiver (ReceiveMessageTask, a Redis subscription) running while MainActivity
 * is gone: MainActivity starts it in onDestroy, after unsubscribing its own run, and stops it in
 * init, where its own poller finds the receiver still started and leaves it listening.
 */
public class ChatService extends Service {
	private static final String TAG = ChatService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log(TAG, "onCreate");
		BaseTask.setContext(getApplicationContext());
		new ExecutorAsyncTask(ReceiveMessageTask.getInstance(), null).execute((BaseTask) null);
	}
}
