/*
 * Asks for the follow relation between two users with a GET: each of the two user ids is added
 * only when set, alongside the client id and token, and the reply body is stored as the response
 * string.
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
 * 获得用户之间关注信息
 */
public class FriendshipsShowTask extends BaseTask {
    /**
     * API
     */
    private static final String API = "friendships/show.json";
    /**
     * log 标志
     */
    private static final String TAG = FriendshipsShowTask.class.getSimpleName();

    /**
     * Sent as from_user_id when not empty.
     */
    private String fromUserId;

    /**
     * Sent as to_user_id when not empty.
     */
    private String toUserId;

    /**
     * Binds the show endpoint, task id and log tag.
     */
    public FriendshipsShowTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_FRIENDSHIPS_SHOW);
        setTaskDesc(TAG);
    }

    /**
     * 关注者用户编号
     * 
     * @param fromUserId
     */
    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * 关注对象的用户编号
     * 
     * @param toUserId
     */
    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    @Override
    public void doWork() {

        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("client_id", AppConfig.CLIENT_ID);
        getParams.put("oauth_token", mToken);
        // The two ids are checked independently, so a request may carry one, both or neither; for
        // example calling only setToUserId sends to_user_id alone.
        if (!ToolUtil.isEmpty(fromUserId)) {
            getParams.put("from_user_id", fromUserId);
        }
        if (!ToolUtil.isEmpty(toUserId)) {
            getParams.put("to_user_id", toUserId);
        }

        InputStream inputStream = super.executeHttpGetRequest(getParams);
        // A null stream is logged and no response is stored.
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
