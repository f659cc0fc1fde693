/*
 * Turns each element of the "rankings" array into a RankingsPoints, keeping array order.
 */
package com.ralrorix.module.rank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsPointsResponse {
	private List<RankingsPoints> rankingsPoints;
	
	public RankingsPointsResponse(JSONObject jsonObject){
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray("rankings");
			// An empty array or null first element leaves the list null; a JSONException part way
			// keeps the entries parsed so far.
			if(!jsonArray.isNull(0)){
				rankingsPoints = new ArrayList<RankingsPoints>();
				int size = jsonArray.length();
				for(int i = 0; i < size; i++){
					rankingsPoints.add(new RankingsPoints(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the rankingsPoints
	 */
	public List<RankingsPoints> getRankingsPoints() {
		return rankingsPoints;
	}
}
