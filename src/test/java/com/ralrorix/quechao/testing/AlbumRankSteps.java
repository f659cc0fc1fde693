package com.ralrorix.quechao.testing;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.quechao.R;

import org.robolectric.RuntimeEnvironment;

/**
 * Steps shared by the album, news and ranking tests: a signed-in new user and a screen's title.
 */
public final class AlbumRankSteps {

    private AlbumRankSteps() {
    }

    /** Signs up a new user through the app's tasks and keeps it as the app does; returns its id. */
    public static String signIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignUpResponse account = new SignUpResponse(AppTestBase.run(new SignUpTask()).getResponseJsonObject());
        RequestAccessTokenTask task = new RequestAccessTokenTask();
        task.setAccountId(account.getAccountId());
        task.setGrantType("password");
        task.setUserPassword(account.getUserPassword());
        String token = new RequestAccessTokenResponse(AppTestBase.run(task).getResponseJsonObject()).getAccessToken();
        AppPreference.getInstance(app).storeSignUpInfo(account.getAccountId(), account.getUserId(),
                account.getUserPassword());
        AccessToken.getInstance().setToken(token);
        return account.getUserId();
    }

    public static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_bar_title_textview)).getText().toString();
    }
}
