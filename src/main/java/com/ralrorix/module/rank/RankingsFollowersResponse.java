/*
 * Builds a list of RankingsFollowers from the response's "rankings" array, one per element in
 * array order.
 */
package com.ralrorix.module.rank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsFollowersResponse {
	private List<RankingsFollowers> rankingsFollowers;
	
	public RankingsFollowersResponse(JSONObject jsonObject){
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray("rankings");
			// isNull(0) is also true for an empty array, leaving the list null as after an early
			// JSONException; a throw mid-loop keeps the entries already added.
			if(!jsonArray.isNull(0)){
				rankingsFollowers = new ArrayList<RankingsFollowers>();
				int size = jsonArray.length();
				for(int i = 0; i < size; i++){
					rankingsFollowers.add(new RankingsFollowers(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the rankingsFollowers
	 */
	public List<RankingsFollowers> getRankingsFollowers() {
		return rankingsFollowers;
	}
}
