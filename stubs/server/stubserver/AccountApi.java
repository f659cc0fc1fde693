// Part of the stand-in server (see StubServer): sign-up and token commands.
package stubserver;

import org.json.JSONObject;

class AccountApi {

    static void register(final StubServer server) {
        final Store store = server.store;

        server.api("oauth2/sign_up", req -> {
            JSONObject account = store.newAccount(req.p("name"), req.p("password"));
            JSONObject reply = new JSONObject();
            reply.put("account_id", account.getString("account_id"));
            reply.put("user_id", account.getString("user_id"));
            return reply;
        });

        server.api("file", req -> store.files.get(req.p("id")));

        server.api("oauth2/access_token", req -> {
            JSONObject account = store.accounts.get(String.valueOf(req.p("account_id")));
            boolean granted = false;
            if (account != null && "password".equals(req.p("grant_type"))) {
                granted = account.optString("password").equals(req.p("password"));
            }
            JSONObject reply = new JSONObject();
            reply.put("access_token", granted ? store.issueToken(account) : "");
            return reply;
        });
    }
}
