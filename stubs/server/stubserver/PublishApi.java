// Part of the stand-in server (see StubServer): publishing statuses with or without a photo, the
// photos of a user's album, and comments on photos with the repost that follows them.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers on the server that keep statuses, photos and comments in the shared Store
 * lists. The `status` method appends each new status to `store.statuses` and returns it rendered
 * through `ZoneApi.status`. An upload first saves the bytes with `saveFile`, then records the
 * photo and adds a type "2" status pointing at it. Commenting with type "2" needs an existing
 * photo (404 otherwise) and notifies its owner unless that owner is the commenter. Deleting a
 * photo also drops its comments. A repost takes the URL of the photo whose comment it names, or ""
 * when there is none.
 */
class PublishApi {

    /** Status types: "1" text, "2" photo (source_id the photo), "3" a comment repost. */
    static final String TEXT = "1";
    static final String PHOTO = "2";

    static void register(final StubServer server) {
        final Store store = server.store;

        server.api("statuses/update.json", req -> {
            JSONObject user = req.user();
            if (AccountApi.isEmpty(req.p("text"))) {
                throw new Req.Refused(400, "empty text");
            }
            return status(store, user, TEXT, req.p("text"), "", "");
        });

        // Multipart: text and the photo file; the photo is kept and served back by its URL.
        server.api("statuses/upload.json", req -> {
            JSONObject user = req.user();
            byte[] content = req.files.get("photo");
            if (content == null || content.length == 0) {
                throw new Req.Refused(400, "no photo");
            }
            JSONObject photo = new JSONObject().put("id", store.nextId()).put("url", store.saveFile(content))
                    .put("user_id", user.getString("id")).put("created_at", Store.now());
            store.photos.add(photo);
            return status(store, user, PHOTO, req.p("text"), photo.getString("id"), photo.getString("url"));
        });

        server.api("counts/photos.json", req -> {
            String userId = owner(req);
            int count = 0;
            for (JSONObject photo : store.photos) {
                count += userId.equals(photo.getString("user_id")) ? 1 : 0;
            }
            return new JSONObject().put("photos_count", count);
        });

        server.api("photos/show.json", req -> {
            req.user();
            JSONObject photo = photo(store, req.p("id"));
            return new JSONObject(photo.toString()).put("comments_count", comments(store, PHOTO, req.p("id")).size());
        });

        server.api("photos/destroy.json", req -> {
            JSONObject user = req.user();
            JSONObject photo = photo(store, req.p("id"));
            if (!photo.getString("user_id").equals(user.getString("id"))) {
                throw new Req.Refused(403, "not your photo");
            }
            store.photos.remove(photo);
            store.comments.removeAll(comments(store, PHOTO, req.p("id")));
            return new JSONObject().put("result", "ok");
        });

        // Newest first, page (from 1) of count (20 unless given), as the other lists.
        server.api("comments.json", req -> {
            JSONObject viewer = req.user();
            List<JSONObject> all = comments(store, req.p("type"), req.p("source_id"));
            Collections.reverse(all);
            JSONArray list = new JSONArray();
            for (JSONObject comment : ZoneApi.page(all, req)) {
                list.put(commentJson(store, comment, viewer));
            }
            return new JSONObject().put("comments", list);
        });

        // A comment on a photo (type "2") tells the photo's owner with a notification of type "6".
        server.api("comments/create.json", req -> {
            JSONObject user = req.user();
            String text = req.p("text");
            if (AccountApi.isEmpty(text) || AccountApi.isEmpty(req.p("type")) || text.length() > 140) {
                throw new Req.Refused(400, "a type and 1 to 140 characters of text");
            }
            JSONObject photo = PHOTO.equals(req.p("type")) ? photo(store, req.p("source_id")) : null;
            JSONObject comment = new JSONObject().put("id", store.nextId()).put("type", req.p("type"))
                    .put("source_id", req.p("source_id")).put("text", text).put("user_id", user.getString("id"))
                    .put("created_at", Store.now());
            store.comments.add(comment);
            if (photo != null && !photo.getString("user_id").equals(user.getString("id"))) {
                store.notify(photo.getString("user_id"), user.getString("id"), "6",
                        user.optString("name") + "评论了你的图片：" + text, photo.getString("id"), photo.getString("url"));
            }
            return commentJson(store, comment, user);
        });

        // A status about something else: for a comment (type "3") it shows the commented photo.
        server.api("statuses/repost.json", req -> {
            JSONObject user = req.user();
            if (AccountApi.isEmpty(req.p("text")) || AccountApi.isEmpty(req.p("type"))) {
                throw new Req.Refused(400, "a type and a text");
            }
            String url = "";
            for (JSONObject comment : store.comments) {
                JSONObject photo = find(store, comment.optString("source_id"));
                if (comment.getString("id").equals(req.p("source_id")) && PHOTO.equals(comment.optString("type"))
                        && photo != null) {
                    url = photo.getString("url");
                }
            }
            return status(store, user, req.p("type"), req.p("text"), String.valueOf(req.p("source_id")), url);
        });
    }

    /** The user_id asked for, or the caller's own id without one. */
    private static String owner(Req req) throws Exception {
        String userId = req.user().getString("id");
        return AccountApi.isEmpty(req.p("user_id")) ? userId : req.p("user_id");
    }

    /** Adds a status of user to store.statuses and returns it as the timelines give it. */
    static JSONObject status(Store store, JSONObject user, String type, String text, String sourceId, String sourceUrl)
            throws Exception {
        JSONObject status = new JSONObject().put("id", store.nextId()).put("user_id", user.getString("id"))
                .put("type", type).put("text", text == null ? "" : text).put("source_id", sourceId)
                .put("source_url", sourceUrl).put("created_at", Store.now());
        store.statuses.add(status);
        return ZoneApi.status(store, status, user);
    }

    private static JSONObject photo(Store store, String id) {
        JSONObject photo = find(store, id);
        if (photo == null) {
            throw new Req.Refused(404, "no such photo: " + id);
        }
        return photo;
    }

    private static JSONObject find(Store store, String id) {
        for (JSONObject photo : store.photos) {
            if (photo.optString("id").equals(id)) {
                return photo;
            }
        }
        return null;
    }

    /** The comments on one source, oldest first. */
    private static List<JSONObject> comments(Store store, String type, String sourceId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject comment : store.comments) {
            if (comment.optString("type").equals(type) && comment.optString("source_id").equals(sourceId)) {
                list.add(comment);
            }
        }
        return list;
    }

    private static JSONObject commentJson(Store store, JSONObject comment, JSONObject viewer) throws Exception {
        return new JSONObject().put("id", comment.getString("id")).put("text", comment.getString("text"))
                .put("created_at", comment.getString("created_at"))
                .put("user", store.userJson(comment.getString("user_id"), viewer));
    }
}
