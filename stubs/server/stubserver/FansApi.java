// Part of the stand-in server (see StubServer): nearby users with the filter, the users one follows
// and suggested users.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FansApi {

    static void register(final StubServer server) {
        final Store store = server.store;

        // Users other than the caller that pass the filter, nearest first (unknown distances last).
        server.api("search/users.json", req -> {
            JSONObject me = req.user();
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (String id : store.users.keySet()) {
                JSONObject user = store.userJson(id, me);
                if (!id.equals(me.getString("id")) && matches(user, me, req)) {
                    found.add(user);
                }
            }
            found.sort((a, b) -> Double.compare(km(a), km(b)));
            return users(ZoneApi.page(found, req));
        });

        server.api("friendships/followings.json", req -> {
            JSONObject me = req.user();
            List<JSONObject> found = new ArrayList<JSONObject>();
            if (store.followings.containsKey(me.getString("id"))) {
                for (String id : store.followings.get(me.getString("id"))) {
                    found.add(store.userJson(id, me));
                }
            }
            return users(ZoneApi.page(found, req));
        });

        // Users the caller does not follow yet, those with the most followers first.
        server.api("suggestions/users.json", req -> {
            JSONObject me = req.user();
            String myId = me.getString("id");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (String id : store.users.keySet()) {
                if (!id.equals(myId) && !store.follows(myId, id)) {
                    found.add(store.userJson(id, me));
                }
            }
            found.sort((a, b) -> b.optInt("followers_count") - a.optInt("followers_count"));
            return users(ZoneApi.page(found, req));
        });
    }

    private static JSONObject users(List<JSONObject> list) throws Exception {
        return new JSONObject().put("users", new JSONArray(list));
    }

    private static double km(JSONObject user) {
        return user.optString("distance").isEmpty() ? Double.MAX_VALUE : user.optDouble("distance");
    }

    /**
     * The filter of search/users and statuses/nearby_timeline, each part only when sent: gender (m/f, any
     * case), distance in km from the caller's last location (when the caller has one; users with no
     * location are then left out), age_from/age_to in years from the birthday (seconds), is_online and
     * has_avatar ("true" or "1"). user is as Store.userJson gives it for the caller.
     */
    static boolean matches(JSONObject user, JSONObject me, Req req) {
        String gender = req.p("gender");
        if (gender != null && !gender.isEmpty() && !gender.equalsIgnoreCase(user.optString("gender"))) {
            return false;
        }
        double distance = req.d("distance", -1);
        if (distance >= 0 && me.has("lat") && !(km(user) <= distance)) {
            return false;
        }
        int from = req.i("age_from", -1);
        int to = req.i("age_to", -1);
        if (from >= 0 || to >= 0) {
            int age = age(user.optString("birthday"));
            if (age < 0 || (from >= 0 && age < from) || (to >= 0 && age > to)) {
                return false;
            }
        }
        if (yes(req.p("is_online")) && !user.optBoolean("is_online")) {
            return false;
        }
        return !yes(req.p("has_avatar")) || !user.optString("avatar").isEmpty();
    }

    private static boolean yes(String flag) {
        return "true".equalsIgnoreCase(flag) || "1".equals(flag);
    }

    /** Age in whole years of a birthday given in seconds since 1970; -1 when there is none. */
    private static int age(String birthday) {
        try {
            LocalDate born = Instant.ofEpochSecond(Long.parseLong(birthday)).atZone(ZoneOffset.UTC).toLocalDate();
            return Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (Exception e) {
            return -1;
        }
    }
}
