/*
 * Stores chat messages in the message table and reads them back, using the id column as each
 * message's key. addMessage asks the content provider whether a row with the message's id exists,
 * then calls either insertMessage or the public updateMessage. Both build a ContentValues only
 * from the Message's non-empty fields, so an empty field is left out rather than written as an
 * empty string. getFriendMessages reads straight from a SQLiteDatabase opened through the
 * provider's helper, and getFriendsAllMessages calls it once for each id from getUserList with a
 * limit of 20. The only state held is the Context used to reach the resolver, the preferences and
 * the database helper.
 */
package com.ralrorix.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.quechao.MyProvider;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {

	private static final String TAG = MessageManager.class.getSimpleName();

	/**
	 * Context used for every resolver lookup, for reading the current user id from preferences,
	 * and for opening the database helper.
	 */
	private Context mContext;

	public MessageManager(Context context) {
		mContext = context;

	}

	/**
	 * 以ID为唯一标示，如果数据库没有此记录则插入，有则更新
	 * @param message
	 */
	public void addMessage(Message message) {
		ContentResolver cr = mContext.getContentResolver();
		Cursor cs;
		if (null != cr) {			
			// The lookup matches on the id column with a bound argument, so a message whose id
			// already has a row is updated in place instead of being stored a second time.
			cs = cr.query(MyProviderMetaData.CONTENT_URI_MESSAGE,
					null, "id=?", 
			            new String[] { message.getId() }, null);
			// A null cursor counts as "not found", so insertMessage runs in that case as well.
			if (null != cs && cs.getCount() > 0) {
				LogUtil.log(TAG, "add message and the message is allready exist! update the message~!");
				updateMessage(message);
			} else {
				insertMessage(message);
			}
			// The cursor is closed only after the insert or update has run, so it stays open
			// during that write; a null cursor is simply skipped.
			if (null != cs && !cs.isClosed()) {
				cs.close();
			}
		}else {
			LogUtil.log(TAG, "resolver is null");
		}
	}

	/**
	 * 插入一条message到数据库
	 * @param message
	 */
	private void insertMessage(Message message) {
		ContentResolver cr = mContext.getContentResolver();
		if (null != cr) {
			// The id column is always put, even when empty, while every other column is set only
			// when its value is non-empty; a column left out gets whatever default the table
			// defines.
			ContentValues values = new ContentValues();
			values.put(MyProviderMetaData.MessageColumns.DATABASE_ID, message.getId());
			if (!TextUtils.isEmpty(message.getAppId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_APP_ID, message.getAppId());
			}
			//发件人帐号ID
			if (!TextUtils.isEmpty(message.getSenderAccountId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ACCOUNT_ID, message.getSenderAccountId());
			}
			//发件人ID
			if (!TextUtils.isEmpty(message.getSenderId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ID, message.getSenderId());
			}
			//发件人姓名
			if ((null!=message.getSender()) && !TextUtils.isEmpty(message.getSender().getName())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_NAME, message.getSender().getName());
			}
			//发件人头像
			if ((null!=message.getSender()) && !TextUtils.isEmpty(message.getSender().getAvatar())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_AVATAR, message.getSender().getAvatar());
			}
			//收件人帐号ID
			if (!TextUtils.isEmpty(message.getReceiverAccountId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ACCOUNT_ID, message.getReceiverAccountId());
			}
			//收件人  ID
			if (!TextUtils.isEmpty(message.getReceiverId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ID, message.getReceiverId());
			}
			//收件人姓名
			if ((null!=message.getReceiver()) && !TextUtils.isEmpty(message.getReceiver().getName())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_NAME, message.getReceiver().getName());
			}
			//收件人头像
			if ((null!=message.getReceiver()) && !TextUtils.isEmpty(message.getReceiver().getAvatar())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_AVATAR, message.getReceiver().getAvatar());
			}
			//Message 的类别
			if ( !TextUtils.isEmpty(message.getType())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_TYPE, message.getType());
			}
			//内容
			if ( !TextUtils.isEmpty(message.getText())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_TEXT, message.getText());
			}
			//附件ID
			if ( !TextUtils.isEmpty(message.getSourceId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SOURCE_ID, message.getSourceId());
			}
			//附件URL
			if ( !TextUtils.isEmpty(message.getSourceUrl())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SOURCE_URL, message.getSourceUrl());
			}
			//是否已读
			if ( !TextUtils.isEmpty(message.getReaded())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_READED, message.getReaded());
			}
			//发布 时间
			if ( !TextUtils.isEmpty(message.getSendedAt())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDED_AT, message.getSendedAt());
			}
			//已读 时间
			if ( !TextUtils.isEmpty(message.getReadedAt())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_READED_AT, message.getReadedAt());
			}
			
			// The row URI returned by insert is not checked, and the log line below runs whatever
			// the outcome.
			cr.insert(MyProviderMetaData.CONTENT_URI_MESSAGE,
					values);
			LogUtil.log(TAG, "insert message table " + message.toString());
		}else {
			LogUtil.log(TAG, "resolver is null");
		}
	}
	/**
	 * 更新message到数据库
	 * @param message
	 */
	public void updateMessage(Message message) {
		ContentResolver cr = mContext.getContentResolver();
		if (null != cr) {
			// Unlike insert, the id is not put into the values, because it is the match key in the
			// where clause below. Since empty fields are skipped, an update can set columns but
			// never clear them: a message with empty text leaves the stored text unchanged.
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(message.getAppId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_APP_ID, message.getAppId());
			}
			//发件人帐号ID
			if (!TextUtils.isEmpty(message.getSenderAccountId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ACCOUNT_ID, message.getSenderAccountId());
			}
			//发件人ID
			if (!TextUtils.isEmpty(message.getSenderId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ID, message.getSenderId());
			}
			//发件人姓名
			if ((null!=message.getSender()) && !TextUtils.isEmpty(message.getSender().getName())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_NAME, message.getSender().getName());
			}
			//发件人头像
			if ((null!=message.getSender()) && !TextUtils.isEmpty(message.getSender().getAvatar())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDER_AVATAR, message.getSender().getAvatar());
			}
			//收件人帐号ID
			if (!TextUtils.isEmpty(message.getReceiverAccountId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ACCOUNT_ID, message.getReceiverAccountId());
			}
			//收件人  ID
			if (!TextUtils.isEmpty(message.getReceiverId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ID, message.getReceiverId());
			}
			//收件人姓名
			if ((null!=message.getReceiver()) && !TextUtils.isEmpty(message.getReceiver().getName())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_NAME, message.getReceiver().getName());
			}
			//收件人头像
			if ((null!=message.getReceiver()) && !TextUtils.isEmpty(message.getReceiver().getAvatar())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_AVATAR, message.getReceiver().getAvatar());
			}
			//Message 的类别
			if ( !TextUtils.isEmpty(message.getType())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_TYPE, message.getType());
			}
			//内容
			if ( !TextUtils.isEmpty(message.getText())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_TEXT, message.getText());
			}
			//附件ID
			if ( !TextUtils.isEmpty(message.getSourceId())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SOURCE_ID, message.getSourceId());
			}
			//附件URL
			if ( !TextUtils.isEmpty(message.getSourceUrl())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SOURCE_URL, message.getSourceUrl());
			}
			//是否已读
			if ( !TextUtils.isEmpty(message.getReaded())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_READED, message.getReaded());
			}
			//发布 时间
			if ( !TextUtils.isEmpty(message.getSendedAt())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_SENDED_AT, message.getSendedAt());
			}
			//已读 时间
			if ( !TextUtils.isEmpty(message.getReadedAt())) {
				values.put(MyProviderMetaData.MessageColumns.DATABASE_READED_AT, message.getReadedAt());
			}
			//根据ID更新message
			int result = cr.update(MyProviderMetaData.CONTENT_URI_MESSAGE, values,
					"id=?", new String[] { message.getId() });
			// result is the row count reported by the provider; 0 means no row had this id.
			LogUtil.log(TAG, "update message ,the number of rows updated = "+result);
		}else {
			LogUtil.log(TAG, "resolver is null");
		}
	}
	/**
	 * 从数据库读出所有的发送者ID和接收者ID，去掉当前用户后返回List；
	 * 当前用户不在其中时返回null
	 * @return 
	 */
	private List<String> getUserList() {
		// Collects user ids that appear as sender or receiver, first the sender ids in ascending
		// id order, then any receiver ids not already present. It returns the list without the
		// current user, or null when the current user id is not among them. In that case
		// getFriendsAllMessages ends up with an empty list.
		List<String> users = new ArrayList<String>();
		ContentResolver cr = mContext.getContentResolver();
		if (null != cr) {
			
			Cursor cs = cr.query(
					MyProviderMetaData.CONTENT_URI_MESSAGE,
					null,
					" GROUPBY sender_id", null, MyProviderMetaData.SORT_ORDER_ASC);
			if (cs.moveToFirst()) {
				int userIdIndex = cs
						.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ID);
				String userId = null;
				do {
					userId = cs.getString(userIdIndex);
					// Empty sender ids are dropped, and so are empty receiver ids below.
					if (!TextUtils.isEmpty(userId)) {
						users.add(userId);
					}
				} while (cs.moveToNext());
			}
			
			if (!cs.isClosed()) {
				cs.close();
			}

			cs = cr.query(
					MyProviderMetaData.CONTENT_URI_MESSAGE,
					null,
					" GROUPBY receiver_id", null, MyProviderMetaData.SORT_ORDER_ASC);
			if (cs.moveToFirst()) {
				int userIdIndex = cs
						.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ID);
				String userId = null;
				do {
					boolean canAdd = true;
					userId = cs.getString(userIdIndex);
					// Receiver ids are compared with the collected ids ignoring case, so "AB" is
					// skipped if "ab" was already added from the senders. Sender ids above are
					// added without this check.
					for (String id : users) {
						if (id.equalsIgnoreCase(userId)) {
							canAdd = false;
							break;
						}
					}
					
					if (canAdd && !TextUtils.isEmpty(userId)) {
						users.add(userId);						
					}
				} while (cs.moveToNext());
			}
			
			if (!cs.isClosed()) {
				cs.close();
			}
		}
		for (String string : users) {
			if (getCurrentUserId().equals(string)) {
				
			}
			LogUtil.log(TAG, string);
			
		}
		// contains and remove use equals, which is case-sensitive, unlike the receiver check
		// above, and remove drops only the first match; for example [u1, me, u2] becomes [u1, u2].
		if (users.contains(getCurrentUserId())) {
			users.remove(getCurrentUserId());
			LogUtil.log(TAG, "users size:"+users.size());

			return users;
		}else {
			return null;
		}


	}
	/**
	 * Reads the signed-in user's id from the app preferences on every call; getUserList calls it
	 * once per collected id and again for the contains and remove steps.
	 */
	private String getCurrentUserId() {
				
		return AppPreference.getInstance(mContext).getUserId();
	}
	/**
	 * 
	 * 从数据库读出和指定用户的消息，limit为空时读出全部
	 * @param friendId
	 * @param limit
	 * @return 
	 */
	public List<Message> getFriendMessages(String friendId, String limit) {
		// Opens the database through the provider's helper directly rather than through the
		// resolver, and closes it before returning.
		MyProvider.DatabaseHelper dh = new MyProvider.DatabaseHelper(mContext);
		
		SQLiteDatabase db = dh.getReadableDatabase();
		
		// Matches rows where the friend is either the sender or the receiver, so both directions
		// of the conversation come back in one list.
		String where = MyProviderMetaData.MessageColumns.DATABASE_SENDER_ID + "=?"
				+ " OR "
				+ MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ID + "=?";
		// String.valueOf turns a null friendId into the text "null", so the query would then match
		// only rows holding that literal string.
		String[] whereArgs = new String[] { String.valueOf(friendId), String.valueOf(friendId) };
		Cursor cs;
		// limit is passed as the SQL LIMIT text; with the descending id order, "20" keeps the 20
		// rows with the highest ids, and an empty or null limit reads them all.
		if (TextUtils.isEmpty(limit)) {
			 cs = db.query(MyProviderMetaData.MESSAGE_TABLE,
					null, where, whereArgs, null, null,
					MyProviderMetaData.SORT_ORDER_DESC);

		}else {
			cs = db.query(MyProviderMetaData.MESSAGE_TABLE,
					null, where, whereArgs, null, null,
					MyProviderMetaData.SORT_ORDER_DESC,limit);

		}
		
		List<Message> messages = new ArrayList<Message>();
		Message message;
		LogUtil.log(TAG, "getFriendAllMessages(String userId), cursor.getCount():"+cs.getCount());
		if (cs.moveToFirst()) {
			// Column indexes are looked up once, before the loop, because every row has the same
			// layout.
			int idIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_ID);
			int appIdIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_APP_ID);
			int senderAccountIdIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ACCOUNT_ID);
			int senderIdIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ID);
			int senderNameIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SENDER_NAME);
			int senderAvatarIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SENDER_AVATAR);
			int receiverAccountIdIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ACCOUNT_ID);
			int receiverIdIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ID);
			int receiverNameIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_NAME);
			int receiverAvatarIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_AVATAR);
			int typeIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_TYPE);
			int textIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_TEXT);
			int sourceIdIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SOURCE_ID);
			int sourceUrlIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SOURCE_URL);
			int readedIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_READED);
			int sendedAtIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_SENDED_AT);
			int readedAtIndex = cs.getColumnIndex(MyProviderMetaData.MessageColumns.DATABASE_READED_AT);
			
			String id,
			appId,
			senderAccountId,
			senderId,
			senderName,
			senderAvatar,
			receiverAccountId,
			receiverId,
			receiverName,
			receiverAvatar,
			type,
			text,
			sourceId,
			sourceUrl,
			readed,
			sendedAt,
			readedAt;
			do {
				message = new Message();
				id = cs.getString(idIndex);
				appId = cs.getString(appIdIndex);
				senderAccountId = cs.getString(senderAccountIdIndex);
				senderId = cs.getString(senderIdIndex);
				senderName = cs.getString(senderNameIndex);
				senderAvatar = cs.getString(senderAvatarIndex);
				receiverAccountId = cs.getString(receiverAccountIdIndex);
				receiverId = cs.getString(receiverIdIndex);
				receiverName = cs.getString(receiverNameIndex);
				receiverAvatar = cs.getString(receiverAvatarIndex);
				type = cs.getString(typeIndex);
				text = cs.getString(textIndex);
				sourceId = cs.getString(sourceIdIndex);
				sourceUrl = cs.getString(sourceUrlIndex);
				readed = cs.getString(readedIndex);
				sendedAt = cs.getString(sendedAtIndex);
				readedAt = cs.getString(readedAtIndex);
				
				// An empty or null column leaves the Message field at its default instead of
				// setting an empty string, mirroring how the write methods skip empty values.
				if (!TextUtils.isEmpty(id)) {
					message.setId(id);
				}
				if (!TextUtils.isEmpty(appId)) {
					message.setAppId(appId);
				}
				if (!TextUtils.isEmpty(senderAccountId)) {
					message.setSenderAccountId(senderAccountId);
				}
				if (!TextUtils.isEmpty(senderId)) {
					message.setSenderId(senderId);
				}
				if (!TextUtils.isEmpty(senderName)) {
					message.setSenderName(senderName);
				}
				if (!TextUtils.isEmpty(senderAvatar)) {
					message.setSenderAvatar(senderAvatar);
				}
				if (!TextUtils.isEmpty(receiverAccountId)) {
					message.setReceiverAccountId(receiverAccountId);
				}
				if (!TextUtils.isEmpty(receiverId)) {
					message.setReceiverId(receiverId);
				}
				if (!TextUtils.isEmpty(receiverName)) {
					message.setReceiverName(receiverName);
				}
				if (!TextUtils.isEmpty(receiverAvatar)) {
					message.setReceiverAvatar(receiverAvatar);
				}
				if (!TextUtils.isEmpty(type)) {
					message.setType(type);
				}
				if (!TextUtils.isEmpty(text)) {
					message.setText(text);
				}
				if (!TextUtils.isEmpty(sourceId)) {
					message.setSourceId(sourceId);
				}
				if (!TextUtils.isEmpty(sourceUrl)) {
					message.setSourceUrl(sourceUrl);
				}
				if (!TextUtils.isEmpty(readed)) {
					message.setReaded(readed);
				}
				if (!TextUtils.isEmpty(sendedAt)) {
					message.setSendedAt(sendedAt);
				}
				if (!TextUtils.isEmpty(readedAt)) {
					message.setReadedAt(readedAt);
				}
				LogUtil.log(TAG, message.toString());

				messages.add(message);
			} while (cs.moveToNext());
		}
		
		// Both the cursor and the database are closed here, so the returned list holds only values
		// read out of the cursor and keeps no open handle.
		if (!cs.isClosed()) {
			cs.close();
		}
		if (db.isOpen()) {
			db.close();
		}
		LogUtil.log(TAG, "getFriendAllMessages(String userId), messages.size():"+messages.size());

		return messages;
	}
	/**
	 * 从数据库读出当前用户和所有其他用户的消息  返回List对象  每个List装一个用户的消息
	 * @return 
	 */
	public List<List<Message>> getFriendsAllMessages(){
		// Builds one inner list per id from getUserList, in that list's order, each holding at
		// most the 20 messages with the highest ids; the outer list stays empty when getUserList
		// returns null or an empty list.
		List<List<Message>> friendsAllMessages = new ArrayList<List<Message>>();
		List<Message> oneFriendAllmessages = new ArrayList<Message>();

		List<String> users = getUserList();
		if (users != null) {
			for (String friendId : users) {
				LogUtil.log(TAG, "friendId:"+friendId);
				 oneFriendAllmessages = getFriendMessages(friendId,"20");
				friendsAllMessages.add(oneFriendAllmessages);
			}
		}
		return friendsAllMessages;
	}
	
	/*
	 * 批量设置为已读/未读
	 */
	public void setIMRead(List<Message> messages, String isRead) {
		// Writes the same readed value to every message in the list, as given and unchecked,
		// through one update call per message id.
		ContentValues values = new ContentValues();
		values.put(MyProviderMetaData.MessageColumns.DATABASE_READED, isRead);
		updateMessage(values, messages);
	}
	
	private void updateMessage(ContentValues values, List<Message> messages) {
		// An empty list returns without touching the resolver, and a null list would throw at
		// size().
		if (messages.size() > 0){
			ContentResolver cr = mContext.getContentResolver();
			for (Message message : messages) {
				cr.update(MyProviderMetaData.CONTENT_URI_MESSAGE, values, "id=?", new String[] { message.getId() });
			}
		}
	}
	/**
	 * 删除和某个好友之间的所有信息
	 * @param friendId
	 */
    public void deleteFriendALLMessages(String friendId) {
		// Uses the same sender-or-receiver filter as getFriendMessages, but goes through the
		// resolver, so every row shared with friendId is removed.
		ContentResolver cr = mContext.getContentResolver();

    	StringBuffer selection = new StringBuffer();
		selection.append(MyProviderMetaData.MessageColumns.DATABASE_SENDER_ID).append("=?")
				.append(" OR ").append(MyProviderMetaData.MessageColumns.DATABASE_RECEIVER_ID).append("=?");

		int result = cr.delete(MyProviderMetaData.CONTENT_URI_MESSAGE,
				selection.toString(), new String[] { friendId,friendId });
		// result is the deleted row count reported by the provider.
		LogUtil.log(TAG, "delete message ,the number of rows deleted = "+result);

	}
	
}
