/*
 * Posts, replaces and cancels the app's status-bar notification for new chat messages through the
 * system NotificationManager. showNotification builds a fixed "new message" notification through
 * createNotification. updateNotification first cancels the old notification, then either posts one
 * carrying the given text or, when the sub chatting screen is on top of a running task, only plays
 * a tone through playAlertSound. Only SHOW_MESSAGE produces a notification; any other id yields
 * none.
 */
package com.ralrorix.framework.core;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ralrorix.module.chatting.MainChattingActivity;
import com.ralrorix.module.chatting.SubChattingActivity;
import com.ralrorix.quechao.R;

import java.io.IOException;
import java.util.List;

public class MyNotification {
	
	private static final String TAG = MyNotification.class.getSimpleName();
	
	private int mNotificationId;
	private Context mContext;
	/**
	 * Created by the first getInstance call and kept for the process; later calls ignore their
	 * context argument.
	 */
	private static MyNotification mInstance;
	
	/**
	 * The only id for which createNotification and updateNotification build a notification.
	 */
	public static final int SHOW_MESSAGE = 0;
	
	/**
	 * Title used by createNotification; both constructors set it to the app name.
	 */
	private String mLatestTitle;
	
	public static MyNotification getInstance(Context context){
		if(null == mInstance){
			mInstance = new MyNotification(context);
		}
		return mInstance;
	}
	
	/**
	 * Leaves mNotificationId at 0, which equals SHOW_MESSAGE, so showNotification() and
	 * dismissNotification() act on the message notification.
	 */
	public MyNotification(Context cxt){
		if(null != cxt){
			mContext = cxt;
		}
		
		mLatestTitle = cxt.getText(R.string.app_name).toString();
	}
	
	public MyNotification(Context cxt, int notificationId){
		mContext = cxt;
		mNotificationId = notificationId;
		mLatestTitle = cxt.getText(R.string.app_name).toString();
	}
	
	public int showNotification(){
		showNotification(mNotificationId);
		return mNotificationId;
	}
	
	/**
	 * The flags assignment replaces any flags set by createNotification, so the notification
	 * lights the LED and is removed once tapped. Returns the id whether or not anything was
	 * posted.
	 */
	public int showNotification(int notificationId){
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification n = createNotification(notificationId);
		
		if (n != null) {
			n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

			n.tickerText = mContext.getString(R.string.app_name);

            // Vibration pattern in milliseconds, alternating off and on from the start: wait 100,
            // vibrate 250, wait 100, vibrate 500.
            n.vibrate = new long[] { 100, 250, 100, 500};
            if (isSoundEnable()) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
			nm.notify(notificationId, n);
		}
		return notificationId;
	}
	
	/**
	 * Returns the posted notification, or null when the chatting screen is showing or the id is
	 * not SHOW_MESSAGE. In both null cases the earlier notification under this id has already been
	 * cancelled.
	 */
	public Notification updateNotification(int notificationId, String contentTitle, String contentText) {
		
		NotificationManager notificationManager =
            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = null;
		dismissNotification(notificationId);
		
		switch (notificationId) {
            case SHOW_MESSAGE:
            	if(!checkIfChattingIsRunning()){
            		
	                Intent intent = new Intent(mContext, MainChattingActivity.class);
	                // SINGLE_TOP reuses the chat activity if it is already on top instead of
	                // stacking a new one.
	                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
	                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	                int icon = R.drawable.icon;
	                n = new Notification(icon, contentText,
	                         System.currentTimeMillis());
	                n.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), contentText, contentIntent);
            	}else{
            		// chatting screen is already open, only play a sound
            		playAlertSound();
            		
            		return null;
            	}
                break;
            default:
                break;
        }
			
		if (n != null) {
			
			// No vibrate pattern is set here, unlike showNotification.
			n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

			if (isSoundEnable()) {
	            n.defaults |= Notification.DEFAULT_SOUND;
	        }
			
			notificationManager.notify(notificationId, n);
		}
		
		return n;
	}
	

	
	/**
	 * Plays the notification tone once on the alarm stream, falling back to the ringtone URI.
	 * Nothing plays when alarm volume is 0, and in that case the player is released at once.
	 */
	protected void playAlertSound(){
	    Uri alert = null;

	    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	    if(alert == null)  // fall back to the default ringtone
	        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

	    mMediaPlayer = new MediaPlayer();
	    try {
	        mMediaPlayer.setDataSource(mContext, alert);
	    } catch (IllegalArgumentException e) {
	    	e.printStackTrace();
	    } catch (SecurityException e) {
	    	e.printStackTrace();
	    } catch (IllegalStateException e) {
	    	e.printStackTrace();	    	
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }

	    final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

	    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
	        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	        try {
	            mMediaPlayer.prepare();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
	        });


	        mMediaPlayer.start();
	    } else {
	        mMediaPlayer.release();
	    }
	}
	
	

    private boolean isSoundEnable() {
        return true;
    }

	/**
	 * Returns null for any id other than SHOW_MESSAGE, which showNotification checks before
	 * posting. The PendingIntent is ONE_SHOT, so it can be sent only once.
	 */
	private Notification createNotification(int notificationId) {
		Notification n = null;
		
		switch (notificationId) {
      
	        case SHOW_MESSAGE:
	                PendingIntent messagingMessagesIntent = PendingIntent.getActivity(mContext, 0,
	                        new Intent(mContext, MainChattingActivity.class), PendingIntent.FLAG_ONE_SHOT);
	                
	                String contentText = mContext.getString(R.string.you_have_received_new_message);
	                int icon = R.drawable.icon;
	                n = new Notification(icon, "DDTui Notification Message",
		                         System.currentTimeMillis());
	                n.setLatestEventInfo(mContext, mLatestTitle, contentText , messagingMessagesIntent);
                break;
	        	default:
	        		break;
	        }
		return n;
	}

	public void dismissNotification() {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(mNotificationId);
	}

	public void dismissNotification(int notificationId) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}	
	
	/**
	 * Compares against the simple name of SubChattingActivity, so MainChattingActivity on top does
	 * not count as running.
	 */
	private boolean checkIfChattingIsRunning() {
		String chattingActivityName = SubChattingActivity.class.getSimpleName();
		return checkIfActivityIsRunning(chattingActivityName);
	}
	
	/**
	 * Looks at up to 10 running tasks and matches by substring of each task's top activity class
	 * name, then stops at the first match. For example,
	 * "com.ralrorix.module.chatting.SubChattingActivity" contains "SubChattingActivity".
	 */
	private boolean checkIfActivityIsRunning(String activityName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);

		for (ActivityManager.RunningTaskInfo info : list) {
			ComponentName topActivity = info.topActivity;
			String className = topActivity.getClassName();
			if (className.contains(activityName)) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
	
	/**
	 * A new player is created by each playAlertSound call and replaces this reference. The player
	 * is released on completion, or at once when alarm volume is 0.
	 */
	MediaPlayer mMediaPlayer;

	/**
	 * Cancels only the SHOW_MESSAGE id, not every notification the app posted.
	 */
	public void cancelAll() {
		dismissNotification(SHOW_MESSAGE);		
	}

}
