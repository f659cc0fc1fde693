/*
 * Drives the settings list and the feedback screen under Robolectric against the test server. SET1
 * clicks each of the three rows in turn and reads the intent each one starts: the login screen
 * with login_way 2, the feedback screen, and a view intent for the support URL. SET2 signs in
 * through the app's own sign-up and token tasks, submits feedback and compares the stored record
 * with the token's user. SET2_checks, which never signs in, covers a malformed e-mail, the
 * 140-character cap and two refused submissions. The local signIn leaves the new token in the
 * AccessToken singleton, which the submit request then uses.
 */
package com.ralrorix.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.module.core.activity.LoginActivity;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.quechao.R;
import com.ralrorix.quechao.testing.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings list and the feedback screen on the stand-in server.
 */
public class SettingsJobsTest extends AppTestBase {

    @Test
    public void SET1() {
        // The settings list is built without signing in.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.settings_layout_settings_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 built through getView with no view to reuse; it must be a TextView.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(settings.getString(R.string.change_sina_weibo_login), row.getText().toString());

        // Robolectric's getNextStartedActivity removes the intent it returns, so each click's
        // intent is read in the order of the clicks.
        click(list, 0);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is absent, so a missing login_way fails
        // here.
        assertEquals(2, login.getIntExtra("login_way", 0));
        click(list, 1);
        assertEquals(SuggestionFeedbackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(list, 2);
        Intent support = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(settings.getString(R.string.support_url), support.getDataString());

        // a sign-in on the login screen (result 11) closes the settings
        shadowOf(settings).receiveResult(login, 11, null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void SET2() throws Exception {
        signIn();
        SuggestionFeedbackActivity feedback = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
        type(feedback, R.id.suggestion_feedback_layout_email_edittext, "fan@example.com");
        type(feedback, R.id.suggestion_feedback_layout_text_edittext, "希望增加夜间模式");
        feedback.findViewById(R.id.suggestion_feedback_layout_commit_button).performClick();
        // waitFor polls until the screen finishes, which happens only after the server accepts the
        // post.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，我们会将回复发送到您的邮箱", ShadowToast.getTextOfLatestToast());
        // The newest feedback record is the last one in the store's list.
        JSONObject kept = server.store.feedbacks.get(server.store.feedbacks.size() - 1);
        assertEquals("fan@example.com", kept.getString("email"));
        assertEquals("希望增加夜间模式", kept.getString("text"));
        // The store's tokens map goes from token to user id, so the record must carry the
        // signed-in user's id.
        assertEquals(server.store.tokens.get(AccessToken.getInstance().getToken()), kept.getString("user_id"));
    }

    /** A wrong e-mail sends nothing; over 140 characters the button is off; a refused post keeps the screen. */
    @Test
    public void SET2_checks() throws Exception {
        SuggestionFeedbackActivity feedback = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
        Button commit = feedback.findViewById(R.id.suggestion_feedback_layout_commit_button);
        // Feedback count taken before any submission, so the refusals below can be shown to store
        // nothing.
        int kept = server.store.feedbacks.size();
        type(feedback, R.id.suggestion_feedback_layout_email_edittext, "not-an-address");
        commit.performClick();
        assertEquals("邮箱地址不正确，请重新输入", ShadowToast.getTextOfLatestToast());

        // new char[140] holds 140 NUL characters; replacing each gives 140 copies of the
        // character, and appending one more below makes 141, one over the cap.
        String text = new String(new char[140]).replace('\0', '字');
        type(feedback, R.id.suggestion_feedback_layout_text_edittext, text + "多");
        assertFalse(commit.isEnabled());
        assertEquals("反馈内容不能超过140字", ShadowToast.getTextOfLatestToast());
        // Exactly 140 characters is within the cap, so the button is enabled again.
        type(feedback, R.id.suggestion_feedback_layout_text_edittext, text);
        assertTrue(commit.isEnabled());

        // not signed in: the server refuses it
        type(feedback, R.id.suggestion_feedback_layout_email_edittext, "fan@example.com");
        commit.performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        // The refused post left the feedback count where it was.
        assertEquals(kept, server.store.feedbacks.size());

        // a reply holding an error, not a new feedback, keeps the screen too
        answer("feedbacks/create.json", req -> "{\"error\":\"invalid oauth_token\"}");
        // The latest toast already shows the same failure text, so the wait below counts toasts to
        // see that a new one appeared.
        int toasts = ShadowToast.shownToastCount();
        commit.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    private static void signIn() throws Exception {
        // Signs up a new account, then trades its account id and password for a token with the
        // "password" grant type.
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        RequestAccessTokenTask token = new RequestAccessTokenTask();
        token.setAccountId(account.getAccountId());
        token.setGrantType("password");
        token.setUserPassword(account.getUserPassword());
        AccessToken.getInstance().setToken(new RequestAccessTokenResponse(run(token).getResponseJsonObject())
                .getAccessToken());
    }

    private static void click(ListView list, int position) {
        // Passes a freshly built row view with its position and an id of 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * setText fires the field's TextWatchers, which is how the length check in SET2_checks reacts
     * to the typed text.
     */
    private static void type(SuggestionFeedbackActivity feedback, int id, String text) {
        ((EditText) feedback.findViewById(id)).setText(text);
    }
}
