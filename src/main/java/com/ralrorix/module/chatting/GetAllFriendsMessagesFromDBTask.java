/*
 * Loads every stored conversation from the local message database, grouped as one message list per
 * friend. doWork swaps the result into friendsAllMessages, so read it through the getter only
 * after the task has finished.
 */
package com.ralrorix.module.chatting;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.framework.database.MessageManager;
import com.ralrorix.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GetAllFriendsMessagesFromDBTask extends BaseTask {
    private static final String TAG = GetAllFriendsMessagesFromDBTask.class.getSimpleName();
    private List<List<Message>> friendsAllMessages;

    public GetAllFriendsMessagesFromDBTask() {
        setTaskId(TaskID.TASK_GET_ALL_FRIENDS_MESSAGES);
        setTaskDesc(TAG);

        // Starts empty, so a getter call before doWork returns an empty list and the size log does
        // not fail.
        friendsAllMessages = new ArrayList<List<Message>>();
    }

    @Override
    public void doWork() {
        DataManager dataManager = DataManager.getInstance(getContext());
        MessageManager messageManager = dataManager.getMessageManager();
        // Replaces the initial list, rather than filling it, with whatever MessageManager returns.
        friendsAllMessages = messageManager.getFriendsAllMessages();
    }

    /**
     * @return the tag
     */
    public static String getTag() {
        return TAG;
    }

    public List<List<Message>> getFriendsAllMessages() {
        LogUtil.log(TAG, "getFriendsAllMessages size:" + friendsAllMessages.size());
        return friendsAllMessages;
    }
}
