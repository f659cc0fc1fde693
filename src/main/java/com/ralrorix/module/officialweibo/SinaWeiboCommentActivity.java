/*
 * Lets the user write a comment on one Sina Weibo status, or a reply to one of its comments, and
 * sends it with SinaStatusesCommentTask. initIntent fills the status id, the parent comment and
 * the repost fields from the launching Intent before any view is touched. The text watcher keeps a
 * 140-character counter and enables the send button only while the text fits. onTaskFinished
 * closes the screen after a successful comment, unless the sync checkbox is ticked; in that case
 * doSinaStatusesUpdateTask first posts the comment as a new status, and mCommentText is shared by
 * both steps.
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
import com.ralrorix.framework.weibo.Comment;
import com.ralrorix.module.zone.task.SinaStatusesUpdateTask;
import com.ralrorix.quechao.R;

/**
 * 评论新浪微博的功能Activity
 */
public class SinaWeiboCommentActivity extends CommonBaseActivity implements TextWatcher {

	private static final String TAG = SinaWeiboCommentActivity.class.getSimpleName();
	private static final int MAX_LENGTH = 140;

	private EditText mStatusInputEditText; // 用户输入文本框
	private Button mTitlebarLeftButton; // 标题栏的左按钮
	private Button mTitlebarRightButton; // 标题栏的右按钮
	private TextView mTitlebarText; // 标题栏的文字
	private CheckBox mSinaWeiboSynchronizationCheckBox; // 新浪微博同步的CheckBox
	private TextView mMaxInputLengthTextView; // 显示输入框剩余可输入的字数

	private String mStatusId; // 该评论关联的微博id
	private String mCid; // 被回复的评论id
	private Comment mParentComment;
	private String mCommentText; // 评论信息
	private boolean isReplyComment; // 是否是回复评论
	private boolean mHasRetweet; // 是否有转发
	private String mRepostText; // 转发内容
	private String mRepostUserName; // 转发用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_comment_layout);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Installs the custom title layout that holds the title bar buttons and text, so it must
		// run before findViews looks up those ids.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
		initIntent();
		findViews();
		setListeners();
		mTitlebarText.setText(getString(R.string.comment));
		mTitlebarRightButton.setVisibility(View.VISIBLE);
	}

	private void initIntent() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mStatusId = extras.getString("extra_status_id");
			// Null when no parent comment was passed; reply mode dereferences it later in
			// doSinaStatusesUpdateTask, so a launch with ISREPLY_COMMENT set to true must also
			// carry EXTRA_COMMENT.
			mParentComment = (Comment) extras.getSerializable(SinaWeiboCommentListActivity.EXTRA_COMMENT);
			if (mParentComment != null) {
				// Converted to a string only when a parent comment exists; otherwise mCid stays
				// null and is used only by the reply path.
				mCid = mParentComment.getId() + "";
			}
			mRepostUserName = extras.getString(SinaWeiboActivity.REPOST_USER);
			isReplyComment = extras.getBoolean(SinaWeiboCommentListActivity.ISREPLY_COMMENT);
			mRepostText = extras.getString(SinaWeiboActivity.REPOST_TEXT);
			mHasRetweet = extras.getBoolean(SinaWeiboActivity.REPOST_HAS_RETWEET);
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		mStatusInputEditText.addTextChangedListener(this);
		mTitlebarLeftButton.setOnClickListener(this);
		mTitlebarRightButton.setOnClickListener(this);
	}

	/**
	 * 查找Views
	 */
	private void findViews() {
		mStatusInputEditText = (EditText) findViewById(R.id.publish_status_layout_status_input_edittext);
		mSinaWeiboSynchronizationCheckBox = (CheckBox) findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox);
		mMaxInputLengthTextView = (TextView) findViewById(R.id.publish_status_layout_max_length_textview);
		mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
		mTitlebarRightButton = (Button) findViewById(R.id.title_bar_right_button);
		mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
	}

	/**
	 * 提交用户输入的评论
	 */
	private void updateSaysay() {
		// Re-read from the input box on every press, which also discards any prefixes
		// doSinaStatusesUpdateTask added on an earlier attempt.
		mCommentText = mStatusInputEditText.getText().toString();
		if (ToolUtil.isEmpty(mCommentText)) { // 判断评论消息是否为空
			showToast(getString(R.string.input_is_empty));
		} else {
			if (isReplyComment) { // 如果是回复评论
				doSinaStatusesReplyCommentTask();
			} else {
				doSinaStatusesCommentTask();
			}
		}
	}

	/**
	 * 提交评论
	 */
	private void doSinaStatusesCommentTask() {
		SinaStatusesCommentTask task = new SinaStatusesCommentTask();
		task.setCommentText(mCommentText);
		task.setId(mStatusId);
		// The outcome comes back to onTaskFinished under TASK_SINA_STATUSES_COMMENT.
		runBaseTask(task, this);
	}

	/**
	 * 提交回复评论
	 */
	private void doSinaStatusesReplyCommentTask() {
		SinaStatusesCommentTask task = new SinaStatusesCommentTask();
		task.setCommentText(mCommentText);
		task.setId(mStatusId);
		// The only difference from a plain comment: the replied-to comment id goes along with the
		// status id.
		task.setCid(mCid);
		runBaseTask(task, this);
	}

	/**
	 * 提交新浪微博
	 */
	private void doSinaStatusesUpdateTask() {
		SinaStatusesUpdateTask sinaStatusesUpdateTask = new SinaStatusesUpdateTask();
		// Built afresh on each send, so a retry after a failed update does not prefix it twice.
		String repostText = mRepostText;
		// Example: with a retweet, user "bob" and repost text "hi", repostText becomes
		// "//@bob:hi". Without a retweet it is empty. With a retweet but empty repost text, the
		// raw mRepostText is kept.
		if (mHasRetweet) {
			if (!TextUtils.isEmpty(mRepostText)) {
				repostText = "//@" + mRepostUserName + ":" + mRepostText;
			}
		} else {
			repostText = "";
		}
		if (isReplyComment) {
			String replyUser = mParentComment.getUser().getScreenName();
			// Example: parent comment by "amy" saying "nice", input "thanks" and repostText
			// "//@bob:hi" give "回复@amy:thanks//@amy:nice//@bob:hi".
			mCommentText = "回复@" + replyUser + ":" + mCommentText + "//@" + replyUser + ":" + mParentComment.getText() + repostText;
		} else {
			mCommentText = mCommentText + repostText;
		}
		sinaStatusesUpdateTask.setStatusText(mCommentText);
		sinaStatusesUpdateTask.setInReplyToStatusId(mStatusId);
		runBaseTask(sinaStatusesUpdateTask, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole box rather than the changed span. Length counts UTF-16 chars: 100 chars
		// shows 40 in gray with send enabled; 150 shows 10 in red with send disabled.
		String mText = mStatusInputEditText.getText().toString();
		int len = mText.length();
		// Exactly 140 still counts as fitting and shows 0.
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
		case R.id.title_bar_left_button:
			finish();
			break;
		case R.id.title_bar_right_button:
			updateSaysay();
			break;
		default:
			break;
		}

	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		// When the sync box is ticked, the success toast and finish are deferred until the status
		// update returns.
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_SINA_STATUSES_UPDATE:
			SinaStatusesUpdateTask sinaStatusesUpdateTask = (SinaStatusesUpdateTask) baseTask;
			// A null status means the update failed; the comment itself was already posted, yet
			// the screen stays open with the failure toast.
			if (sinaStatusesUpdateTask.getStatus() != null) {
				LogUtil.log(TAG, "SinaStatusesUpdateTask success");
				showToast(getString(R.string.comment_success));
				finish();
			} else {
				LogUtil.log(TAG, "SinaStatusesUpdateTask failure");
				showToast(getString(R.string.comment_failure));
			}
			break;
		case TaskID.TASK_SINA_STATUSES_COMMENT:
			SinaStatusesCommentTask sinaStatusesCommentTask = (SinaStatusesCommentTask) baseTask;
			// A non-null comment is the only success test for the comment request.
			if (sinaStatusesCommentTask.getComment() != null) {
				if (mSinaWeiboSynchronizationCheckBox.isChecked()) {
					LogUtil.log(TAG, "doSinaStatusesUpdateTask");
					doSinaStatusesUpdateTask();
				} else {
					LogUtil.log(TAG, "SinaStatusesCommentTask success");
					showToast(getString(R.string.comment_success));
					finish();
				}
			} else {
				showToast(getString(R.string.comment_failure));
			}
			break;
		default:
			break;
		}
	}
}
