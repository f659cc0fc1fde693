/*
 * Caches Weibo statuses, with their retweet and comment counts, in the buzz table behind a content
 * provider and rebuilds Status objects from it, using the ContentResolver of the held Context on
 * each call. addSinaWeiboBuzz looks up the status id and then either overwrites the stored row or
 * inserts a new one. Each row is flat: the status, its author and at most one retweeted status
 * share it, with the retweet's text, pictures and author screen name in columns prefixed
 * retweeted_status_. Rows can be dropped below a given id or all at once. getStatuses returns
 * every cached status, highest id first.
 */
package com.ralrorix.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.Count;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.framework.weibo.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SinaWeiboBuzzManager {

	private static final String TAG = SinaWeiboBuzzManager.class.getSimpleName();
	/**
	 * Context whose ContentResolver backs every operation; it is set once in the constructor and
	 * never replaced.
	 */
	private Context mContext;

	public SinaWeiboBuzzManager(Context context) {
		mContext = context;

	}

		/**
		 * Upserts by status id. The long id is turned into its decimal string for the lookup, so
		 * status 123 searches for id "123". A match goes to updateBuzz; otherwise insertBuzz
		 * writes a new row. status must not be null, and count is passed on to both paths.
		 */
		public void addSinaWeiboBuzz(Status status, Count count) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {

			// query the table and judge is or not have the same "id"
			Cursor query = resolver.query(MyProviderMetaData.CONTENT_URI_SINA_WEIBO_BUZZ,
					null, "id=?",
					new String[] { String.valueOf(status.getId()) }, null);

			// A null cursor is treated like an empty result, so the status is inserted.
			if (query != null && query.getCount() > 0) {
				// this status is already stored. update the db, but not insert
				LogUtil.log(TAG,
						"addSinaWeiboBuzz and the status is already exist! Update the buzz~!");
				updateBuzz(status, count);
			} else {
				insertBuzz(status, count);
			}

			if (query != null && !query.isClosed()) {
				query.close();
			}

		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Flattens one status into a new row: the author's profile image URL is stored as its string
	 * form and the verified flag as a Boolean. The status, its user, that user's profile image URL
	 * and the creation date must all be non-null, since each is dereferenced. Retweet columns are
	 * written only when a retweeted status is present, so an original post leaves them unset.
	 */
	private void insertBuzz(Status status, Count count) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			ContentValues values = new ContentValues();
			values.put("id", status.getId());
			values.put("status_text", status.getText());
			values.put("status_thumbnail_pic", status.getThumbnail_pic());
			values.put("status_bmiddle_pic", status.getBmiddle_pic());
			values.put("status_original_pic", status.getOriginal_pic());
			values.put("status_source", status.getSource());
			values.put("status_retweeteds", count.getRt());
			values.put("status_comments", count.getComments());
			// Stored as epoch milliseconds, the form getStatuses turns back into a Date.
			values.put("status_created_at", status.getCreatedAt().getTime());
			values.put("status_user_url", status.getUser().getProfileImageURL().toString());
			values.put("status_user_is_verified", status.getUser().isVerified());
			values.put("status_user_screen_name", status.getUser().getScreenName());

			Status retweeted_status = status.getRetweeted_status();

			if (retweeted_status != null) {
				values.put("retweeted_status_text", retweeted_status.getText());
				values.put("retweeted_status_thumbnail_pic", retweeted_status.getThumbnail_pic());
				values.put("retweeted_status_bmiddle_pic", retweeted_status.getBmiddle_pic());
				values.put("retweeted_status_original_pic", retweeted_status.getOriginal_pic());
				values.put("retweeted_status_user_screen_name", retweeted_status.getUser().getScreenName());
					
			}


			resolver.insert(MyProviderMetaData.CONTENT_URI_SINA_WEIBO_BUZZ, values);
			LogUtil.log(TAG, "insert Sina weibo Buzz table ");
		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Overwrites the row keyed by the status id with the status's current values. Text and picture
	 * fields that are null or empty keep their stored values. The retweet columns also keep theirs
	 * when there is no retweeted status. The key string is built from the same id that selected
	 * this path in addSinaWeiboBuzz.
	 */
	public void updateBuzz(Status status, Count count) {
		ContentResolver resolver = mContext.getContentResolver();
		String statusId = status.getId()+"";
		if (resolver != null) {
			ContentValues values = new ContentValues();
			// only non-empty fields overwrite the stored row
			if (!TextUtils.isEmpty(String.valueOf(status.getId()))) {
				values.put("id", status.getId());
			}
			if (!TextUtils.isEmpty(status.getText())) {
				values.put("status_text", status.getText());
			}
			if (!TextUtils.isEmpty(status.getThumbnail_pic())) {
				values.put("status_thumbnail_pic", status.getThumbnail_pic());
			}
			if (!TextUtils.isEmpty(status.getBmiddle_pic())) {
				values.put("status_bmiddle_pic", status.getBmiddle_pic());
			}
			if (!TextUtils.isEmpty(status.getOriginal_pic())) {
				values.put("status_original_pic", status.getOriginal_pic());
			}
			if (!TextUtils.isEmpty(status.getSource())) {
				values.put("status_source", status.getSource());
			}
			// The counts are wrapped with String.valueOf before the emptiness test, so the test
			// passes for every value and the counts are written on each update; a retweet count of
			// 0 replaces a stored 5.
			if (!TextUtils.isEmpty(String.valueOf(count.getRt()))) {
				values.put("status_retweeteds", count.getRt());
			}
			if (!TextUtils.isEmpty(String.valueOf(count.getComments()))) {
				values.put("status_comments", count.getComments());
			}
			// The creation date is still stored as milliseconds. The GMT string serves only the
			// emptiness test, which needs getCreatedAt to be non-null.
			if (!TextUtils.isEmpty(status.getCreatedAt().toGMTString())) {
				values.put("status_created_at", status.getCreatedAt().getTime());
			}
			if (!TextUtils.isEmpty(status.getUser().getProfileImageURL().toString())) {
				values.put("status_user_url", status.getUser().getProfileImageURL().toString());
			}
			if (!TextUtils.isEmpty(Boolean.toString(status.getUser().isVerified()))) {
				values.put("status_user_is_verified", status.getUser().isVerified());
			}
			if (!TextUtils.isEmpty(status.getUser().getScreenName())) {
				values.put("status_user_screen_name", status.getUser().getScreenName());
			}

			Status retweeted_status = status.getRetweeted_status();

			if (retweeted_status != null) {
				if (!TextUtils.isEmpty(retweeted_status.getText())) {
					values.put("retweeted_status_text", retweeted_status.getText());
				}
				if (!TextUtils.isEmpty(retweeted_status.getThumbnail_pic())) {
					values.put("retweeted_status_thumbnail_pic", retweeted_status.getThumbnail_pic());
				}
				if (!TextUtils.isEmpty(retweeted_status.getBmiddle_pic())) {
					values.put("retweeted_status_bmiddle_pic", retweeted_status.getBmiddle_pic());
				}
				if (!TextUtils.isEmpty(retweeted_status.getOriginal_pic())) {
					values.put("retweeted_status_original_pic", retweeted_status.getOriginal_pic());
				}
				if (!TextUtils.isEmpty(retweeted_status.getUser().getScreenName())) {
					values.put("retweeted_status_user_screen_name", retweeted_status.getUser().getScreenName());
				}

			}

			// The statusId string computed at the top selects the row; the updated row count is
			// only logged.
			int result = resolver.update(MyProviderMetaData.CONTENT_URI_SINA_WEIBO_BUZZ, values,
					"id=?",
					new String[] { statusId});
			LogUtil.log(TAG, "update sina weibo buzz ," + "the number of rows updated = " + result);
		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Trims the cache to recent statuses by deleting every row whose id is strictly below maxId.
	 * With maxId 100, rows 99 and lower go, while row 100 and higher stay.
	 */
	public void deleteForwardBuzzByMaxId(Long maxId) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {

			// delete every buzz whose id is below maxId
			int result = resolver.delete(MyProviderMetaData.CONTENT_URI_SINA_WEIBO_BUZZ,
					"id<?",
					new String[] { String.valueOf(maxId) });
			LogUtil.log(TAG, "delete sina weibo buzz ," + "The number of rows deleted = "
					+ result);

		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}
	
	/**
	 * Empties the whole buzz table; the deleted row count is only logged.
	 */
	public void deleteForwardBuzz() {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {

			// delete all table
			int result = resolver.delete(MyProviderMetaData.CONTENT_URI_SINA_WEIBO_BUZZ, null, null);
			LogUtil.log(TAG, "delete sina weobo buzz ," + "The number of rows deleted = "
					+ result);


		} else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Returns every cached status ordered by id descending, rebuilding each one with a fresh User
	 * and Count. The list is empty, never null, when the table has no rows or no resolver is
	 * available.
	 */
	public List<Status> getStatuses() {
		List<Status> statuses = new ArrayList<Status>();

		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			Cursor query = resolver.query(MyProviderMetaData.CONTENT_URI_SINA_WEIBO_BUZZ, null,

					null, null, "id DESC");

			if (query.moveToFirst()) { // move the cursor to the first row,return false if the cursor is empty
				// Column positions are resolved once before the loop and reused for every row.
				int statusIdIndex = query.getColumnIndex("id");
				int statusTextIndex = query.getColumnIndex("status_text");
				int statusThumbnailPicIndex = query.getColumnIndex("status_thumbnail_pic");
				int statusBmiddlePicIndex = query.getColumnIndex("status_bmiddle_pic");
				int statusOriginalPicIndex = query.getColumnIndex("status_original_pic");
				int statusSourceIndex = query.getColumnIndex("status_source");
				int statusRetweetedsIndex = query.getColumnIndex("status_retweeteds");
				int statusCommentsIndex = query.getColumnIndex("status_comments");
				int statusCreatedAtIndex = query.getColumnIndex("status_created_at");
				int statusUserUrlIndex = query.getColumnIndex("status_user_url");
				int statusUserIsVerifiedIndex = query.getColumnIndex("status_user_is_verified");
				int statusUserScreenNameIndex = query.getColumnIndex("status_user_screen_name");
				
				int retweetedStatusTextIndex = query.getColumnIndex("retweeted_status_text");
				int retweetedStatusThumbnailPicIndex = query.getColumnIndex("retweeted_status_thumbnail_pic");
				int retweetedStatusBmiddlePicIndex = query.getColumnIndex("retweeted_status_bmiddle_pic");
				int retweetedStatusOriginalPicIndex = query.getColumnIndex("retweeted_status_original_pic");
				int retweetedStatusUserScreenNameIndex = query.getColumnIndex("retweeted_status_user_screen_name");
				
				do {
					Status status = new Status();
					User user = new User();
					Count count = new Count();

					status.setId(query.getLong(statusIdIndex));
					status.setText(query.getString(statusTextIndex));
					status.setThumbnail_pic(query.getString(statusThumbnailPicIndex));
					status.setBmiddle_pic(query.getString(statusBmiddlePicIndex));
					status.setOriginal_pic(query.getString(statusOriginalPicIndex));
					status.setSource(query.getString(statusSourceIndex));
					// The counts are attached to the status through setCount, so readers get them
					// from the status itself rather than from a separate Count as on the write
					// side.
					count.setRt(query.getLong(statusRetweetedsIndex));
					count.setComments(query.getLong(statusCommentsIndex));
					status.setCount(count);
					// Stored milliseconds become a Date again, so a stored 1000 reads back as one
					// second past the epoch.
					long time = query.getLong(statusCreatedAtIndex);
					Date createdDate = new Date(time);
					status.setCreatedAt(createdDate);
					
					user.setProfileImageUrl(query.getString(statusUserUrlIndex));
					// The flag was stored as a Boolean, which SQLite keeps as 1 or 0.
					user.setVerified(query.getInt(statusUserIsVerifiedIndex) == 1);
					user.setScreenName(query.getString(statusUserScreenNameIndex));
					status.setUser(user);
					
					// A retweeted status is rebuilt unless ToolUtil.isEmpty reports its text
					// column as empty, so a retweet stored without text comes back as an original
					// post. The retweet's id, counts and date are never stored, so they stay unset
					// on the rebuilt object.
					if (!ToolUtil.isEmpty(query.getString(retweetedStatusTextIndex))) {
						User reUser = new User();
						Status re_status = new Status();
						re_status.setText(query.getString(retweetedStatusTextIndex));
						
						re_status.setThumbnail_pic(query.getString(retweetedStatusThumbnailPicIndex));
						re_status.setBmiddle_pic(query.getString(retweetedStatusBmiddlePicIndex));
						re_status.setOriginal_pic(query.getString(retweetedStatusOriginalPicIndex));
						reUser.setScreenName(query.getString(retweetedStatusUserScreenNameIndex));
						re_status.setUser(reUser);
						
						status.setRetweeted_status(re_status);
					}

					statuses.add(status);
				} while (query.moveToNext());
			}
			// Closed once all rows are copied into the list, before the count is logged and the
			// list returned.
			if (!query.isClosed()) {
				query.close();
			}

			LogUtil.log(TAG, "the number of all sina weibo buzzs is " + statuses.size());
		} else {
			LogUtil.log(TAG, "resolver is null");
		}
		return statuses;
	}

}
