// Part of the stand-in server (see StubServer): location report, latest app release with its
// download, the support page and feedback.
package stubserver;

import org.json.JSONObject;

class CoreApi {

    static void register(final StubServer server) {
        final Store store = server.store;

        // Keeps the caller's position (user keys "lat"/"lng"), from which distances are computed.
        server.api("users/update_location.json", req -> {
            JSONObject user = req.user();
            double lat = req.d("lat", Double.NaN);
            double lng = req.d("lng", Double.NaN);
            if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
                throw new Req.Refused(400, "lat must lie in [-90, 90] and lng in [-180, 180]");
            }
            user.put("lat", lat);
            user.put("lng", lng);
            return new JSONObject().put("result", "ok");
        });

        // The release of the data file's "app_version", its file served by app_versions/download.
        final JSONObject release = store.data.optJSONObject("app_version");
        server.api("app_versions/last_release", req -> new JSONObject(release.toString())
                .put("download_url", "http://localhost:" + StubServer.API_PORT + "/app_versions/download"));
        server.api("app_versions/download", req -> release(release));

        // The page the settings' support row (string support_url) opens.
        server.api("support", req -> "雀巢支持：使用中的问题和建议，请在设置的“意见反馈”中告诉我们。");

        server.api("feedbacks/create.json", req -> {
            JSONObject user = req.user();
            String text = req.p("text") == null ? "" : req.p("text");
            if (AccountApi.isEmpty(req.p("email")) || text.length() > 140) {
                throw new Req.Refused(400, "an e-mail address and at most 140 characters of text");
            }
            JSONObject feedback = new JSONObject().put("id", store.nextId()).put("user_id", user.getString("id"))
                    .put("email", req.p("email")).put("text", text).put("created_at", Store.now());
            store.feedbacks.add(feedback);
            return feedback;
        });
    }

    /** The release file: its name and version, then filler up to file_size bytes. */
    static byte[] release(JSONObject release) throws Exception {
        byte[] file = new byte[release.getInt("file_size")];
        byte[] head = ("quechao " + release.getString("version_name") + "\n").getBytes("UTF-8");
        System.arraycopy(head, 0, file, 0, head.length);
        return file;
    }
}
