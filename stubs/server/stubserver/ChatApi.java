// Part of the stand-in server (see StubServer): chat commands, sending a text and deleting a conversation.
package stubserver;

import java.util.Iterator;

import org.json.JSONObject;

class ChatApi {

    static void register(StubServer server) {
        final Store store = server.store;

        // Stored in store.messages and published on the receiver's Redis channel.
        server.api("messages/send_text.json", req ->
                ZoneApi.message(store, req.user(), req.p("receiver_id"), "1", req.p("text"), "", ""));

        // Deletes one message by id, or every message between the caller and with_user_id.
        server.api("messages/destroy.json", req -> {
            String me = req.user().getString("id");
            String id = req.p("id");
            String other = req.p("with_user_id");
            for (Iterator<JSONObject> it = store.messages.iterator(); it.hasNext();) {
                JSONObject m = it.next();
                String sender = m.getString("sender_id");
                String receiver = m.getString("receiver_id");
                boolean mine = me.equals(sender) || me.equals(receiver);
                if (mine && (id != null ? id.equals(m.getString("id"))
                        : other != null && (other.equals(sender) || other.equals(receiver)))) {
                    it.remove();
                }
            }
            return new JSONObject().put("result", "ok");
        });
    }
}
