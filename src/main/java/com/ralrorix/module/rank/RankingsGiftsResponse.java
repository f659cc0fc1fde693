/*
 * Same parsing as the followers response, producing RankingsGifts objects from the "rankings"
 * array in order.
 */
package com.ralrorix.module.rank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsGiftsResponse {
	private List<RankingsGifts> rankingsGifts;
	
	public RankingsGiftsResponse(JSONObject jsonObject){
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray("rankings");
			// An empty array or a null first element leaves the list null, which
			// RankContentActivity reports as a load failure.
			if(!jsonArray.isNull(0)){
				rankingsGifts = new ArrayList<RankingsGifts>();
				int size = jsonArray.length();
				for(int i = 0; i < size; i++){
					rankingsGifts.add(new RankingsGifts(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the rankingsGifts
	 */
	public List<RankingsGifts> getRankingsGifts() {
		return rankingsGifts;
	}
}
