/*
 * Fetches a page of comments with a GET request: type and source id are always sent, while count
 * and page are optional paging parameters added only when set. The body is read into a string and
 * stored with setResponseString; nothing here parses it.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 评论列表
 */
public class CommentsTask extends BaseTask {
    /**
     * API
     */
    private static final String API = "comments.json";

    /**
     * log 标志
     */
    private static final String TAG = CommentsTask.class.getSimpleName();

    /**
     * 类型
     */
    private String type;

    /**
     * Sent as source_id; set it through setSourceId before doWork.
     */
    private String sourceId;

    /**
     * 数量
     */
    private String count;

    /**
     * 页码
     */
    private String page;

    /**
     * Binds the task to the comments endpoint, its task id and its log tag.
     */
    public CommentsTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_COMMENTS);
        setTaskDesc(TAG);
    }


    /**
     * 类型
     *
     */
    public void setType(String type) {
        this.type = type;
    }


    /**
     * 相应类型的id
     *
     * @param sourceId
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }


    /**
     * 数量
     *
     * @param count
     */
    public void setCount(String count) {
        this.count = count;
    }


    /**
     * 页码
     *
     * @param page
     */
    public void setPage(String page) {
        this.page = page;
    }


    @Override
    public void doWork() {

        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("client_id", AppConfig.CLIENT_ID);
        getParams.put("oauth_token", mToken);
        getParams.put("type", type);
        getParams.put("source_id", sourceId);
        // Count and page are optional: a null or empty value, as judged by ToolUtil.isEmpty, is
        // left out of the request, while type and source_id above are always put, even when null.
        if (!ToolUtil.isEmpty(count)) {
            getParams.put("count", count);
        }
        if (!ToolUtil.isEmpty(page)) {
            getParams.put("page", page);
        }

        InputStream inputStream = super.executeHttpGetRequest(getParams);
        // A null stream is only logged and no response string is set.
        if (null == inputStream) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            InputStreamReader responseReader = new InputStreamReader(inputStream);

            String strResponse = readFromInputStream(responseReader);
            setResponseString(strResponse);

            LogUtil.log(TAG, strResponse);
        }
    }
}
