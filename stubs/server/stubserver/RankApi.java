// Part of the stand-in server (see StubServer): the rankings of users by followers, points and gifts
// received, computed from the shared state; users with none are not ranked.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONObject;

class RankApi {

    /** Length of a ranking. */
    static final int SIZE = 20;

    static void register(final StubServer server) {
        final Store store = server.store;
        server.api("rankings/followers.json", req ->
                ranking(store, req.user(), "followers_count", id -> store.followers(id).size()));
        server.api("rankings/points.json", req ->
                ranking(store, req.user(), "points", id -> store.users.get(id).optInt("points")));
        server.api("rankings/gifts.json", req -> ranking(store, req.user(), "gifts_count", id -> {
            int count = 0;
            for (JSONObject gift : store.giftsReceived) {
                count += id.equals(gift.optString("receiver_id")) ? 1 : 0;
            }
            return count;
        }));
    }

    /** {"rankings": [{"user": …, key: n}, …]}, highest first, ties in the order the users were made. */
    private static JSONObject ranking(Store store, JSONObject viewer, String key, ToIntFunction<String> count)
            throws Exception {
        List<String> ids = new ArrayList<String>();
        for (String id : store.users.keySet()) {
            if (count.applyAsInt(id) > 0) {
                ids.add(id);
            }
        }
        ids.sort((a, b) -> count.applyAsInt(b) - count.applyAsInt(a));
        JSONArray list = new JSONArray();
        for (String id : ids.subList(0, Math.min(SIZE, ids.size()))) {
            list.put(new JSONObject().put("user", store.userJson(id, viewer)).put(key, count.applyAsInt(id)));
        }
        return new JSONObject().put("rankings", list);
    }
}
