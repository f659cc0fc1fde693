/*
 * Turns a response object into a list of News built from its news array; the list is never null
 * and is empty when the array is missing.
 */
package com.ralrorix.module.news;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsResponse {
	
	private List<News> news;

	public NewsResponse(JSONObject jsonObject) {
		news = new ArrayList<News>();
		try {
			JSONArray arrays = jsonObject.getJSONArray("news");
			// isNull(0) is true for an empty array, and also when the first element is null, which
			// skips the whole array.
			if (!arrays.isNull(0)) {
				int length = arrays.length();
				for (int i = 0; i < length; i++) {
					news.add(new News(arrays.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public List<News> getNews() {
		return news;
	}
}
