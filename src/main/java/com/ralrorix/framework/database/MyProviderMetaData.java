package com.ralrorix.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.ralrorix.quechao.AppConfig;

/**
 * 不同的需求获取数据的，通过uri的不同来区别。MetaData就是将这些URI和数据库的表名、列名等数据库的的元数据包装到一起
 * 
 */

public class MyProviderMetaData {

	/**
	 * Codes 1 to 4, one for each of the four tables named below; distinct values let a matched URI
	 * be mapped back to a single table.
	 */
	public static final int URI_MATCH_NOTIFICATION_ID = 1;
	
	public static final int URI_MATCH_MESSAGE_ID = 2;
	
	public static final int URI_MATCH_BUZZ_ID = 3;
	
	public static final int URI_MATCH_SINA_WEIBO_BUZZ_ID = 4;

	/**
	 * SQL table names; MessageManager passes MESSAGE_TABLE directly to SQLiteDatabase.query when
	 * it reads without the resolver.
	 */
	public static final String NOTIFICATION_TABLE = "notification_table";

	public static final String MESSAGE_TABLE = "message_table";
	
	public static final String BUZZ_TABLE = "buzz_table";
	
	public static final String SINA_WEIBO_BUZZ_TABLE = "sina_weibo_buzz_table";
	/**
	 * uri path
	 */
	public static final String PATH_NOTIFICATION = "notification";

	/**
	 * uri path
	 */
	public static final String PATH_MESSAGE = "message";
	/**
	 * uri path
	 */
	public static final String PATH_BUZZ = "buzz";

	/**
	 * uri path
	 */
	public static final String PATH_SINA_WEIBO_BUZZ = "sina_weibo_buzz";

	/**
	 * Base URI for every table URI below; AUTHORITIES must equal the authority the provider is
	 * registered under, or resolver calls will not reach it.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AppConfig.AUTHORITIES);

	public static final Uri CONTENT_URI_NOTIFICATION = Uri.parse(CONTENT_URI
			+ "/" + PATH_NOTIFICATION);
	
	/**
	 * Resolves to the base URI plus "/message"; MessageManager uses it for its query, insert,
	 * update and delete calls.
	 */
	public static final Uri CONTENT_URI_MESSAGE = Uri.parse(CONTENT_URI
			+ "/" + PATH_MESSAGE);
			
	public static final Uri CONTENT_URI_BUZZ = Uri
			.parse(CONTENT_URI + "/" + PATH_BUZZ);
	
	public static final Uri CONTENT_URI_SINA_WEIBO_BUZZ = Uri
			.parse(CONTENT_URI + "/" + PATH_SINA_WEIBO_BUZZ);
	/**
	 * 按id降序
	 */
	public static final String SORT_ORDER_DESC =  "id DESC";
	
	/**
	 * 按id升序
	 */
	public static final String SORT_ORDER_ASC =  "id ASC";
	
	/**
	 * Column names for notification_table, which has a receiver and a user id but no sender
	 * fields.
	 */
	public static class NotificationColumns implements BaseColumns{

		public final static String DATABASE_ID = "id";
		public final static String DATABASE_APP_ID = "app_id";
		public final static String DATABASE_RECEIVER_ID = "receiver_id";
		public final static String DATABASE_USER_ID = "user_id";
		public final static String DATABASE_READED = "readed";
		public final static String DATABASE_TYPE = "type";//Notification 的类别
		public final static String DATABASE_TEXT = "text";
		public final static String DATABASE_SOURCE_ID = "source_id";
		public final static String DATABASE_SOURCE_URL = "source_url";
		public final static String DATABASE_SENDED_AT = "sended_at";
		public final static String DATABASE_READED_AT = "readed_at";

	}
	/**
	 * Each constant names a column of message_table; MessageManager writes all seventeen of them
	 * on insert and reads all seventeen back in getFriendMessages.
	 */
	public static class MessageColumns implements BaseColumns{
		public final static String DATABASE_ID = "id";
		public final static String DATABASE_APP_ID = "app_id";
		public final static String DATABASE_SENDER_ACCOUNT_ID = "sender_account_id";//发件人帐号ID
		public final static String DATABASE_SENDER_ID = "sender_id";//发件人ID
		public final static String DATABASE_SENDER_NAME = "sender_name";
		public final static String DATABASE_SENDER_AVATAR = "sender_avatar";
		public final static String DATABASE_RECEIVER_ACCOUNT_ID = "receiver_account_id";
		public final static String DATABASE_RECEIVER_ID = "receiver_id";
		public final static String DATABASE_RECEIVER_NAME = "receiver_name";
		public final static String DATABASE_RECEIVER_AVATAR = "receiver_avatar";
		public final static String DATABASE_READED = "readed";
		public final static String DATABASE_TYPE = "type";//Message 的类别
		public final static String DATABASE_TEXT = "text";
		public final static String DATABASE_SOURCE_ID = "source_id";//附件ID
		public final static String DATABASE_SOURCE_URL = "source_url";
		public final static String DATABASE_SENDED_AT = "sended_at";
		public final static String DATABASE_READED_AT = "readed_at";
	}
	/**
	 * Column names for buzz_table, which mixes profile fields such as name, avatar, city and
	 * signature with the post counters.
	 */
	public static class BuzzColumns implements BaseColumns{
		public final static String DATABASE_ID = "id";
		public final static String DATABASE_APP_ID = "app_id";
		public final static String DATABASE_USER_ID = "user_id";
		public final static String DATABASE_ACCOUNT_ID = "account_id";
		public final static String DATABASE_NAME = "name";//姓名
		public final static String DATABASE_AVATAR = "avatar";//头像
		public final static String DATABASE_TYPE = "type";
		public final static String DATABASE_TEXT = "text";
		public final static String DATABASE_SOURCE_ID = "source_id";
		public final static String DATABASE_SOURCE_URL = "source_url";
		public final static String DATABASE_CREATED_AT = "created_at";
		public final static String DATABASE_IS_ONLINE = "is_online";
		public final static String DATABASE_CITY = "city";

		public final static String DATABASE_REPOSTS_COUNT = "reposts_count";
		public final static String DATABASE_COMMENTS_COUNT = "comments_count";
		public final static String DATABASE_FAVORITES_COUNT = "favorites_count";

		public final static String DATABASE_DISTANCE = "distance";
		public final static String DATABASE_INTRODUCTION = "introduction";

		public final static String DATABASE_SIGNATURE = "signature";
		
	}
	/**
	 * Column names for sina_weibo_buzz_table; every name after id has a status_ or
	 * retweeted_status_ prefix, which keeps a post's own fields apart from those of the post it
	 * reposts.
	 */
	public static class SinaWeiboBuzzColumns implements BaseColumns{
		public final static String DATABASE_ID = "id";
		
		public final static String DATABASE_STATUS_CREATED_AT = "status_created_at";
		public final static String DATABASE_STATUS_SOURCE = "status_source";
		public final static String DATABASE_STATUS_COMMENTS = "status_comments";
		public final static String DATABASE_STATUS_RETWEETEDS = "status_retweeteds";
		public final static String DATABASE_STATUS_TEXT = "status_text";
		public final static String DATABASE_STATUS_USER_SCREEN_NAME = "status_user_screen_name";
		public final static String DATABASE_STATUS_USER_IS_VERIFIED = "status_user_is_verified";
		public final static String DATABASE_STATUS_USER_URL = "status_user_url";
		public final static String DATABASE_STATUS_THUMBNAIL_PIC = "status_thumbnail_pic";
		public final static String DATABASE_STATUS_BMIDDLE_PIC = "status_bmiddle_pic";
		public final static String DATABASE_STATUS_ORIGINAL_PIC = "status_original_pic";
		public final static String DATABASE_RETWEETED_STATUS_TEXT = "retweeted_status_text";
		public final static String DATABASE_RETWEETED_STATUS_THUMBNAIL_PIC = "retweeted_status_thumbnail_pic";
		public final static String DATABASE_RETWEETED_STATUS_BMIDDLE_PIC = "retweeted_status_bmiddle_pic";
		public final static String DATABASE_RETWEETED_STATUS_ORIGINAL_PIC = "retweeted_status_original_pic";
		public final static String DATABASE_RETWEETED_STATUS_USER_SCREEN_NAME = "retweeted_status_user_screen_name";
		
	}
}
