/*
 * Builds and runs one GET request to search/users.json with optional user filters and keeps the
 * raw reply. A caller fills the filters through the setters before the task runs. doWork then
 * sends only the filters that are non-empty, always together with the client id and the token held
 * by BaseTask. It stores the response text for the caller to read.
 */
package com.ralrorix.module.fans;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class SearchUsersTask extends BaseTask {

    private static final String TAG = SearchUsersTask.class.getSimpleName();
    private static final String API = "search/users.json";

    /** gender(m | f | mf)：性别：m=男；f=女；mf=男女 */
    private String gender;

    /** distance(int)：距离 */
    private String distance;

    /** ageFrom(int)：起始年龄 */
    private String ageFrom;

    /** ageTo(int) 结束年龄 */
    private String ageTo;

    /** isOnline(int 0 | 1)：是否在线：是=1；不是=0 */
    private String isOnline;

    /** hasHvatar(int 0 | 1)：是否有头像：是=1；不是=0 */
    private String hasHvatar;

    /** count(int)：请求记录条数 */
    private String count;

    /** page(int)：请求的页码 */
    private String page;

    /**
     * Command, task id and description are fixed here so a finished task can be told apart from
     * others in a shared result callback.
     */
    public SearchUsersTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_SEARCH_USERS);
        setTaskDesc(TAG);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setAgeFrom(String ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(String ageTo) {
        this.ageTo = ageTo;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setHasHvatar(String hasHvatar) {
        this.hasHvatar = hasHvatar;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Lets a result handler check which page a finished reply answers.
     */
    public String getPage() {
        return page;
    }

    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("oauth_token", mToken);

        // Null and empty values are both skipped, so an unset filter is left out of the query
        // rather than sent blank.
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

        // The field name differs from the query key: the value is sent as has_avatar.
        if (!TextUtils.isEmpty(hasHvatar)) {
            parameters.put("has_avatar", hasHvatar);
        }

        if (!TextUtils.isEmpty(count)) {
            parameters.put("count", count);
        }

        if (!TextUtils.isEmpty(page)) {
            parameters.put("page", page);
        }

        InputStream inputStream = executeHttpGetRequest(parameters);
        // With no stream, only a log entry is written and no response string is set on the task.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            String response = readFromInputStream(new InputStreamReader(inputStream));
            setResponseString(response);
            LogUtil.log(TAG, response);
        }
    }

}
