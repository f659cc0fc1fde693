/*
 * Loads the stored messages exchanged with one friend from the local message database. Set
 * friendId and count before the task runs; both go to MessageManager unchanged as strings, and the
 * result is read through getFriendAllMessages after the task finishes.
 */
package com.ralrorix.module.chatting;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.framework.database.MessageManager;
import com.ralrorix.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GetFriendMessagesFromDBTask extends BaseTask {
    private static final String TAG = GetFriendMessagesFromDBTask.class.getSimpleName();
    private String count;
    private String friendId;
    private List<Message> friendMessages;

    public GetFriendMessagesFromDBTask() {
        setTaskId(TaskID.TASK_GET_FRIEND_MESSAGES);
        setTaskDesc(TAG);

        // The list starts empty, so the getter and its size log work even before loading.
        friendMessages = new ArrayList<Message>();
    }

    @Override
    public void doWork() {
        DataManager dataManager = DataManager.getInstance(getContext());
        MessageManager messageManager = dataManager.getMessageManager();
        // Whatever MessageManager returns replaces the list; a friendId or count that was never
        // set is passed as null.
        friendMessages = messageManager.getFriendMessages(friendId, count);
    }

    public List<Message> getFriendAllMessages() {
        LogUtil.log(TAG, "getFriend20Messages size:" + friendMessages.size());
        return friendMessages;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

}
