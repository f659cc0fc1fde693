// Part of the stand-in server (see StubServer): sign-up, Sina sign-in and token commands.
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

        // The account of a Sina uid, made on its first sign-in (is_new_user) with an empty password.
        server.api("oauth2/sina_weibo_sign_in", req -> {
            String uid = req.p("sina_weibo_uid");
            if (isEmpty(uid) || isEmpty(req.p("sina_weibo"))) {
                throw new Req.Refused(400, "sina_weibo and sina_weibo_uid are required");
            }
            JSONObject account = null;
            for (JSONObject a : store.accounts.values()) {
                account = uid.equals(a.optString("sina_weibo_uid")) ? a : account;
            }
            boolean isNew = account == null;
            if (isNew) {
                account = store.newAccount("", "");
                account.put("sina_weibo_uid", uid);
            }
            account.put("sina_weibo", req.p("sina_weibo"));
            JSONObject reply = new JSONObject();
            reply.put("account_id", account.getString("account_id"));
            reply.put("user_id", account.getString("user_id"));
            reply.put("sina_weibo", account.getString("sina_weibo"));
            reply.put("is_new_user", isNew);
            return reply;
        });

        // account_id names the account by its own id or by its user's id (the FansBook login screen
        // offers the user id); grant sina_weibo without one finds the account by its Sina account.
        server.api("oauth2/access_token", req -> {
            String id = String.valueOf(req.p("account_id"));
            JSONObject account = store.accounts.get(id);
            for (JSONObject a : store.accounts.values()) {
                if (account == null && (id.equals(a.getString("user_id"))
                        || isEmpty(req.p("account_id")) && a.optString("sina_weibo").equals(req.p("sina_weibo")))) {
                    account = a;
                }
            }
            boolean granted = false;
            if (account != null && "password".equals(req.p("grant_type"))) {
                granted = !isEmpty(req.p("password")) && account.optString("password").equals(req.p("password"));
            } else if (account != null && "sina_weibo".equals(req.p("grant_type"))) {
                granted = !isEmpty(req.p("sina_weibo")) && account.optString("sina_weibo").equals(req.p("sina_weibo"));
            }
            JSONObject reply = new JSONObject();
            reply.put("access_token", granted ? store.issueToken(account) : "");
            return reply;
        });
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
