/*
 * Caches timeline statuses and their author's profile fields in one buzz table behind the app's
 * content provider, keyed by status id. addBuzz queries for the id first and then calls either
 * updateBuzz or insertBuzz, giving insert-or-update behaviour. getStatuses reads every row back
 * into StatusesUserTimeline objects with a User attached, largest id first. The two delete methods
 * remove rows below an id bound or all at once. Each method fetches the ContentResolver from the
 * stored context and only logs when it is null; every status passed in must carry a non-null User,
 * since its fields are read unconditionally.
 */
package com.ralrorix.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.zone.model.StatusesUserTimeline;

import java.util.ArrayList;
import java.util.List;

public class BuzzManager {

	private static final String TAG = BuzzManager.class.getSimpleName();
	private Context mContext;


	public BuzzManager(Context context){
		mContext = context;
	}

	/**
	 * A cursor with at least one row means the id is stored, so only non-empty fields are written.
	 * A null cursor is treated as absent and leads to an insert.
	 */
	public void addBuzz(StatusesUserTimeline status){
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			Cursor cursor = resolver.query(MyProviderMetaData.CONTENT_URI_BUZZ, null,
										   "id=?",
										   new String[]{status.getId()}, null);

			if (cursor != null && cursor.getCount() > 0) {
				LogUtil.log(TAG, "addBuzz and the StatusesUserTimeline is already exist! Update the buzz~!");
				updateBuzz(status);
			} else {
				insertBuzz(status);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			LogUtil.log(TAG, "resolver is null");
		}

	}

	/**
	 * Writes every column as given, nulls included, without checking for an existing row. Within
	 * this class only addBuzz calls it, after finding the id absent.
	 */
	private void insertBuzz(StatusesUserTimeline status){
		ContentResolver resolver = mContext.getContentResolver();
		if(resolver != null){
			ContentValues values = new ContentValues();
			values.put("id", status.getId());
			values.put("app_id", status.getAppId());
			values.put("account_id", status.getAccountId());
			values.put("type", status.getType());
			values.put("text", status.getText());
			values.put("source_id", status.getSourceId());
			values.put("source_url", status.getSourceUrl());
			values.put("favorites_count", status.getFavoritesCount());
			values.put("reposts_count", status.getRepostsCount());
			values.put("comments_count", status.getCommentsCount());
			values.put("created_at", status.getCreatedAt());
			values.put("distance", status.getDistance());
			values.put("user_id", status.getUserId());
			values.put("name", status.getUser().getName());
			values.put("avatar", status.getUser().getAvatar());
			values.put("is_online", status.getUser().isOnline());
			values.put("signature", status.getUser().getSignature());
			values.put("introduction", status.getUser().getIntroduction());
			values.put("city", status.getUser().getCity());

			resolver.insert(MyProviderMetaData.CONTENT_URI_BUZZ, values);
			LogUtil.log(TAG, "insert Buzz table " + status.toString());
		}else{
			LogUtil.log(TAG, "resolver is null");
		}

	}
	
	/**
	 * Builds a partial update: a null or empty field is left out of the ContentValues, so the
	 * stored column keeps its old value rather than being cleared. For example, a status whose
	 * text is "" but whose comments count is "5" leaves text untouched and writes comments_count.
	 * Rows are matched by id, so zero rows change when the id is not stored.
	 */
	public void updateBuzz(StatusesUserTimeline status){
		ContentResolver resolver = mContext.getContentResolver();
		if(resolver != null){

			ContentValues values = new ContentValues();
			if(!TextUtils.isEmpty(status.getId())){
				values.put("id", status.getId());
			}
			if(!TextUtils.isEmpty(status.getAppId())){
				values.put("app_id", status.getAppId());
			}
			if(!TextUtils.isEmpty(status.getAccountId())){
				values.put("account_id", status.getAccountId());
			}
			if(!TextUtils.isEmpty(status.getType())){
				values.put("type", status.getType());
			}
			if(!TextUtils.isEmpty(status.getText())){
				values.put("text", status.getText());
			}
			if(!TextUtils.isEmpty(status.getSourceId())){
				values.put("source_id", status.getSourceId());
			}
			if(!TextUtils.isEmpty(status.getSourceUrl())){
				values.put("source_url", status.getSourceUrl());
			}
			if(!TextUtils.isEmpty(status.getFavoritesCount())){
				values.put("favorites_count", status.getFavoritesCount());
			}
			if(!TextUtils.isEmpty(status.getRepostsCount())){
				values.put("reposts_count", status.getRepostsCount());
			}
			if(!TextUtils.isEmpty(status.getCommentsCount())){
				values.put("comments_count", status.getCommentsCount());
			}
			if(!TextUtils.isEmpty(status.getCreatedAt())){
				values.put("created_at", status.getCreatedAt());
			}
			if(!TextUtils.isEmpty(status.getDistance())){
				values.put("distance", status.getDistance());
			}
			if(!TextUtils.isEmpty(status.getUserId())){
				values.put("user_id", status.getUserId());
			}
			if(!TextUtils.isEmpty(status.getUser().getName())){
				values.put("name", status.getUser().getName());
			}
			if(!TextUtils.isEmpty(status.getUser().getAvatar())){
				values.put("avatar", status.getUser().getAvatar());
			}
			// A boolean concatenated with "" gives "true" or "false", never empty, so is_online is
			// always written.
			if(!TextUtils.isEmpty(status.getUser().isOnline() + "")){
				values.put("is_online", status.getUser().isOnline());
			}
			if(!TextUtils.isEmpty(status.getUser().getSignature())){
				values.put("signature", status.getUser().getSignature());
			}
			if(!TextUtils.isEmpty(status.getUser().getIntroduction())){
				values.put("introduction", status.getUser().getIntroduction());
			}
			if(!TextUtils.isEmpty(status.getUser().getCity())){
				values.put("city", status.getUser().getCity());
			}

			int rows = resolver.update(MyProviderMetaData.CONTENT_URI_BUZZ, values,
																							"id=?",
																							new String[]{status.getId()});
			LogUtil.log(TAG, "update buzz ,the number of rows updated = " + rows);
		}else{
			LogUtil.log(TAG, "resolver is null");
		}
	}	
	
	/**
	 * Deletes every row whose id compares below maxId, keeping maxId itself and larger ids. The
	 * bound id is a string, so SQLite compares by the column's declared type. The comparison is
	 * numeric if the column converts the argument to a number, character by character for text,
	 * where "9" is not below "10".
	 */
	public void deleteForwardBuzzByMaxId(String maxId){
		ContentResolver resolver = mContext.getContentResolver();
		if(resolver != null){
			
			int rows = resolver.delete(MyProviderMetaData.CONTENT_URI_BUZZ, 
										"id<?",
										new String[]{maxId});
			LogUtil.log(TAG, "delete buzz ,The number of rows deleted = " + rows);
		}else{
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * Null selection and arguments remove every row of the buzz table.
	 */
	public void deleteForwardBuzz(){
		ContentResolver resolver = mContext.getContentResolver();
		if(resolver != null){

			int rows = resolver.delete(MyProviderMetaData.CONTENT_URI_BUZZ,
					null,
					null);
			LogUtil.log(TAG, "delete buzz ,The number of rows deleted = " + rows);
		}else{
			LogUtil.log(TAG, "resolver is null");
		}
	}
	
	/**
	 * Returns an empty list, not null, when the table has no rows. The "id DESC" order follows the
	 * same numeric-or-text comparison as deleteForwardBuzzByMaxId.
	 */
	public List<StatusesUserTimeline> getStatuses(){
		List<StatusesUserTimeline> statuses = new ArrayList<StatusesUserTimeline>();
		ContentResolver resolver = mContext.getContentResolver();
		if(resolver != null){			
			int id_index,  app_id_index,  account_id_index,  type_index,  text_index,  source_id_index, source_url_index,  favorites_count_index,
			 reposts_count_index,  comments_count_index,  created_at_index,  distance_index,  user_id_index,  name_index,  avatar_index,
			  is_online_index,  signature_index,  introduction_index,  city_index;
			
			Cursor cursor = resolver.query(MyProviderMetaData.CONTENT_URI_BUZZ, null, null , null, "id DESC");
			// moveToFirst is false on an empty result, so the column lookup and the loop are
			// skipped.
			if(cursor.moveToFirst()){
				// Column positions are looked up once and reused for every row; a name the query
				// did not return gives -1.
				id_index = cursor.getColumnIndex("id");
				app_id_index = cursor.getColumnIndex("app_id");
				account_id_index = cursor.getColumnIndex("account_id");
				type_index = cursor.getColumnIndex("type");
				text_index = cursor.getColumnIndex("text");
				source_id_index = cursor.getColumnIndex("source_id");
				source_url_index = cursor.getColumnIndex("source_url");
				favorites_count_index = cursor.getColumnIndex("favorites_count");
				reposts_count_index = cursor.getColumnIndex("reposts_count");
				comments_count_index = cursor.getColumnIndex("comments_count");
				created_at_index = cursor.getColumnIndex("created_at");
				distance_index = cursor.getColumnIndex("distance");
				user_id_index = cursor.getColumnIndex("user_id");
				name_index = cursor.getColumnIndex("name");
				avatar_index = cursor.getColumnIndex("avatar");
				is_online_index = cursor.getColumnIndex("is_online");
				signature_index = cursor.getColumnIndex("signature");
				introduction_index = cursor.getColumnIndex("introduction");
				city_index = cursor.getColumnIndex("city");
				
				do{					
					StatusesUserTimeline status = new StatusesUserTimeline();
					status.setId(cursor.getString(id_index));
					status.setAppId(cursor.getString(app_id_index));
					status.setAccountId(cursor.getString(account_id_index));
					status.setType(cursor.getString(type_index));
					status.setText(cursor.getString(text_index));
					status.setSourceId(cursor.getString(source_id_index));
					status.setSourceUrl(cursor.getString(source_url_index));
					status.setFavoritesCount(cursor.getString(favorites_count_index));
					status.setRepostsCount(cursor.getString(reposts_count_index));
					status.setCommentsCount(cursor.getString(comments_count_index));
					status.setCreatedAt(cursor.getString(created_at_index));
					status.setDistance(cursor.getString(distance_index));
					status.setUserId(cursor.getString(user_id_index));
					
					// Only the profile fields stored in the row are set on the User; the author id
					// goes on the status through setUserId.
					User user = new User();
					user.setName(cursor.getString(name_index));
					user.setAvatar(cursor.getString(avatar_index));
					// The flag was put as a Boolean, which the table keeps as 1 or 0.
					user.setOnline(cursor.getInt(is_online_index) != 0);
					user.setSignature(cursor.getString(signature_index));
					user.setIntroduction(cursor.getString(introduction_index));
					user.setCity(cursor.getString(city_index));
					status.setUser(user);

					statuses.add(status);					
					
				}while(cursor.moveToNext());					
			}			
			if (!cursor.isClosed()) {
				cursor.close();
			}
			LogUtil.log(TAG, "the number of all buzzs is " + statuses.size());
		}else{
			LogUtil.log(TAG, "resolver is null");
		}
		
		
		return statuses;		
	}
}
