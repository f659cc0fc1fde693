/*
 * Carries one chat message between the server reply, the local message table and the chat list.
 * The JSON constructor fills every field in one pass. The no-argument constructor and the setters
 * let a table row be rebuilt field by field. The name and avatar setters create the sender or
 * receiver User on first use, so a rebuilt message ends up with users that hold only those two
 * values. While a user is missing, the name and avatar getters return null instead of throwing,
 * and toString relies on this too.
 */
package com.ralrorix.module.chatting;

import org.json.JSONObject;

import com.ralrorix.module.fans.User;

/**
 * One chat message (type "2" wink, "3" gift, any other text), from a reply, from the chat channel
 * or from a row of the message table. The names and avatars of both sides live in the nested
 * sender and receiver users, which the table's sender_name/sender_avatar columns fill back in.
 */
public class Message {
	/**
	 * Server id of the message; SubChattingActivity treats a send reply whose id is empty as a
	 * failed send.
	 */
	private String id;
	private String appId;
	private String senderAccountId;
	private String senderId;
	/**
	 * Null until the reply carries a "sender" object or a sender name or avatar is set; the
	 * sender's id is kept apart in senderId, not inside this user.
	 */
	private User sender;
	private String receiverAccountId;
	private String receiverId;
	private User receiver;
	/**
	 * Kept as text; the chat list compares it with equals against "2" and "3", and any other
	 * value, null included, is shown as plain text.
	 */
	private String type;
	private String text;
	private String sourceId;
	/**
	 * For a gift message ("3"), the chat list shows this URL as an image when it is not empty.
	 */
	private String sourceUrl;
	/**
	 * "true" or "false"; a message is unread until told otherwise.
	 */
	private String readed = "false";
	/**
	 * Sent time as the text the server gave; it is only formatted for display by the chat list,
	 * never parsed here.
	 */
	private String sendedAt;
	private String readedAt;

	public Message() {
	}

	/**
	 * A missing key leaves its field null (readed stays "false"); a missing sender or receiver
	 * object leaves that user null.
	 */
	public Message(JSONObject object) {
		id = object.optString("id", null);
		appId = object.optString("app_id", null);
		senderAccountId = object.optString("sender_account_id", null);
		senderId = object.optString("sender_id", null);
		// optJSONObject returns null when the key is missing or holds a non-object, so a bad or
		// absent sender leaves the field null rather than throwing.
		JSONObject senderObject = object.optJSONObject("sender");
		if (senderObject != null) {
			sender = new User(senderObject);
		}
		receiverAccountId = object.optString("receiver_account_id", null);
		receiverId = object.optString("receiver_id", null);
		JSONObject receiverObject = object.optJSONObject("receiver");
		if (receiverObject != null) {
			receiver = new User(receiverObject);
		}
		type = object.optString("type", null);
		text = object.optString("text", null);
		sourceId = object.optString("source_id", null);
		sourceUrl = object.optString("source_url", null);
		// A JSON boolean reads as the text "true" or "false".
		readed = object.optString("readed", readed);
		sendedAt = object.optString("sended_at", null);
		readedAt = object.optString("readed_at", null);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSenderAccountId() {
		return senderAccountId;
	}

	public void setSenderAccountId(String senderAccountId) {
		this.senderAccountId = senderAccountId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public User getSender() {
		return sender;
	}

	public String getSenderName() {
		return sender == null ? null : sender.getName();
	}

	public void setSenderName(String senderName) {
		// Creating the sender on first use lets setSenderName and setSenderAvatar be called in
		// either order and land on the same User; a sender already parsed from JSON is kept and
		// only its name changes.
		if (sender == null) {
			sender = new User();
		}
		sender.setName(senderName);
	}

	public String getSenderAvatar() {
		return sender == null ? null : sender.getAvatar();
	}

	public void setSenderAvatar(String senderAvatar) {
		if (sender == null) {
			sender = new User();
		}
		sender.setAvatar(senderAvatar);
	}

	public String getReceiverAccountId() {
		return receiverAccountId;
	}

	public void setReceiverAccountId(String receiverAccountId) {
		this.receiverAccountId = receiverAccountId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public User getReceiver() {
		return receiver;
	}

	public String getReceiverName() {
		return receiver == null ? null : receiver.getName();
	}

	public void setReceiverName(String receiverName) {
		// Same lazy creation as on the sender side; a message whose receiver was never parsed or
		// set reports null for both receiver name and avatar.
		if (receiver == null) {
			receiver = new User();
		}
		receiver.setName(receiverName);
	}

	public String getReceiverAvatar() {
		return receiver == null ? null : receiver.getAvatar();
	}

	public void setReceiverAvatar(String receiverAvatar) {
		if (receiver == null) {
			receiver = new User();
		}
		receiver.setAvatar(receiverAvatar);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getReaded() {
		return readed;
	}

	/**
	 * SubChattingActivity.updateMessage counts anything but "true" (in any case) as unread, so
	 * null and "false" both get the message marked read on its next load.
	 */
	public void setReaded(String readed) {
		this.readed = readed;
	}

	public String getSendedAt() {
		return sendedAt;
	}

	public void setSendedAt(String sendedAt) {
		this.sendedAt = sendedAt;
	}

	public String getReadedAt() {
		return readedAt;
	}

	public void setReadedAt(String readedAt) {
		this.readedAt = readedAt;
	}

	@Override
	public String toString() {
		// Goes through getSenderName and getReceiverName so a missing user prints null instead of
		// throwing; avatars and the nested users themselves are not printed.
		return "Message [id=" + id + ", appId=" + appId + ", senderAccountId=" + senderAccountId + ", senderId="
				+ senderId + ", senderName=" + getSenderName() + ", receiverAccountId=" + receiverAccountId
				+ ", receiverId=" + receiverId + ", receiverName=" + getReceiverName() + ", type=" + type + ", text="
				+ text + ", sourceId=" + sourceId + ", sourceUrl=" + sourceUrl + ", readed=" + readed + ", sendedAt="
				+ sendedAt + ", readedAt=" + readedAt + "]";
	}

}
