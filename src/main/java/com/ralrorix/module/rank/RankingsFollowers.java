package com.ralrorix.module.rank;

import org.json.JSONObject;

import com.ralrorix.module.fans.User;

/**
 * One entry of the followers ranking: the user in the nested "user" object and the
 * "followers_count" value as text, since the list puts it into a TextView.
 */
public class RankingsFollowers {
	private User user;
	private String followersCount;

	public RankingsFollowers(JSONObject jsonObject){
		JSONObject userObject = jsonObject.optJSONObject("user");
		if(userObject != null){
			user = new User(userObject);
		}
		followersCount = jsonObject.optString("followers_count", null);
	}

	public User getUser() {
		return user;
	}

	public String getFollowersCount() {
		return followersCount;
	}
}
