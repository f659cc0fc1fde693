// Part of the stand-in server (see StubServer): deleting notifications (they are made by Store.notify).
package stubserver;

import org.json.JSONObject;

class NotificationApi {

    static void register(final StubServer server) {
        final Store store = server.store;

        // With an id, the caller's notification of that id; without one, every notification of the caller.
        server.api("notifications/destroy.json", req -> {
            String userId = req.user().getString("id");
            String id = req.p("id");
            boolean all = AccountApi.isEmpty(id);
            boolean removed = store.notifications.removeIf(n -> userId.equals(n.optString("receiver_id"))
                    && (all || id.equals(n.optString("id"))));
            if (!all && !removed) {
                throw new Req.Refused(404, "no such notification");
            }
            return new JSONObject().put("result", "ok");
        });
    }
}
