/*
 * Drives the app's sign-up and token tasks through AppTestBase.run against the local test server
 * and checks the parsed replies. The first test signs up, then asks for a token with the right and
 * with a wrong password. The second checks that the password sent with sign-up comes back in the
 * parsed reply: first from the server's own route, then from a route swapped in with answer for
 * this test only.
 */
package com.ralrorix.quechao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.testing.AppTestBase;

import org.junit.Test;

/**
 * Sign-up, then a token for the account it made, on the stand-in server.
 */
public class SignInTasksTest extends AppTestBase {

    @Test
    public void signUpThenAccessToken() throws Exception {
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        assertFalse(ToolUtil.isEmpty(account.getUserId()));

        assertFalse(ToolUtil.isEmpty(token(account.getAccountId(), account.getUserPassword())));
        // The server's access_token route answers with an empty access_token when the password
        // does not match, so the token is the empty string.
        assertEquals("", token(account.getAccountId(), account.getUserPassword() + "x"));
    }

    /** The password sent is merged into the reply as a JSON string, also into a reply holding objects. */
    @Test
    public void signUpMergesPassword() throws Exception {
        // Holds a quote and a backslash, both of which JSON must escape, so the merged reply tests
        // that escaping.
        String password = "my \"pass\\1";
        SignUpTask task = new SignUpTask();
        task.setUserPassword(password);
        SignUpResponse account = new SignUpResponse(run(task).getResponseJsonObject());
        assertEquals(password, account.getUserPassword());
        assertFalse(ToolUtil.isEmpty(token(account.getAccountId(), password)));

        // This reply also holds a nested object, so the merge must work beside non-string values.
        answer("oauth2/sign_up", req -> "{\"account_id\":\"a1\",\"user_id\":\"u1\",\"profile\":{\"name\":\"n\"}}");
        task = new SignUpTask();
        task.setUserPassword("secret");
        account = new SignUpResponse(run(task).getResponseJsonObject());
        assertEquals("u1", account.getUserId());
        assertEquals("secret", account.getUserPassword());
    }

    private static String token(String accountId, String password) throws Exception {
        RequestAccessTokenTask task = new RequestAccessTokenTask();
        task.setAccountId(accountId);
        task.setGrantType("password");
        task.setUserPassword(password);
        return new RequestAccessTokenResponse(run(task).getResponseJsonObject()).getAccessToken();
    }
}
