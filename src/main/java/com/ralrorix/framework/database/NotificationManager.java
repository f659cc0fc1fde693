/*
 * Stores notifications in the notification table behind a content provider and reads them back,
 * using the ContentResolver of the held Context on every call. addNotification is the entry point
 * for saving: it checks whether a row with the same id exists, then either overwrites that row's
 * non-empty fields or inserts a full row. Rows are deleted one at a time by id or all at once.
 * getNotifications lists one receiver's notifications with a given read state, highest id first.
 * No state is kept between calls besides the Context.
 */
package com.ralrorix.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.notification.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager {

	private static final String TAG = NotificationManager.class.getSimpleName();
	/**
	 * Context whose ContentResolver backs every operation; it is set once in the constructor and
	 * never replaced.
	 */
	private Context mContext;

	public NotificationManager(Context context) {
		mContext = context;

	}

		/**
		 * Upserts by id, and a lookup on the id column chooses the path. A notification whose id
		 * is already stored, say "42", goes to updateNotification, so stored columns stay as they
		 * are wherever the new object has empty fields. A new id gets a fresh row from
		 * insertNotification.
		 */
		public void addNotification(NotificationInfo notificationInfo) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {

			// query the table and judge is or not have the same "id"
			Cursor query = resolver.query(MyProviderMetaData.CONTENT_URI_NOTIFICATION,
					null, "id=?",
					new String[] { notificationInfo.getId() }, null);

			// A null cursor is treated like an empty result, so the notification is inserted.
			if (query != null && query.getCount() > 0) {
				// this notification is already store. update the db, but not insert
				LogUtil.log(TAG,
						"addNotification and the Notification is allready exist! Update the notification~!");
				updateNotification(notificationInfo);
			} else {
				insertNotification(notificationInfo);
			}

			// The cursor serves only to count matches, so it is closed after either branch has
			// written.
			if (query != null && !query.isClosed()) {
				query.close();
			}

		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Writes all eleven columns, including empty or null ones, so a fresh row mirrors the object
	 * exactly. Other classes reach it only through addNotification, which has already found no row
	 * with the same id.
	 */
	private void insertNotification(NotificationInfo notificationInfo) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			ContentValues values = new ContentValues();
			values.put("id", notificationInfo.getId());
			values.put("app_id", notificationInfo.getAppId());
			values.put("receiver_id", notificationInfo.getReceiverId());
			values.put("type", notificationInfo.getType());
			values.put("text", notificationInfo.getText());
			values.put("user_id", notificationInfo.getUserId());
			values.put("source_id", notificationInfo.getSourceId());
			values.put("source_url", notificationInfo.getSourceUrl());
			values.put("readed", notificationInfo.getReaded());
			values.put("sended_at", notificationInfo.getSendedAt());
			values.put("readed_at", notificationInfo.getReadedAt());

			resolver.insert(MyProviderMetaData.CONTENT_URI_NOTIFICATION, values);
			LogUtil.log(TAG, "insert Notification table "  + notificationInfo.toString());
		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Changes only the row whose id equals the object's id; the id column itself is never written.
	 * The updated row count is only logged, so an id with no stored row changes nothing and
	 * reports 0.
	 */
	public void updateNotification(NotificationInfo notificationInfo) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			ContentValues values = new ContentValues();
			// only non-empty fields overwrite the stored row
			if (!TextUtils.isEmpty(notificationInfo.getAppId())) {
				values.put("app_id", notificationInfo.getAppId());
			}
			if (!TextUtils.isEmpty(notificationInfo.getReceiverId())) {
				values.put("receiver_id", notificationInfo.getReceiverId());
			}
			if (!TextUtils.isEmpty(notificationInfo.getType())) {
				values.put("type", notificationInfo.getType());
			}
			if (!TextUtils.isEmpty(notificationInfo.getText())) {
				values.put("text", notificationInfo.getText());
			}
			if (!TextUtils.isEmpty(notificationInfo.getUserId())) {
				values.put("user_id", notificationInfo.getUserId());
			}
			if (!TextUtils.isEmpty(notificationInfo.getSourceId())) {
				values.put("source_id", notificationInfo.getSourceId());
			}
			if (!TextUtils.isEmpty(notificationInfo.getSourceUrl())) {
				values.put("source_url", notificationInfo.getSourceUrl());
			}
			if (!TextUtils.isEmpty(notificationInfo.getReaded())) {
				values.put("readed", notificationInfo.getReaded());
			}
			if (!TextUtils.isEmpty(notificationInfo.getSendedAt())) {
				values.put("sended_at", notificationInfo.getSendedAt());
			}
			if (!TextUtils.isEmpty(notificationInfo.getReadedAt())) {
				values.put("readed_at", notificationInfo.getReadedAt());
			}			
			
			int result = resolver.update(MyProviderMetaData.CONTENT_URI_NOTIFICATION, values,
					"id=?",
					new String[] { notificationInfo.getId() });
			LogUtil.log(TAG, "update notificationInfo ," + "the number of rows updated = " + result);
		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Passing null wipes the whole table; otherwise only the row whose id matches is removed. The
	 * deleted row count is logged, not returned.
	 */
	public void deleteNotification(NotificationInfo notificationInfo) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			if (notificationInfo != null) {
				int result = resolver.delete(MyProviderMetaData.CONTENT_URI_NOTIFICATION,
						"id=?",
						new String[] { notificationInfo.getId() });
				LogUtil.log(TAG, "delete notificationInfo ," + "The number of rows deleted = "
						+ result);

			} else {
				// delete all table
				int result = resolver.delete(MyProviderMetaData.CONTENT_URI_NOTIFICATION, null, null);
				LogUtil.log(TAG, "delete notificationInfo ," + "The number of rows deleted = "
						+ result);
			}

		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Returns one receiver's notifications with the given read state, ordered by id descending. It
	 * returns null, not an empty list, when nothing matches or no resolver is available, so
	 * callers must check for null.
	 */
	public List<NotificationInfo> getNotifications(String userID, boolean isReaded) {
		List<NotificationInfo> notifications = null;

		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			// The read flag is bound as the text "true" or "false", so isReaded set to false
			// selects rows whose readed value equals "false".
			Cursor query = resolver.query(MyProviderMetaData.CONTENT_URI_NOTIFICATION, null,
					"receiver_id=? AND readed=?",
					new String[] { userID, Boolean.toString(isReaded) }, "id DESC");

			if (query.moveToFirst()) {
				notifications = new ArrayList<NotificationInfo>();
				// Column positions are resolved once before the loop and reused for every row.
				int idIndex = query.getColumnIndex("id");
				int appIdIndex = query.getColumnIndex("app_id");
				int receiverIdIndex = query.getColumnIndex("receiver_id");
				int typeIndex = query.getColumnIndex("type");
				int textIndex = query.getColumnIndex("text");
				int userIdIndex = query.getColumnIndex("user_id");
				int sourceIdIndex = query.getColumnIndex("source_id");
				int sourceUrlIndex = query.getColumnIndex("source_url");
				int readedIndex = query.getColumnIndex("readed");
				int sendedAtIndex = query.getColumnIndex("sended_at");
				int readedAtIndex = query.getColumnIndex("readed_at");
				
				do {
					NotificationInfo notificationInfo = new NotificationInfo();

					String id = query.getString(idIndex);
					String appId = query.getString(appIdIndex);
					String receiverId = query.getString(receiverIdIndex);
					String type = query.getString(typeIndex);
					String text = query.getString(textIndex);
					String userId = query.getString(userIdIndex);
					String sourceId = query.getString(sourceIdIndex);
					String sourceUrl = query.getString(sourceUrlIndex);
					String readed = query.getString(readedIndex);
					String sendedAt = query.getString(sendedAtIndex);
					String readedAt = query.getString(readedAtIndex);
					
					// Null or empty columns are skipped, so the matching fields keep whatever
					// default a new NotificationInfo has instead of being set to an empty value.
					if (!TextUtils.isEmpty(id)) {
						notificationInfo.setId(id);
					}
					if (!TextUtils.isEmpty(appId)) {
						notificationInfo.setAppId(appId);
					}
					if (!TextUtils.isEmpty(receiverId)) {
						notificationInfo.setReceiverId(receiverId);
					}
					if (!TextUtils.isEmpty(type)) {
						notificationInfo.setType(type);
					}
					if (!TextUtils.isEmpty(text)) {
						notificationInfo.setText(text);
					}
					if (!TextUtils.isEmpty(userId)) {
						notificationInfo.setUserId(userId);
					}
					if (!TextUtils.isEmpty(sourceId)) {
						notificationInfo.setSourceId(sourceId);
					}
					if (!TextUtils.isEmpty(sourceUrl)) {
						notificationInfo.setSourceUrl(sourceUrl);
					}
					if (!TextUtils.isEmpty(readed)) {
						notificationInfo.setReaded(readed);
					}
					if (!TextUtils.isEmpty(sendedAt)) {
						notificationInfo.setSendedAt(sendedAt);
					}
					if (!TextUtils.isEmpty(readedAt)) {
						notificationInfo.setReadedAt(readedAt);
					}

					notifications.add(notificationInfo);
				} while (query.moveToNext());
			}
			// Closed before logging and returning; the list holds plain values copied out of the
			// rows, so nothing uses the cursor afterwards.
			if (!query.isClosed()) {
				query.close();
			}

			if (notifications == null) {
				LogUtil.log(TAG, "the notifications is null");
			} else {
				LogUtil.log(TAG, "the number of all notification is " + notifications.size());
			}
		} else {
			LogUtil.log(TAG, "resolver is null");
		}
		return notifications;
	}

}
