/*
 * Holds one news item parsed from a JSON object, keeping every field as a string, including the
 * counts and timestamps. Because it is Serializable, VideoActivity puts an instance into an Intent
 * bundle and VideoDetailActivity reads it back, so every field must stay serializable.
 */
package com.ralrorix.module.news;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class News implements Serializable {

	/**
	 * Keep this value unchanged while bundled instances may be read back, or deserialization
	 * fails.
	 */
	private static final long serialVersionUID = -6009774470062337267L;
	
	private String id;
	private String appId;
	private String title;
	private String text;
	private String photoUrl;
	private String videoUrl;
	private String viewsCount;
	private String favoritesCount;
	private String commentsCount;
	private String createdAt;
	private String updatedAt;

	/**
	 * Reads the keys in order inside one try, and the error is only printed. If a key is missing,
	 * getString throws, and that field and every field after it stay null. For example, a missing
	 * photo_url leaves photoUrl through updatedAt null, while id, appId, title and text are set.
	 */
	public News(JSONObject news) {
		try {
			id = news.getString("id");
			appId = news.getString("app_id");
			title = news.getString("title");
			text = news.getString("text");
			photoUrl = news.getString("photo_url");
			videoUrl = news.getString("video_url");
			viewsCount = news.getString("views_count");
			favoritesCount = news.getString("favorites_count");
			commentsCount = news.getString("comments_count");
			createdAt = news.getString("created_at");
			updatedAt = news.getString("updated_at");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getViewsCount() {
		return viewsCount;
	}

	public String getFavoritesCount() {
		return favoritesCount;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	@Override
	public String toString() {
		return "News [id=" + id + ", appId=" + appId + ", title=" + title
				+ ", text=" + text + ", photoUrl=" + photoUrl + ", videoUrl="
				+ videoUrl + ", viewsCount=" + viewsCount + ", favoritesCount="
				+ favoritesCount + ", commentsCount=" + commentsCount
				+ ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + "]";
	}

}
