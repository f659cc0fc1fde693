/*
 * Holds the integer codes that tell each kind of task apart: sign-up and sign-in, statuses,
 * photos, comments, friendships, messages, gifts, rankings and more. Fields of an interface are
 * implicitly public, static and final. As compile-time constants, their values are copied into
 * every class that uses them, so a changed number takes effect there only after those classes are
 * recompiled.
 */
package com.ralrorix.framework.core;

public interface TaskID {

	/**
	 * Codes rise from 0 in declaration order, up to 63 for TASK_FEEDBACKS_CREATE at the end.
	 */
	public static final int TASK_SIGN_UP = 0;
	public static final int TASK_REQUEST_ACCESS_TOKEN = 1;
	public static final int TASK_OAUTH2_SINA_WEIBO_SIGN_IN = 2;
	public static final int TASK_REQUEST_SINA_WEIBO_ACCESS_TOKEN = 3;
	public static final int TASK_UPDATE_FANSBOOK_PASSWORD = 4;
	public static final int TASK_SIGN_OUT = 5;
	public static final int TASK_SEARCH_USERS = 6;
	public static final int TASK_SHOW_ACCOUNT = 7;
	public static final int TASK_PROFILE_UPDATE = 8;
	public static final int TASK_UPDATE_USER = 6;

	public static final int TASK_STATUSES_UPDATE = 9;
	public static final int TASK_STATUSES_UPLOAD = 10;
	/**
	 * The SINA_ codes sit beside the plain update and upload codes as separate numbers, so a
	 * receiver can branch on each one.
	 */
	public static final int TASK_SINA_STATUSES_UPDATE = 11;
	public static final int TASK_SINA_STATUSES_UPLOAD = 12;

	public static final int TASK_PHOTOS = 13;
	public static final int TASK_STATUSES_USER_TIMELINE = 14;
	public static final int TASK_COUNTS_PHOTOS = 15;
	public static final int TASK_PHOTOS_SHOW = 16;
	public static final int TASK_COMMENTS = 17;
	public static final int TASK_COMMENTS_CREATE = 18;
	public static final int TASK_PHOTOS_DESTORY = 19;
	public static final int TASK_SINA_ACCOUNT_VERIFY_CREDENTIALS = 20;
	public static final int TASK_NOTIFICATIONS_DESTROY = 21;
	public static final int TASK_NOTIFICATIONS_UNREAD = 22;
	public static final int TASK_COUNTS_POINTS = 23;
	public static final int TASK_USERS_UPDATE_LOCATION = 24;
	public static final int TASK_MESSAGES_RECEIVE = 25;
	public static final int TASK_MESSAGES_READ = 26;
	public static final int TASK_MESSAGES_DESTROY = 27;
	public static final int TASK_FRIENDSHIPS_FOLLOWINGS = 28;
	public static final int TASK_SUGGESTIONS_USERS = 29;
	public static final int TASK_FRIENDSHIPS_FOLLOWERS = 30;
	public static final int TASK_FRIENDSHIPS_CREATE = 31;
	public static final int TASK_FRIENDSHIPS_DESTROY = 32;
	public static final int TASK_MESSAGES_SEND_WINK = 33;
	public static final int TASK_STATUSES_NEARBY_TIMELINE = 34;
	public static final int TASK_STATUSES_FOLLOWINGS_TIMELINE = 35;
	public static final int TASK_FRIENDSHIPS_SHOW = 36;
	public static final int TASK_SINA_STATUSES_USER_TIMELINE = 37;
	public static final int TASK_SINA_STATUSES_COUNTS = 38;
	public static final int TASK_SINA_STATUSES_REPOST = 39;
	public static final int TASK_SINA_STATUSES_COMMENT = 40;
	public static final int TASK_SINA_STATUSES_GET_REPOSTS = 41;
	public static final int TASK_SINA_STATUSES_GET_COMMENTS = 42;
	public static final int TASK_GET_ALL_FRIENDS_MESSAGES = 43;
	public static final int TASK_GET_FRIEND_MESSAGES = 44;
	public static final int TASK_MESSAGES_UNREAD = 45;
	public static final int TASK_MESSAGES_SEND_TEXT = 46;
	public static final int TASK_GIFTS_CATEGORIES = 47;
	public static final int TASK_GIFTS = 48;
	public static final int TASK_GIFTS_SEND = 49;
	public static final int TASK_USER_GIFTS = 50;
	public static final int TASK_RANKINGS_POINTS = 51;
	public static final int TASK_UPDATE_USER_POINTS = 51;
	public static final int TASK_APP_AD_STATUS = 52;
	public static final int TASK_RANKINGS_FOLLOWERS = 52;
	public static final int TASK_RANKINGS_GIFTS = 53;//ranking gifts
	
	public static final int TASK_WEIBO_VERIFY_SHARE = 53;
	public static final int TASK_WEIBO_SHARE = 54;
	public static final int TASK_REQUEST_APP_RESOURCE = 55;
	public static final int TASK_SINA_STATUSES_DESTROY_COMMENT = 56;
	
	public static final int TASK_SINA_GET_USERINFO = 57;
	public static final int TASK_STATUSES_REPOST = 58;
	
	public static final int TASK_REQUEST_VERSION = 59;
	public static final int TASK_REQUEST_OFFICALALBUM = 60;
	public static final int TASK_APP_PHOTOS_SHOW = 61;
	public static final int TASK_NEWS_TASK = 62;
	public static final int TASK_FEEDBACKS_CREATE = 63;
}
