/*
 * Lets the user send a feedback message with a contact email. The commit button checks the email
 * against a pattern; if it passes, it runs FeedbacksCreateTask with both fields. onTaskFinished
 * closes the screen once the reply carries an id. A text watcher on the message field keeps the
 * button disabled while the text is longer than 140 characters.
 */
package com.ralrorix.module.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *
 * @note 反馈、意见建议界面
 */
public class SuggestionFeedbackActivity extends CommonBaseActivity implements TextWatcher {
    private static final String TAG = SuggestionFeedbackActivity.class.getSimpleName();

    /** 填写用户邮箱的EditText */
    private EditText mEmailEditText;

    /** 填写用户意见反馈的内容的EditText，限制长度为140 */
    private EditText mTextEditText;

    /** 提交 */
    private Button mCommitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestion_feedback_layout);
        initTitlebar("意见反馈");

        init();
    }

    private void init() {
        findViews();

        setListeners();
    }

    private void setListeners() {
        // The activity is its own click and text listener, and onClick and onTextChanged below
        // handle both.
        mCommitButton.setOnClickListener(this);
        mTextEditText.addTextChangedListener(this);
    }

    /**
     * 判断email是否合法，合法返回true
     *
     * @param email
     */
    public boolean isEmail(String email) {
        // 正则表达式
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private void findViews() {
        mEmailEditText = (EditText) findViewById(R.id.suggestion_feedback_layout_email_edittext);
        mTextEditText = (EditText) findViewById(R.id.suggestion_feedback_layout_text_edittext);
        mCommitButton = (Button) findViewById(R.id.suggestion_feedback_layout_commit_button);
    }

    private void doFeedbacksCreateTask() {
        // Both fields are sent as typed, without trimming.
        String email = mEmailEditText.getText().toString();
        String text = mTextEditText.getText().toString();

        FeedbacksCreateTask feedbacksCreateTask = new FeedbacksCreateTask();
        feedbacksCreateTask.setEmail(email);
        feedbacksCreateTask.setText(text);
        runBaseTask(feedbacksCreateTask, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggestion_feedback_layout_commit_button:
                // 提交反馈意见
                String email = mEmailEditText.getText().toString();
                // Only the email is checked here; the length limit is kept through the button
                // state set in onTextChanged.
                if (isEmail(email)) {  // email地址符合条件
                    doFeedbacksCreateTask();
                } else {
                    showToast("邮箱地址不正确，请重新输入");
                    mEmailEditText.requestFocus();
                }
                break;

            default:
                break;
        }

        // Every click, including the commit button, is also passed on to the base class.
        super.onClick(v);
    }

    public void onTaskFinished(Object object) {
        BaseTask baseTask = (BaseTask)object;
        JSONObject response = baseTask.getResponseJsonObject();
        // Only the feedback task's id is handled, and replies from any other task are ignored.
        switch (baseTask.getTaskId()) {
            case TaskID.TASK_FEEDBACKS_CREATE:
                // Success means the reply holds the new feedback's "id". The screen then closes.
                // On failure, the response or a null note is logged.
                if (response != null && response.has("id")) {
                    showToast("提交成功，我们会将回复发送到您的邮箱");
                    finish();
                } else {
                    showToast("提交失败");
                    LogUtil.log(TAG, response != null? response.toString(): "response is null");
                }
                break;

            default:
                break;
        }
    }

    public void afterTextChanged(Editable s) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String mText = mTextEditText.getText().toString();
        // The limit is inclusive: 140 characters keeps the button enabled. 141 disables it and
        // shows the toast again on each further change while the text stays over the limit.
        if (mText.length() > 140) {  // 限制意见反馈的长度
            mCommitButton.setEnabled(false);
            showToast("反馈内容不能超过140字");
        } else {
            mCommitButton.setEnabled(true);
        }
    }
}
