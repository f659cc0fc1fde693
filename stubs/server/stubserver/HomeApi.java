// Part of the stand-in server (see StubServer): the home screen's unread notifications and messages,
// and the banner resources (app_resources) of the data file.
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {

    static void register(final StubServer server) {
        final Store store = server.store;

        // The caller's notifications not handed out yet; they count as read once returned.
        server.api("notifications/unread.json", req -> new JSONObject().put("notifications",
                handOut(store.notifications, req.user().getString("id"), -1)));

        // The caller's messages not handed out yet, newer than since_id when it is given.
        server.api("messages/unread.json", req -> {
            long sinceId = req.p("since_id") == null ? -1 : Long.parseLong(req.p("since_id"));
            return new JSONObject().put("messages", handOut(store.messages, req.user().getString("id"), sinceId));
        });

        // Banner pictures of the catalogue, each a generated picture served by the "file" command.
        final JSONArray resources = store.data.optJSONArray("app_resources");
        for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.optJSONObject(i);
            int color = Integer.parseInt(resource.optString("color"), 16);
            store.files.put(resource.optString("id"), SinaApi.png(64, color));
        }
        server.api("app_resources", req -> {
            req.user();
            JSONArray found = new JSONArray();
            for (int i = 0; i < resources.length() && found.length() < req.i("count", 5); i++) {
                JSONObject resource = resources.getJSONObject(i);
                if (resource.getString("type").equals(req.p("type"))
                        && resource.getString("category").equals(req.p("category"))) {
                    found.put(new JSONObject().put("url", resource.getString("url")));
                }
            }
            return new JSONObject().put("app_resources", found);
        });
    }

    /** Copies of the unread items for the receiver (ids above sinceId), which are then marked read. */
    private static JSONArray handOut(List<JSONObject> items, String receiverId, long sinceId) throws Exception {
        JSONArray unread = new JSONArray();
        for (JSONObject item : items) {
            if (receiverId.equals(item.optString("receiver_id")) && !item.optBoolean("readed", false)
                    && Long.parseLong(item.optString("id")) > sinceId) {
                unread.put(new JSONObject(item.toString()).put("readed", "false"));
                item.put("readed", "true").put("readed_at", Store.now());
            }
        }
        return unread;
    }
}
