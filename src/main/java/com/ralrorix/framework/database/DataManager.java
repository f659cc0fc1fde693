/*
 * Process-wide holder that lazily creates one instance each of the notification, message, buzz and
 * Sina Weibo buzz managers. All of them are built with the context kept by the first getInstance
 * call, since later context arguments are ignored.
 */
package com.ralrorix.framework.database;

import android.content.Context;

public class DataManager {

	private static DataManager mInstance = null;
	private static Context mContext = null;
	
	/**
	 * This NotificationManager is the type from this package, not android.app.NotificationManager,
	 * since only Context is imported.
	 */
	private NotificationManager mNotificationManager;
    private MessageManager mMessageManager;
    private BuzzManager mBuzzManager;
    private SinaWeiboBuzzManager mSinaWeiboBuzzManager;
	
	
	private DataManager(Context context){
		if(context != null){
			mContext = context;
		}		
	}
	
	public static DataManager getInstance(Context context){
		if(mInstance == null){
			mInstance = new DataManager(context);
		}
		return mInstance;
	}
	
	public NotificationManager getNotificationManager(){
		if(mNotificationManager == null){
			mNotificationManager = new NotificationManager(mContext);
		}
		return mNotificationManager;
	}
	
	public MessageManager getMessageManager(){
		if(mMessageManager == null){
			mMessageManager = new MessageManager(mContext);
		}
		return mMessageManager;
	}
	
	public BuzzManager getBuzzManager(){
		if(mBuzzManager == null){
			mBuzzManager = new BuzzManager(mContext);
		}
		return mBuzzManager;
	}

	public SinaWeiboBuzzManager getSinaWeiboBuzzManager() {
		if(mSinaWeiboBuzzManager == null){
			mSinaWeiboBuzzManager = new SinaWeiboBuzzManager(mContext);
		}
		return mSinaWeiboBuzzManager;
	}
}
