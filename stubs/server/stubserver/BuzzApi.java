// Part of the stand-in server (see StubServer): the nearby buzz with its filter and the buzz of the
// users one follows, over the shared statuses; seeds a few statuses of the seeded users.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class BuzzApi {

    static void register(final StubServer server) {
        final Store store = server.store;
        store.files.put("buzzphoto", SinaApi.png(96, 0x5588cc));
        store.files.put("buzzgift", SinaApi.png(48, 0xdd4466));
        String file = "http://localhost:" + StubServer.API_PORT + "/file?size=origin&id=";
        // id, user, type ("1" text or photo, "3" note, "7" gift received), text, source_url, created_at
        String[][] seeds = {
            {"501", "102", "1", "今天跑了十公里", file + "buzzphoto", "2012-06-01 08:00:00"},
            {"502", "101", "3", "心情：周末去爬山", "", "2012-06-01 09:00:00"},
            {"503", "103", "7", "阿杰送的玫瑰", file + "buzzgift", "2012-06-01 10:00:00"},
            {"504", "104", "1", "上海下雨了", "", "2012-06-01 11:00:00"},
        };
        String[] keys = {"id", "user_id", "type", "text", "source_url", "created_at"};
        for (String[] seed : seeds) {
            Map<String, String> status = new HashMap<String, String>();
            for (int i = 0; i < keys.length; i++) {
                status.put(keys[i], seed[i]);
            }
            status.put("source_id", "");
            store.statuses.add(new JSONObject(status));
        }

        // Statuses of users other than the caller who pass the filter, newest first; max_id keeps
        // only older ones.
        server.api("statuses/nearby_timeline.json", req -> {
            JSONObject me = req.user();
            long maxId = req.p("max_id") == null ? Long.MAX_VALUE : Long.parseLong(req.p("max_id"));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject status : store.statuses) {
                String userId = status.getString("user_id");
                if (!userId.equals(me.getString("id")) && Long.parseLong(status.getString("id")) < maxId
                        && FansApi.matches(store.userJson(userId, me), me, req)) {
                    found.add(0, status);
                }
            }
            return statuses(store, found, me, req);
        });

        server.api("statuses/followings_timeline.json", req -> {
            JSONObject me = req.user();
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject status : store.statuses) {
                if (store.follows(me.getString("id"), status.getString("user_id"))) {
                    found.add(0, status);
                }
            }
            return statuses(store, found, me, req);
        });
    }

    /** One page of statuses, page from 1 (0 reads as 1), as StatusesUserTimeline reads them. */
    private static JSONObject statuses(Store store, List<JSONObject> found, JSONObject me, Req req)
            throws Exception {
        if (req.i("page", 1) < 1) {
            req.params.put("page", "1");
        }
        JSONArray list = new JSONArray();
        for (JSONObject status : ZoneApi.page(found, req)) {
            list.put(ZoneApi.status(store, status, me));
        }
        return new JSONObject().put("statuses", list);
    }
}
