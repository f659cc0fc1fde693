// Part of the stand-in server (see StubServer): profiles, a user's statuses and photos, friendships,
// followers, winks, the gift catalogue, sending and receiving gifts, and a user's points.
package stubserver;

import com.ralrorix.quechao.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ZoneApi {

    static void register(final StubServer server) {
        final Store store = server.store;
        JSONObject catalogue = store.data.optJSONObject("gifts");
        JSONArray gifts = catalogue == null ? new JSONArray() : catalogue.optJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            // the catalogue's image URLs name these files
            store.files.put("gift" + gifts.optJSONObject(i).optString("id"), SinaApi.png(48, 0xcc8800 + i * 0x2211));
        }

        server.api("users/show.json", req -> {
            JSONObject viewer = req.user();
            String userId = target(store, req);
            JSONObject user = store.userJson(userId, viewer);
            // the keys in the order the app reads them, then the latest status
            JSONObject reply = new JSONObject();
            reply.put("id", userId);
            reply.put("account_id", accountId(store, userId));
            for (String key : new String[] {"name", "avatar", "gender", "birthday", "introduction", "is_online",
                    "distance", "followers_count", "gifts_count"}) {
                reply.put(key, user.opt(key) == null ? "" : user.get(key));
            }
            List<JSONObject> statuses = statusesOf(store, userId);
            if (!statuses.isEmpty()) {
                JSONObject latest = statuses.get(0);
                reply.put("status", new JSONObject().put("type", latest.optString("type", "1"))
                        .put("text", latest.optString("text")));
            }
            return reply;
        });

        server.api("users/update.json", req -> {
            JSONObject user = req.user();
            for (String key : new String[] {"name", "gender", "birthday", "introduction"}) {
                if (req.p(key) != null && !req.p(key).isEmpty()) {
                    user.put(key, req.p(key));
                }
            }
            return new JSONObject().put("result", "ok");
        });

        server.api("statuses/user_timeline.json", req -> {
            JSONObject viewer = req.user();
            JSONArray list = new JSONArray();
            for (JSONObject status : page(statusesOf(store, target(store, req)), req)) {
                list.put(status(store, status, viewer));
            }
            return new JSONObject().put("statuses", list);
        });

        server.api("photos.json", req -> {
            req.user();
            String userId = target(store, req);
            List<JSONObject> photos = new ArrayList<JSONObject>();
            for (JSONObject photo : store.photos) {
                if (userId.equals(photo.optString("user_id"))) {
                    photos.add(0, photo);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject photo : page(photos, req)) {
                list.put(new JSONObject().put("id", photo.getString("id")).put("url", photo.getString("url")));
            }
            return new JSONObject().put("photos", list);
        });

        server.api("friendships/show.json", req -> {
            String from = req.p("from_user_id") == null || req.p("from_user_id").isEmpty()
                    ? req.user().getString("id") : req.p("from_user_id");
            String to = req.p("to_user_id");
            if (to == null || !store.users.containsKey(to)) {
                throw new Req.Refused(404, "no such user");
            }
            JSONObject reply = new JSONObject();
            reply.put("from_user", new JSONObject().put("id", from).put("following", store.follows(from, to))
                    .put("followed_by", store.follows(to, from)));
            reply.put("to_user", new JSONObject().put("id", to).put("followed_by", store.follows(from, to))
                    .put("following", store.follows(to, from)));
            return reply;
        });

        server.api("friendships/create.json", req -> {
            JSONObject me = req.user();
            String myId = me.getString("id");
            String other = req.p("user_id");
            if (other == null || !store.users.containsKey(other) || other.equals(myId)) {
                throw new Req.Refused(400, "cannot follow this user");
            }
            if (!store.follows(myId, other)) {
                store.followings.computeIfAbsent(myId, k -> new java.util.LinkedHashSet<String>()).add(other);
                store.notify(other, myId, "4", name(me) + "关注了你", myId, null);
            }
            return new JSONObject().put("id", other);
        });

        server.api("friendships/destroy.json", req -> {
            JSONObject me = req.user();
            String other = req.p("user_id");
            if (other == null || !store.users.containsKey(other)) {
                throw new Req.Refused(400, "no such user");
            }
            if (store.followings.containsKey(me.getString("id"))) {
                store.followings.get(me.getString("id")).remove(other);
            }
            return new JSONObject().put("result", "ok");
        });

        server.api("friendships/followers.json", req -> {
            JSONObject me = req.user();
            JSONArray list = new JSONArray();
            for (String id : page(store.followers(me.getString("id")), req)) {
                list.put(store.userJson(id, me));
            }
            return new JSONObject().put("users", list);
        });

        server.api("messages/send_wink.json", req ->
                message(store, req.user(), req.p("receiver_id"), "2", "向你眨了眨眼", "", ""));

        server.api("gifts/categories.json", req -> {
            req.user();
            return new JSONObject().put("categories", catalogue == null ? new JSONArray() : catalogue.get("categories"));
        });

        server.api("gifts.json", req -> {
            req.user();
            String category = req.p("category_id");
            JSONArray list = new JSONArray();
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                if (category == null || category.isEmpty() || category.equals(gift.getString("category_id"))) {
                    list.put(gift);
                }
            }
            return new JSONObject().put("gifts", list);
        });

        server.api("gifts/send.json", req -> {
            JSONObject me = req.user();
            JSONObject gift = null;
            for (int i = 0; i < gifts.length(); i++) {
                if (gifts.getJSONObject(i).getString("id").equals(req.p("id"))) {
                    gift = gifts.getJSONObject(i);
                }
            }
            String receiverId = req.p("receiver_id");
            if (gift == null || receiverId == null || !store.users.containsKey(receiverId)) {
                throw new Req.Refused(400, "no such gift or receiver");
            }
            int points = me.optInt("points", 0);
            int cost = gift.getInt("cost");
            if (points < cost) {
                throw new Req.Refused(403, "not enough points");
            }
            me.put("points", points - cost);
            JSONObject received = new JSONObject();
            received.put("gift", gift);
            received.put("sender_id", me.getString("id"));
            received.put("receiver_id", receiverId);
            received.put("created_at", Store.now());
            store.giftsReceived.add(received);
            // the receiver's buzz shows the gift (type "7"), and a gold-coin notification tells of it
            JSONObject status = new JSONObject();
            status.put("id", store.nextId());
            status.put("user_id", receiverId);
            status.put("type", "7");
            status.put("text", name(me) + "送的" + gift.getString("name"));
            status.put("source_id", gift.getString("id"));
            status.put("source_url", gift.getString("image_url"));
            status.put("created_at", Store.now());
            store.statuses.add(status);
            store.notify(receiverId, me.getString("id"), "3", name(me) + "送给你" + gift.getString("name"),
                    gift.getString("id"), gift.getString("image_url"));
            return message(store, me, receiverId, "3", gift.getString("name"), gift.getString("id"),
                    gift.getString("image_url"));
        });

        server.api("gifts/received.json", req -> {
            req.user();
            String userId = target(store, req);
            JSONArray list = new JSONArray();
            for (JSONObject received : store.giftsReceived) {
                if (userId.equals(received.getString("receiver_id"))) {
                    list.put(received.getJSONObject("gift"));
                }
            }
            return new JSONObject().put("gifts", list);
        });

        server.api("counts/points.json", req -> {
            JSONObject me = req.user();
            String userId = req.p("user_id") == null || req.p("user_id").isEmpty() ? me.getString("id") : req.p("user_id");
            JSONObject user = store.users.get(userId);
            if (user == null) {
                throw new Req.Refused(404, "no such user");
            }
            return new JSONObject().put("points", String.valueOf(user.optInt("points", 0)));
        });
    }

    /** The user a command is about: user_id when given, else the caller; 404 for an unknown id. */
    static String target(Store store, Req req) {
        String userId = req.p("user_id");
        if (userId == null || userId.isEmpty()) {
            return req.user().optString("id");
        }
        if (!store.users.containsKey(userId)) {
            throw new Req.Refused(404, "no such user");
        }
        return userId;
    }

    static String accountId(Store store, String userId) {
        JSONObject user = store.users.get(userId);
        if (user.has("account_id")) {
            return user.optString("account_id");
        }
        for (JSONObject account : store.accounts.values()) {
            if (userId.equals(account.optString("user_id"))) {
                return account.optString("account_id");
            }
        }
        return "";
    }

    static String name(JSONObject user) {
        String name = user.optString("name");
        return name.isEmpty() ? user.optString("id") : name;
    }

    /** A user's statuses, newest first. */
    static List<JSONObject> statusesOf(Store store, String userId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject status : store.statuses) {
            if (userId.equals(status.optString("user_id"))) {
                list.add(0, status);
            }
        }
        return list;
    }

    /** One page (page from 1, count default 20) of a list. */
    static <T> List<T> page(List<T> all, Req req) {
        int count = req.i("count", 20);
        int from = (req.i("page", 1) - 1) * count;
        return from < 0 || from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + count));
    }

    /** A stored status as StatusesUserTimeline reads it, with its poster as seen by the viewer. */
    static JSONObject status(Store store, JSONObject stored, JSONObject viewer) throws Exception {
        JSONObject status = new JSONObject(stored.toString());
        String userId = stored.getString("user_id");
        status.put("app_id", AppConfig.CLIENT_ID);
        status.put("account_id", accountId(store, userId));
        for (String key : new String[] {"type", "text", "source_id", "source_url", "created_at"}) {
            status.put(key, stored.optString(key));
        }
        int comments = 0;
        for (JSONObject comment : store.comments) {
            if (stored.getString("id").equals(comment.optString("source_id"))) {
                comments++;
            }
        }
        status.put("favorites_count", stored.optInt("favorites_count", 0));
        status.put("reposts_count", stored.optInt("reposts_count", 0));
        status.put("comments_count", stored.optInt("comments_count", comments));
        JSONObject user = store.userJson(userId, viewer);
        status.put("distance", user.getString("distance"));
        status.put("user", user);
        return status;
    }

    /** Stores a message from sender to receiverId, publishes it on the receiver's channel and returns it. */
    static JSONObject message(Store store, JSONObject sender, String receiverId, String type, String text,
            String sourceId, String sourceUrl) throws Exception {
        if (receiverId == null || !store.users.containsKey(receiverId)) {
            throw new Req.Refused(400, "no such receiver");
        }
        String senderId = sender.getString("id");
        JSONObject message = new JSONObject();
        message.put("id", store.nextId());
        message.put("app_id", AppConfig.CLIENT_ID);
        message.put("sender_account_id", accountId(store, senderId));
        message.put("sender_id", senderId);
        message.put("sender", store.userJson(senderId, null));
        message.put("receiver_account_id", accountId(store, receiverId));
        message.put("receiver_id", receiverId);
        message.put("receiver", store.userJson(receiverId, null));
        message.put("type", type);
        message.put("text", text);
        message.put("source_id", sourceId);
        message.put("source_url", sourceUrl);
        message.put("readed", false);
        message.put("sended_at", Store.now());
        message.put("readed_at", "");
        store.messages.add(message);
        store.publish(receiverId, message);
        return message;
    }
}
