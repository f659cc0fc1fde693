/*
 * Lists the current user's conversations, one row per friend, and lets the user open a
 * conversation or delete it. Rows come from GetAllFriendsMessagesFromDBTask, which runs at start
 * and again on every onIMChange. Its result lands in the static friendsMessages list that the
 * adapter reads. A long press records the friend and the row, asks for confirmation, and sends
 * MessagesDestroyTask; the friend's local messages are deleted and the row removed only after the
 * server confirms. onTaskFinished is the one place where the results of both tasks are applied.
 */
package com.ralrorix.module.chatting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.greendroid.ImageProcessor;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MainChattingActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private static final int DIALOG_DELETE_FRIEND_MESSAGES = 0;
    public static final String TAG = MainChattingActivity.class.getSimpleName();
    private ListView mChattingListView;
    private ChattingListAdapter mChattingListAdapter;
    private ImageView mPromptImageView;

    /**
     * Static, so it is shared by every instance of this activity; init resets it to an empty list
     * and each load replaces it with the task's list. Rows read element 0 of each inner list, so
     * each friend's list must hold at least one message.
     */
    private static List<List<Message>> friendsMessages;

    private ImageProcessor mImageProcessor;
    /**
     * mFriendId and mPosition carry the long-pressed row from onItemLongClick to the delete dialog
     * and on to the server reply; they keep their values until the next long press.
     */
    private String mFriendId;

    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chatting_layout);
        initTitlebar(getString(R.string.chatting));
        init();
    }

    private void init() {
        mChattingListView = (ListView) findViewById(R.id.main_chatting_layout_listview);
        mPromptImageView = (ImageView) findViewById(R.id.main_chatting_layout_prompt_imageview);

        friendsMessages = new ArrayList<List<Message>>();
        mChattingListAdapter = new ChattingListAdapter();
        mChattingListView.setAdapter(mChattingListAdapter);
        mChattingListView.setOnItemClickListener(this);
        mChattingListView.setOnItemLongClickListener(this);

        // Sets this activity's result code up front, so any later finish reports it to the caller.
        setResult(13);
        // The list stays empty until the task reports back in onTaskFinished.
        doGetAllFriendsMessagesFromDBTask();
    }

    private void doPrompt() {
        // The prompt image shows only when the list is empty; a null list leaves the image as it
        // is.
        if (null != friendsMessages) {
            if (friendsMessages.size() > 0) {
                mPromptImageView.setVisibility(View.GONE);
            } else {
                mPromptImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first message of the group decides who the other party is: if the current user sent
        // it, the friend is the receiver. For example, a first message from me to user B opens the
        // chat with B.
        Message message = ((List<Message>) parent.getAdapter().getItem(position)).get(0);
        String userId = message.getSenderId();
        String userName = message.getSenderName();
        if (isCurrentUser(userId)) {
            userId = message.getReceiverId();
            userName = message.getReceiverName();
        }
        showSubChattingActivity(userId, userName);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        List<Message> friendMessages = (List<Message>) parent.getAdapter().getItem(position);
        Message message = friendMessages.get(0);
        // Applies the same other-party rule as onItemClick; the position is saved so the matching
        // row can be removed once the server confirms.
        mFriendId = message.getSenderId();
        mPosition = position;
        if (isCurrentUser(mFriendId)) {
            mFriendId = message.getReceiverId();
        }
        showDialog(DIALOG_DELETE_FRIEND_MESSAGES);
        // The long press is consumed, so no click opens the chat behind the dialog.
        return true;
    }

    private void showSubChattingActivity(String userId, String userName) {
        Intent intent = new Intent();
        intent.setClass(this, SubChattingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_user_id", userId);
        bundle.putString("extra_user_name", userName);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    class ChattingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, and getItem then yields null.
            return friendsMessages == null ? 0 : friendsMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return friendsMessages == null ? null : friendsMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<Message> friendMessages = (List<Message>) getItem(position);
            ViewHolder viewHolder;
            // Rows are recycled: a view is inflated and its children cached in a ViewHolder only
            // when convertView is null, and otherwise the cached holder is reused. Every field
            // below must therefore be set on each call, or values from an earlier row would show.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.main_chatting_layout_listview_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.mUserNameTextView = (TextView) convertView
                        .findViewById(R.id.main_chatting_layout_listview_item_username_textview);
                viewHolder.mDetailsTextView = (TextView) convertView
                        .findViewById(R.id.main_chatting_layout_listview_item_details_textview);
                viewHolder.mCountTextView = (TextView) convertView
                        .findViewById(R.id.main_chatting_layout_listview_item_count_textview);
                viewHolder.userLayout = (LinearLayout) convertView
                        .findViewById(R.id.main_chatting_layout_listview_item_user_linearlayout);
                viewHolder.mUserIconImageView = (AsyncImageView) convertView
                        .findViewById(R.id.main_chatting_layout_listview_item_icon_imageview);
                viewHolder.mUserIconImageView.setImageProcessor(mImageProcessor);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the first message of the group sets the row's name, icon, alignment, bubble and
            // text.
            final Message message = friendMessages.get(0);
            final String userId = message.getSenderId();
            // If the current user sent the first message, the row aligns right, uses the
            // own-bubble background and shows the receiver's name and avatar. Otherwise it aligns
            // left and shows the sender's.
            if (isCurrentUser(userId)) {
                viewHolder.userLayout.setGravity(Gravity.RIGHT);
                viewHolder.mDetailsTextView.setBackgroundResource(R.drawable.chatting_item_me_bkg);
                viewHolder.mUserNameTextView.setText(message.getReceiverName());
                viewHolder.mUserIconImageView.setUrl(message.getReceiverAvatar());
            } else {
                viewHolder.mUserNameTextView.setText(message.getSenderName());
                viewHolder.mUserIconImageView.setUrl(message.getSenderAvatar());
                viewHolder.userLayout.setGravity(Gravity.LEFT);
                viewHolder.mDetailsTextView
                        .setBackgroundResource(R.drawable.chatting_item_other_bkg);
            }

            // Types "2" and "3" show a fixed phrase naming the other side instead of the message
            // text; any other type shows getText.
            if (message.getType().equals("2")) {
                if (isCurrentUser(message.getSenderId())) {
                    viewHolder.mDetailsTextView.setText("我动了 " + message.getReceiverName() + " 一下");
                } else {
                    viewHolder.mDetailsTextView.setText(message.getSenderName() + " 动了你一下");
                }

            } else if (message.getType().equals("3")) {
                if (isCurrentUser(message.getSenderId())) {
                    viewHolder.mDetailsTextView
                            .setText("我送给 " + message.getReceiverName() + " 一件礼物");
                } else {
                    viewHolder.mDetailsTextView.setText(message.getSenderName() + " 送给你一件礼物");
                }
            } else {
                viewHolder.mDetailsTextView.setText(message.getText());
            }

            // The badge shows the group's unread total and is hidden at zero, so a recycled row
            // cannot keep an old count.
            int count = getUnReadCount(friendMessages);
            if (count > 0) {
                viewHolder.mCountTextView.setVisibility(View.VISIBLE);
                viewHolder.mCountTextView.setText(String.valueOf(count));
            } else {
                viewHolder.mCountTextView.setVisibility(View.GONE);
            }
            return convertView;
        }

        private int getUnReadCount(List<Message> friendMessages) {
            int count = 0;
            for (Message message : friendMessages) {
                // Any value other than "true", in any letter case, counts as unread: for readed
                // values "true", "false" and "TRUE" the count is 1.
                if (!message.getReaded().equalsIgnoreCase("true")) {
                    count++;
                }
            }
            return count;
        }

        class ViewHolder {
            TextView mUserNameTextView;
            TextView mDetailsTextView;
            TextView mCountTextView;
            AsyncImageView mUserIconImageView;
            LinearLayout userLayout;
        }
    }

    @Override
    protected void onIMChange(String fromUserId) {
        // Any incoming message change reloads every conversation from the database, whichever user
        // it came from.
        doGetAllFriendsMessagesFromDBTask();
    }

    private void doGetAllFriendsMessagesFromDBTask() {
        final GetAllFriendsMessagesFromDBTask getAllFriendsMessagesFromDBTask = new GetAllFriendsMessagesFromDBTask();
        runBaseTask(getAllFriendsMessagesFromDBTask, this);
    }

    private void doMessagesDestroyTask() {
        final MessagesDestroyTask messagesDestroyTask = new MessagesDestroyTask();
        messagesDestroyTask.setWithUserId(mFriendId);
        runBaseTask(messagesDestroyTask, this);
    }

    private void doMessageDestroyFromLocal() {
        // Runs only after the server has confirmed deletion: it clears the friend's local
        // messages, drops the saved row from the list and redraws.
        mDataManager.getMessageManager().deleteFriendALLMessages(mFriendId);
        friendsMessages.remove(mPosition);
        mChattingListAdapter.notifyDataSetChanged();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DELETE_FRIEND_MESSAGES:
                // The Activity keeps this dialog after it is first created and reuses it on later
                // showDialog calls; its text never changes, so it needs no preparation per call.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete_friend_messages);
                builder.setMessage(R.string.delete_friend_messages_confirm);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs on the server first; local data changes only in
                        // onTaskFinished.
                        doMessagesDestroyTask();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    // Cancel adds nothing beyond the dialog closing itself.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onTaskFinished(Object object) {
        // Both tasks report here, and the task id selects how the result is applied.
        int taskId = ((BaseTask) object).getTaskId();
        final JSONObject json = ((BaseTask) object).getResponseJsonObject();
        switch (taskId) {
            // Task 27 is the server-side message deletion; a reply whose result is "ok" counts as
            // success.
            case TaskID.TASK_MESSAGES_DESTROY:
                if (null != json && "ok".equals(json.optString("result"))) {
                    doMessageDestroyFromLocal();
                    // The prompt is refreshed after the removal, so deleting the last row shows
                    // it.
                    doPrompt();
                    showToast(getString(R.string.delete_message_success));
                } else {
                    showToast(getString(R.string.delete_message_failure));
                }
                break;
            case TaskID.TASK_GET_ALL_FRIENDS_MESSAGES:
                GetAllFriendsMessagesFromDBTask getAllFriendsMessagesFromDBTask = (GetAllFriendsMessagesFromDBTask) object;
                friendsMessages = getAllFriendsMessagesFromDBTask.getFriendsAllMessages();
                // Reverses the task's list in place, so rows appear in the opposite of
                // MessageManager's order; the activity then holds that same list object.
                Collections.reverse(friendsMessages);
                doPrompt();
                mChattingListAdapter.notifyDataSetChanged();
                LogUtil.log(TAG, "num:" + friendsMessages.size());
                break;
            default:
                break;
        }
    }

}
