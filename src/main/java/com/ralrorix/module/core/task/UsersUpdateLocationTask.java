/*
 * Sends the user's latitude and longitude to the server as a POST to users/update_location.json,
 * along with the client id and the inherited mToken. Coordinates arrive as strings through the
 * setters or the public fields and are passed on unchanged; the reply is stored and logged.
 */
package com.ralrorix.module.core.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class UsersUpdateLocationTask extends BaseTask {
    private static final String TAG = UsersUpdateLocationTask.class.getSimpleName();

    private static final String API = "users/update_location.json";
    /**
     * Public as well as settable; doWork reads whatever value is here when it runs.
     */
    public String lat;
    public String lng;

    public UsersUpdateLocationTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_USERS_UPDATE_LOCATION);
        setTaskDesc(TAG);
    }

    public void setLat(String mLat) {
        this.lat = mLat;
    }

    public void setLng(String mLng) {
        this.lng = mLng;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("oauth_token", this.mToken);
        parameters.put("lat", this.lat);
        parameters.put("lng", this.lng);

        // The coordinates are logged before the request, so they appear even when no response
        // comes back.
        LogUtil.log(TAG, "LAT:" + this.lat + ",LNG:" + this.lng);

        InputStream inputStream = executeHttpPostRequest(parameters);
        // A null stream leaves the response string unset.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            String response = readFromInputStream(inputStreamReader);
            setResponseString(response);
            LogUtil.log(TAG, response);
        }
    }

}
