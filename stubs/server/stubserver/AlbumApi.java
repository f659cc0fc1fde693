// Part of the stand-in server (see StubServer): the official album (app_photos) and the video news of
// the data file; the comments on an album photo are those of type "8" made through comments/create.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class AlbumApi {

    /** Comment type of the official album's photos. */
    static final String ALBUM = "8";

    static final String[] NEWS_KEYS = {"id", "app_id", "title", "text", "photo_url", "video_url", "views_count",
            "favorites_count", "comments_count", "created_at", "updated_at"};

    static void register(final StubServer server) {
        final Store store = server.store;
        final JSONArray album = store.data.optJSONArray("album");
        final JSONArray news = store.data.optJSONArray("news");
        // the catalogue's picture and video URLs name these generated files
        for (int i = 0; i < album.length(); i++) {
            JSONObject photo = album.optJSONObject(i);
            store.files.put("album" + photo.optString("id"), SinaApi.png(64, Integer.parseInt(photo.optString("color"), 16)));
        }
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.optJSONObject(i);
            store.files.put("news" + item.optString("id"), SinaApi.png(64, Integer.parseInt(item.optString("color"), 16)));
            // the video behind video_url: a few placeholder bytes for the viewer to fetch
            store.files.put("news" + item.optString("id") + "_video", ("video " + item.optString("id")).getBytes());
        }

        server.api("app_photos.json", req -> {
            req.user();
            JSONArray list = new JSONArray();
            for (int i = 0; i < album.length(); i++) {
                list.put(photoJson(store, album.getJSONObject(i)));
            }
            return new JSONObject().put("app_photos", list);
        });

        server.api("app_photos/show.json", req -> {
            req.user();
            for (int i = 0; i < album.length(); i++) {
                if (album.getJSONObject(i).getString("id").equals(req.p("id"))) {
                    return photoJson(store, album.getJSONObject(i));
                }
            }
            throw new Req.Refused(404, "no such photo: " + req.p("id"));
        });

        server.api("news.json", req -> {
            req.user();
            JSONArray list = new JSONArray();
            for (int i = 0; i < news.length(); i++) {
                JSONObject item = new JSONObject();
                for (String key : NEWS_KEYS) {
                    item.put(key, news.getJSONObject(i).get(key));
                }
                list.put(item);
            }
            return new JSONObject().put("news", list);
        });
    }

    /** An album photo with the count of its comments. */
    private static JSONObject photoJson(Store store, JSONObject photo) throws Exception {
        int count = 0;
        for (JSONObject comment : store.comments) {
            if (ALBUM.equals(comment.optString("type")) && photo.getString("id").equals(comment.optString("source_id"))) {
                count++;
            }
        }
        return new JSONObject().put("id", photo.getString("id")).put("url", photo.getString("url"))
                .put("comments_count", count);
    }
}
