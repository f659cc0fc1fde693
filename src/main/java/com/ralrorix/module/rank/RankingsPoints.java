package com.ralrorix.module.rank;

import org.json.JSONObject;

import com.ralrorix.module.fans.User;

/**
 * One entry of the points ranking: the user in the nested "user" object and the
 * "points" value as text, since the list puts it into a TextView.
 */
public class RankingsPoints {
	private User user;
	private String points;

	public RankingsPoints(JSONObject jsonObject){
		JSONObject userObject = jsonObject.optJSONObject("user");
		if(userObject != null){
			user = new User(userObject);
		}
		points = jsonObject.optString("points", null);
	}

	public User getUser() {
		return user;
	}

	public String getPoints() {
		return points;
	}
}
