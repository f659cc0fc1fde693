package com.ralrorix.module.rank;

import org.json.JSONObject;

import com.ralrorix.module.fans.User;

/**
 * One entry of the gifts ranking: the user in the nested "user" object and the
 * "gifts_count" value as text, since the list puts it into a TextView.
 */
public class RankingsGifts {
	private User user;
	private String giftsCount;

	public RankingsGifts(JSONObject jsonObject){
		JSONObject userObject = jsonObject.optJSONObject("user");
		if(userObject != null){
			user = new User(userObject);
		}
		giftsCount = jsonObject.optString("gifts_count", null);
	}

	public User getUser() {
		return user;
	}

	public String getGiftsCount() {
		return giftsCount;
	}
}
