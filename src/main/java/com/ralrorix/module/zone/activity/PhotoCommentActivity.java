/*
 * Shows the comments on one item and lets the user post a new one. Creation reads the item id,
 * owner name and comment type from the intent extras, binds the list to an inner adapter over
 * commentsList, and starts a CommentsTask. Pressing the comment button validates the input and
 * sends a CommentsCreateTask. onTaskFinished tells the two results apart by task id: loaded
 * comments are appended, and a created comment goes to the top of the list and, if it has an id,
 * triggers a StatusesRepostTask built from the owner name and the sent text.
 */
package com.ralrorix.module.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.greendroid.ImageProcessor;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.model.Comments;
import com.ralrorix.module.zone.model.CommentsResponse;
import com.ralrorix.module.zone.task.CommentsCreateTask;
import com.ralrorix.module.zone.task.CommentsTask;
import com.ralrorix.module.zone.task.StatusesRepostTask;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoCommentActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private static final String TAG = PhotoCommentActivity.class.getSimpleName();
    /**
     * Inclusive limit checked by isCorrectLength: 140 characters are accepted, 141 are rejected.
     */
    private static final int MAX_LENGTH = 140;

    /**
     * Type used when the extras carry no type or an empty one.
     */
    private static final String COMMENTS_TYPE_PHOTO = "2";

    private String mPhotoId;

    private Button mCommentButton;

    private EditText mInputEditText;

    private ListView mCommentListView;

    private List<Comments> commentsList;

    /**
     * Holds the text last accepted by isCorrectLength; doBuzzCreatTask reads it after the input
     * box has already been cleared.
     */
    private String mCommentContent;

    /**
     * Built lazily from the first inflated row and then shared by every row.
     */
    private ImageProcessor mImageProcessor;

    private BaseAdapter mListViewAdapter;

    /**
     * Shown when a load returns no comment list, hidden again whenever comments are added.
     */
    private ImageView mPromptImageView;

    /**
     * Sent with both the load and the create task, and checked by setListeners.
     */
    private String mType;

    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_comment_layout);

        initTitlebar(getString(R.string.comment));

        init();
    }

    /**
     * Fields are filled only when extras exist; a missing or empty type falls back to
     * COMMENTS_TYPE_PHOTO.
     */
    private void doPhotoId() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mPhotoId = extras.getString("extra_photo_id");
            // Only the notification of a comment on one's own photo sends no owner name.
            mUserName=extras.getString("extra_user_name", mAppPreference.getName());
            mType=extras.getString("extra_photo_type");
            if(ToolUtil.isEmpty(mType)){
                mType=COMMENTS_TYPE_PHOTO;
            }
        }
    }

    /**
     * doPhotoId must run first because setListeners reads mType and doCommentsTask sends mPhotoId;
     * the list and adapter exist before the load starts so its result has somewhere to go.
     */
    private void init() {
        doPhotoId();

        findViews();

        setListeners();

        commentsList = new ArrayList<Comments>();

        mListViewAdapter = new ListViewAdapter();

        mCommentListView.setAdapter(mListViewAdapter);

        doCommentsTask();
    }

    private void setListeners() {
        mCommentButton.setOnClickListener(this);
        // type "8" comments do not open the commenter's zone
        if (!mType.equals("8")) {
            mCommentListView.setOnItemClickListener(this);
        }
    }

    private void findViews() {
        mCommentListView = (ListView) findViewById(R.id.photo_comment_layout_comment_listview);
        mInputEditText = (EditText) findViewById(R.id.photo_comment_layout_input_edittext);
        mCommentButton = (Button) findViewById(R.id.photo_comment_layout_comment_button);
        mPromptImageView=(ImageView) findViewById(R.id.photo_comment_layout_prompt_imageview);
    }

    private void doCommentsTask() {
        CommentsTask commentsTask = new CommentsTask();
        commentsTask.setType(mType);

        commentsTask.setSourceId(mPhotoId);

        runBaseTask(commentsTask, this);
    }

    /**
     * 通知适配器, 重新绘制数据
     */
    private void notifyDataChanged() {
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index commentsList directly because the adapter shows that list in order.
        Comments comment = commentsList.get(position);

        showZoneActivity(comment.getUser().getId());
    }

    private void showZoneActivity(String userId) {
        Intent intent = new Intent();
        intent.setClass(this, ZoneActivity.class);
        intent.putExtra("extra_user_id", userId);
        startActivity(intent);
    }

    /**
     * Appends loaded comments after any already shown.
     */
    private void refreshList(List<Comments> comments) {
        mPromptImageView.setVisibility(View.GONE);
        this.commentsList.addAll(comments);
        notifyDataChanged();
    }

    /**
     * Inserts at index 0 so a just-posted comment appears above the loaded ones.
     */
    private void refreshList(Comments comment) {
        mPromptImageView.setVisibility(View.GONE);
        commentsList.add(0, comment);
        notifyDataChanged();
    }

    @Override
    public void onTaskFinished(Object object) {
        // The response may be null, so each case checks it before parsing.
        BaseTask task = (BaseTask) object;
        JSONObject response = task.getResponseJsonObject();
        int taskId = task.getTaskId();
        switch (taskId) {
            case TaskID.TASK_COMMENTS:
                if (response != null) {
                    CommentsResponse commentsResponse = new CommentsResponse(response);

                    List<Comments> comments = commentsResponse.getComments();

                    // Only a null list shows the prompt; an empty list still goes through
                    // refreshList, which hides it.
                    if (comments != null) {
                        refreshList(comments);
                    } else {
                        mPromptImageView.setVisibility(View.VISIBLE);
                        LogUtil.log(TAG, "error");
                    }
                } else {
                    LogUtil.log(TAG, "comments response is null");
                }
                break;
            case TaskID.TASK_COMMENTS_CREATE:
                if (response != null) {
                    Comments comment = new Comments(response);
                    // The status post depends only on the id, independent of the text check below.
                    if (comment.getId() != null) {
                        doBuzzCreatTask(comment.getId());
                    }
                    // Without text the list is left unchanged and only the log differs; the same
                    // success toast is shown either way.
                    if (!ToolUtil.isEmpty(comment.getText())) {
                        refreshList(comment);
                        showToast(getString(R.string.comment_success));
                    } else {
                        LogUtil.log(TAG, "error");
                        showToast(getString(R.string.comment_success));
                    }
                } else {
                    LogUtil.log(TAG, "comments create response is null");
                }
                break;
        }
    }

    public class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while the list is null, so the ListView draws nothing.
            return commentsList == null ? 0 : commentsList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentsList == null ? null : commentsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Comments comment = (Comments) getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with a null parent; views and the holder are looked up once per new
                // row.
                convertView = mLayoutInflater.inflate(R.layout.photo_comment_layout_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.mPhotoImageView = (AsyncImageView) convertView
                        .findViewById(R.id.photo_comment_layout_list_item_photo_imageview);
                // The processor is made from the first row's image view and reused for all later
                // rows.
                if (mImageProcessor == null) {
                    mImageProcessor = createImageProcessor(viewHolder.mPhotoImageView);
                }
                viewHolder.mPhotoImageView.setImageProcessor(mImageProcessor);

                viewHolder.mUsernameTextView = (TextView) convertView
                        .findViewById(R.id.photo_comment_layout_list_item_username_textview);
                viewHolder.mTimeTextView = (TextView) convertView
                        .findViewById(R.id.photo_comment_layout_list_item_time_textview);
                viewHolder.mCommentContentTextView = (TextView) convertView
                        .findViewById(R.id.photo_comment_layout_list_item_comment_content_textview);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every "origin" in the avatar URL becomes "small", e.g. ".../origin/a.jpg" turns into
            // ".../small/a.jpg".
            viewHolder.mPhotoImageView
                    .setUrl(comment.getUser().getAvatar().replace("origin", "small"));

            viewHolder.mUsernameTextView.setText(ToolUtil.fixTitleDisplay(comment.getUser()
                    .getName()));

            viewHolder.mTimeTextView.setText(fixTimeDisplay(comment.getCreatedAt()));

            viewHolder.mCommentContentTextView.setText(comment.getText());

            return convertView;
        }

        /**
         * Stored as the row's tag so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            AsyncImageView mPhotoImageView;
            TextView mUsernameTextView;
            TextView mTimeTextView;
            TextView mCommentContentTextView;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the comment button is acted on here.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
        case R.id.photo_comment_layout_comment_button:
            doCommentsCreateTask();
            break;

        default:
            break;
        }
    }

    private void doCommentsCreateTask() {
        // isCorrectLength also captures mCommentContent and clears the input, so the task sends
        // the captured text.
        if (isCorrectLength()) {
            CommentsCreateTask commentsCreateTask = new CommentsCreateTask();

            commentsCreateTask.setSourceId(mPhotoId);
            commentsCreateTask.setText(mCommentContent);
            commentsCreateTask.setType(mType);

            runBaseTask(commentsCreateTask, this);
        }
    }

    private void doBuzzCreatTask(String sourceId) {
        // Joins the owner name and the sent text into the status text, e.g. owner "A" and text
        // "nice" give "评论了A的图片：nice".
        String comment_buzz="评论了"+mUserName+"的图片："+mCommentContent;
        StatusesRepostTask statusesRepostTask=new StatusesRepostTask();
        statusesRepostTask.setText(comment_buzz);
        statusesRepostTask.setType("3");
        statusesRepostTask.setSource_id(sourceId);
        
        runBaseTask(statusesRepostTask, this);
    }

    /**
     * Length counts Java chars, so spaces alone pass as non-empty. Over-long input is checked
     * first, then empty input; either failure shows a toast and returns false.
     */
    private boolean isCorrectLength() {
        mCommentContent = mInputEditText.getText().toString();
        int len = mCommentContent.length();

        if (len > MAX_LENGTH) {
            showToast(getString(R.string.oversider_comment_content_length_));
            return false;
        }
        if (len == 0) {
            showToast(getString(R.string.input_is_empty));
            return false;
        }
        // The box is cleared and the keyboard hidden only on success, so rejected text stays for
        // editing.
        mInputEditText.setText("");
        hideSoftKeyboard(mInputEditText);
        return true;
    }

}
