package com.ralrorix.module.chatting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the entries of the "messages" array of the unread messages reply.
 */
public class MessageResponse {
	private List<Message> messages;

	public MessageResponse(JSONObject object) {
		try {
			JSONArray items = object.getJSONArray("messages");
			// An empty array reads as null at index 0, so the list stays null rather than empty.
			if (!items.isNull(0)) {
				messages = new ArrayList<Message>();
				int length = items.length();
				for (int i = 0; i < length; i++) {
					messages.add(new Message(items.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Message> getMessages() {
		return messages;
	}
}
