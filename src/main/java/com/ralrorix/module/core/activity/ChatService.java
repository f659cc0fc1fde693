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
 * is gone: MainActivity starts it in onDestroy and stops it in init.
 */
public class ChatService extends Service {
	private static final String TAG = ChatService.class.getSimpleName();
	private ExecutorAsyncTask mReceiveTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log(TAG, "onCreate");
		BaseTask.setContext(getApplicationContext());
		ReceiveMessageTask receiveMessageTask = ReceiveMessageTask.getInstance();
		receiveMessageTask.setCancel(false);
		mReceiveTask = new ExecutorAsyncTask(receiveMessageTask, null);
		mReceiveTask.execute((BaseTask) null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log(TAG, "onDestroy");
		mReceiveTask.cancel(true);
		ReceiveMessageTask.getInstance().unsubscribe();
	}
}
