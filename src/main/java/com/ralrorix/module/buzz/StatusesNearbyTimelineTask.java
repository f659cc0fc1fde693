/*
 * Fetches a page of nearby statuses from the remote API as a background task. Callers set any
 * filter fields through the setters before the task runs. doWork then builds the GET parameters:
 * it always sends the client id and the inherited token, and adds each filter only when it holds
 * text. It stores the raw response body for whoever handles the finished task. Fields are plain
 * strings passed through unchanged, so the caller decides their format.
 */
package com.ralrorix.module.buzz;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class StatusesNearbyTimelineTask extends BaseTask {
    private static final String API = "statuses/nearby_timeline.json";
    private static final String TAG = StatusesNearbyTimelineTask.class
            .getSimpleName();
    /**
     * Every filter field stays null until its setter runs; null and empty both mean the parameter
     * is left out of the request.
     */
    private String gender;

    private String distance;
    private String ageFrom;
    private String ageTo;

    private String isOnline;
    private String hasHvatar;
    private String count;
    private String page;

    private String maxId;

    /**
     * Registers the command, task id and description with the base task, so the finished task can
     * be told apart from others by its id.
     */
    public StatusesNearbyTimelineTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_STATUSES_NEARBY_TIMELINE);
        setTaskDesc(TAG);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * @param ageFrom the ageFrom to set
     */
    public void setAgeFrom(String ageFrom) {
        this.ageFrom = ageFrom;
    }

    /**
     * @param ageTo the ageTo to set
     */
    public void setAgeTo(String ageTo) {
        this.ageTo = ageTo;
    }

    /**
     * @param isOnline the isOnline to set
     */
    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * @param hasHvatar the hasHvatar to set
     */
    public void setHasHvatar(String hasHvatar) {
        this.hasHvatar = hasHvatar;
    }

    /**
     * @param count the count to set
     */
    public void setCount(String count) {
        this.count = count;
    }

    /**
     * @param page the page to set
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * @param maxId the maxId to set
     */
    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    @Override
    public void doWork() {
        // A fresh map is built on each run, so the request reflects only the fields as they are
        // now; setting a field to an empty string drops it from the next request.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("oauth_token", mToken);
        // TextUtils.isEmpty treats null and "" alike: for example, setDistance("500") with page
        // left unset sends distance=500 and no page key.
        if (!TextUtils.isEmpty(gender)) {
            parameters.put("gender", gender);
        }

        if (!TextUtils.isEmpty(distance)) {
            parameters.put("distance", distance);
        }

        if (!TextUtils.isEmpty(ageFrom)) {
            parameters.put("age_from", ageFrom);
        }

        if (!TextUtils.isEmpty(ageTo)) {
            parameters.put("age_to", ageTo);
        }

        if (!TextUtils.isEmpty(isOnline)) {
            parameters.put("is_online", isOnline);
        }

        // The field spelled hasHvatar is sent under the key has_avatar.
        if (!TextUtils.isEmpty(hasHvatar)) {
            parameters.put("has_avatar", hasHvatar);
        }

        if (!TextUtils.isEmpty(count)) {
            parameters.put("count", count);
        }

        if (!TextUtils.isEmpty(page)) {
            parameters.put("page", page);
        }

        if (!TextUtils.isEmpty(maxId)) {
            parameters.put("max_id", maxId);
        }

        // A null stream means no body came back; the response string is then left unset for this
        // run and only a log line records it.
        InputStream inputStream = executeHttpGetRequest(parameters);
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            // The base helper reads the whole body into one string; InputStreamReader here decodes
            // with the platform default charset.
            String response = readFromInputStream(new InputStreamReader(
                    inputStream));
            setResponseString(response);
            LogUtil.log(TAG, response);
        }
    }

}
