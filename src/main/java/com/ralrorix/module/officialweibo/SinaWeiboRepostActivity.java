/*
 * Lets the user repost a status with optional text of at most 140 characters. doExtra reads the
 * status id, the original text, the author name and a retweet flag from the intent. When the flag
 * is set and the text is not empty, the input starts filled with "//@name:text". The title bar's
 * right button sends an update task with the entered text, using the status id as the in-reply-to
 * id. onTaskFinished then either closes the screen, or, if the sync checkbox is checked, sends a
 * comment task with the same text and closes only after that succeeds.
 */
package com.ralrorix.module.officialweibo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.task.SinaStatusesUpdateTask;
import com.ralrorix.quechao.R;

public class SinaWeiboRepostActivity extends CommonBaseActivity implements TextWatcher {
    /**
     * Used as the log tag for task results.
     */
    private static final String TAG = SinaWeiboRepostActivity.class.getSimpleName();
    private CheckBox mSinaWeiboSynchronizationCheckBox;
    private EditText mStatusInputEditText;
    private TextView mMaxInputLengthTextView;
    /**
     * The limit is compared with String.length(), so it counts UTF-16 chars.
     */
    private static final int MAX_LENGTH = 140;
    private TextView mTitlebarText;
    private Button mTitlebarLeftButton;
    private Button mTitlebarRightButton;
    private String mRepostText;
    private String mRepostUserName;
    private String mStatusId;
    private String mCommentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_comment_layout);
        init();
    }

    private void init() {
        // The custom title layout has to be installed before findViews looks up the title bar's
        // buttons and text.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
        // doExtra runs first because it builds mCommentText; without a prefill that field stays
        // null, and the editor starts empty.
        doExtra();
        findViews();
        setListeners();

        // This runs after setListeners, so setText fires onTextChanged and the counter and send
        // button start in the right state.
        mStatusInputEditText.setText(mCommentText);
        mTitlebarText.setText(getString(R.string.repost));
        mSinaWeiboSynchronizationCheckBox.setButtonDrawable(R.drawable.selector_sina_weibo_repost_syschronization);
        mTitlebarRightButton.setVisibility(View.VISIBLE);
    }

    private void doExtra() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mStatusId = bundle.getString("extra_status_id");
            
            mRepostText = bundle.getString(SinaWeiboActivity.REPOST_TEXT);
            mRepostUserName = bundle.getString(SinaWeiboActivity.REPOST_USER);
            
            // getBoolean gives false when the flag is missing, so there is no prefill then.
            if (bundle.getBoolean(SinaWeiboActivity.REPOST_HAS_RETWEET) && !TextUtils.isEmpty(mRepostText)){
            	/*源微博中包含其他用户转发*/
            	mCommentText = "//"+"@"+mRepostUserName+":"+mRepostText;
            }
           
        }
    }

    private void setListeners() {
        mStatusInputEditText.addTextChangedListener(this);
        mTitlebarLeftButton.setOnClickListener(this);
        mTitlebarRightButton.setOnClickListener(this);
    }

    private void findViews() {
        mStatusInputEditText = (EditText) findViewById(R.id.publish_status_layout_status_input_edittext);
        mSinaWeiboSynchronizationCheckBox = (CheckBox) findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox);
        mMaxInputLengthTextView = (TextView) findViewById(R.id.publish_status_layout_max_length_textview);
        mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
        mTitlebarRightButton = (Button) findViewById(R.id.title_bar_right_button);
        mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
    }


    /**
     * Comments on the same status with mCommentText, which still holds the text the update task
     * just posted.
     */
    private void doSinaStatusesCommentTask() {
        SinaStatusesCommentTask task = new SinaStatusesCommentTask();
        task.setCommentText(mCommentText);
        task.setId(mStatusId);
        runBaseTask(task, this);
    }

    private void repostWeibo() {
        // Whatever is in the editor replaces any prefilled value.
        mCommentText = mStatusInputEditText.getText().toString();
        if (ToolUtil.isEmpty(mCommentText)) {
            // If the input is empty, the default repost text from resources is posted instead.
            mCommentText = getString(R.string.repost_weibo);
        }
        doSinaStatusesUpdateTask();
    }

    private void doSinaStatusesUpdateTask() {
        SinaStatusesUpdateTask sinaStatusesUpdateTask = new SinaStatusesUpdateTask();
        sinaStatusesUpdateTask.setStatusText(mCommentText);
        // The original status id is passed as the update's in-reply-to id.
        sinaStatusesUpdateTask.setInReplyToStatusId(mStatusId);
        runBaseTask(sinaStatusesUpdateTask, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The editor's full text is measured on each change, not the changed range.
        String mText = mStatusInputEditText.getText().toString();
        int len = mText.length();
        // 100 chars shows 40 in gray with send enabled; 150 chars shows 10 in red with send
        // disabled.
        if (len <= MAX_LENGTH) {
            len = MAX_LENGTH - len;
            mMaxInputLengthTextView.setTextColor(getResources().getColor(R.color.gray));
            if (!mTitlebarRightButton.isEnabled()) {
                mTitlebarRightButton.setEnabled(true);
            }
        } else {
            len = len - MAX_LENGTH;
            mMaxInputLengthTextView.setTextColor(Color.RED);
            if (mTitlebarRightButton.isEnabled()) {
                mTitlebarRightButton.setEnabled(false);
            }
        }
        mMaxInputLengthTextView.setText(String.valueOf(len));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_bar_left_button: {
                this.finish();
                break;
            }

            case R.id.title_bar_right_button: {
                repostWeibo();
                break;
            }
        }
    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask baseTask = (BaseTask) object;

        // Both task kinds report back here, and the task id says which cast applies.
        switch (baseTask.getTaskId()) {
            case TaskID.TASK_SINA_STATUSES_UPDATE: {
                SinaStatusesUpdateTask sinaStatusesUpdateTask = (SinaStatusesUpdateTask) baseTask;
                if (sinaStatusesUpdateTask.getStatus() != null) {
                    // When sync is checked, the activity stays open until the comment task's
                    // result arrives in the case below.
                    if (mSinaWeiboSynchronizationCheckBox.isChecked()) {
                        LogUtil.log(TAG,"updatesaysay");
                        doSinaStatusesCommentTask();
                    } else {
                        LogUtil.log(TAG, "SinaStatusesUpdateTask success");
                        showToast(getString(R.string.repost_success));
                        finish();
                    }
                } else {
                    LogUtil.log(TAG,"SinaStatusesUpdateTask failure");
                    // A failed update leaves the screen open, so the user can edit and send again.
                    showToast(getString(R.string.repost_failure));
                }
                break;
            }

            case TaskID.TASK_SINA_STATUSES_COMMENT: {
                SinaStatusesCommentTask sinaStatusesCommentTask = (SinaStatusesCommentTask) baseTask;
                // A null comment counts as failure, and the screen stays open.
                if (sinaStatusesCommentTask.getComment() != null) {
                    showToast(getString(R.string.comment_success));
                    finish();
                } else {
                    showToast(getString(R.string.comment_failure));
                }
                break;
            }
        }
    }
}
