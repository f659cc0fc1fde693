// Part of the stand-in server (see StubServer): gold coins earned on the offers wall and by sharing to Sina.
package stubserver;

import org.json.JSONObject;

class GoldApi {

    /** Sharing to Sina earns coins once in this time. */
    static final long SHARE_PERIOD = 24L * 60 * 60 * 1000;

    static void register(final StubServer server) {
        final Store store = server.store;

        server.api("app_ads/app_ad_status.json", req -> {
            req.user();
            return new JSONObject().put("ad_opened", store.data.getJSONObject("gold").getBoolean("ad_opened"));
        });

        // Type 7: points the offers wall reports as earned.
        server.api("app_ads/update_user_points.json", req -> {
            JSONObject user = req.user();
            if (!"7".equals(req.p("type")) || req.i("points", 0) <= 0) {
                throw new Req.Refused(400, "type 7 with points > 0 expected");
            }
            return addPoints(user, req.i("points", 0));
        });

        server.api("weibo/verify_share.json", req -> {
            JSONObject user = req.user();
            JSONObject gold = store.data.getJSONObject("gold");
            JSONObject reply = new JSONObject();
            reply.put("can_share", canShare(user));
            reply.put("download_url", gold.getString("download_url"));
            reply.put("add_points", String.valueOf(gold.getInt("share_points")));
            return reply;
        });

        server.api("weibo/share.json", req -> {
            JSONObject user = req.user();
            if (!canShare(user)) {
                throw new Req.Refused(403, "shared within the last 24 hours");
            }
            user.put("weibo_shared_at", System.currentTimeMillis());
            return addPoints(user, store.data.getJSONObject("gold").getInt("share_points"));
        });
    }

    static boolean canShare(JSONObject user) {
        return System.currentTimeMillis() - user.optLong("weibo_shared_at", 0) >= SHARE_PERIOD;
    }

    /** Adds to the user's points; the reply carries the new balance. */
    static JSONObject addPoints(JSONObject user, int points) throws Exception {
        user.put("points", user.optInt("points") + points);
        return new JSONObject().put("points", user.getInt("points"));
    }
}
