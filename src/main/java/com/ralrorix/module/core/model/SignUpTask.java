/*
 * Registers a new account by posting the client credentials with a name and password to the
 * sign-up command. It then stores the server's JSON reply with the password added as an extra
 * field. The setters must run before doWork for their values to be sent.
 */
package com.ralrorix.module.core.model;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class SignUpTask extends BaseTask {
    private static final String TAG = SignUpTask.class.getSimpleName();
    private static final String API = "oauth2/sign_up";
    private String userName = "";

    /**
     * Defaults to a generated password, so a sign-up with no setUserPassword call still sends one
     * and the reply carries it back.
     */
    private String userPassword = ToolUtil.createRandomPassword();

    public SignUpTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_SIGN_UP);
        setTaskDesc(TAG);
    }

    public void setUserPassword(String mPassword) {
        this.userPassword = mPassword;
    }

    public void setUserName(String mUserName) {
        this.userName = mUserName;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("client_secret", AppConfig.CLIENT_SECRET);
        parameters.put("name", this.userName);
        parameters.put("password", this.userPassword);

        // A null stream means no response string is set and nothing is logged.
        InputStream inputStream = executeHttpPostRequest(parameters);
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            String response = readFromInputStream(inputStreamReader);
            // logged before the password is appended to the response
            LogUtil.log(TAG, response);
            // The last "}" becomes the password field, quoted as a JSON string, and a closing
            // brace. For {"id":"7"} and password p this gives {"id":"7","password":"p"}.
            response = response.substring(0, response.lastIndexOf("}")) + ",\"password\":"
                    + JSONObject.quote(this.userPassword) + "}";
            // The response must contain a }; otherwise lastIndexOf gives -1 and substring throws
            // before this point, leaving the response unset.
            setResponseString(response);
        }
    }
}
