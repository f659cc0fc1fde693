/*
 * Shows the comments on one Sina Weibo status, fetching 20 per page with
 * SinaStatusesGetCommentsTask and appending them to commentsList, which the inner adapter reads.
 * Tapping a row opens a dialog offering reply, plus delete when the comment's author id equals the
 * current user id. That id is read from AppPreference or fetched once by GetSinaUserInfoTask and
 * stored. New comments and replies open SinaWeiboCommentActivity for a result. Any return from
 * that screen, and any finished delete, clears the list and reloads from page 1. The adapter's
 * getView asks for further pages as rows are bound.
 */
package com.ralrorix.module.officialweibo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.TimeUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.Comment;
import com.ralrorix.framework.weibo.Paging;
import com.ralrorix.framework.weibo.User;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新浪微博的评论列表功能
 */
public class SinaWeiboCommentListActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = SinaWeiboCommentListActivity.class.getSimpleName();
	/**
	 * Request code for a new comment; onActivityResult ignores both request and result codes.
	 */
	private static final int JUMPING_ACTIVITY = 0;
	private static final int DIALOG_COMMENT_OPERAT = 1; // 评论对话框
	/**
	 * Used as the request code in replyComment rather than as a dialog id.
	 */
	private static final int DIALOG_COMMENT_REPLY = 2; // 回复对话框
	private static final int DIALOG_COMMENT_OPERAT_CURRENT = 3; // 当前用户评论对话框
	/**
	 * Extra keys that SinaWeiboCommentActivity reads back.
	 */
	public static final String ISREPLY_COMMENT = "isreplycomment";
	public static final String EXTRA_COMMENT = "comment";

	private ListView mCommentListView; // 评论列表
	private Button mTitlebarLeftButton; // 标题栏左按钮
	private Button mTitlebarRightButton; // 标题栏右按钮
	private TextView mTitlebarText; // 标题栏文字
	private BaseAdapter mListViewAdapter; // 用于ListView的Adapter

	private List<Comment> commentsList; // 评论信息列表
	/**
	 * 1-based; reset to 1 on every reload and advanced only by the adapter.
	 */
	private int mPage; // 评论信息分页索引
	private String mStatusId; // 要进行评论的微博ID

	/**
	 * Set on each row tap and read later by the dialog handlers, so reply or delete acts on the
	 * row tapped last.
	 */
	private Comment mComment; // 某项具体的评论
	private User mUser; // 具体的用户
	private String mRepostUserName; // 转发微博的用户名
	private String mRepostText; // 转发微博的文字
	private boolean mHasRetweet; // 转发微博有无转发
	/**
	 * Stays empty until GetSinaUserInfoTask answers; meanwhile every row gets the reply-only
	 * dialog.
	 */
	private String mCurrentUserId; // 当前用户的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_comment_list_layout);
		init();
	}

	/**
	 * 判断是否需要解析界面传来的extra，如果需要则解析其中内容
	 */
	private void doExtra() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mStatusId = extras.getString("extra_status_id");
			mRepostUserName = extras.getString(SinaWeiboActivity.REPOST_USER);
			mRepostText = extras.getString(SinaWeiboActivity.REPOST_TEXT);
			mHasRetweet = extras.getBoolean(SinaWeiboActivity.REPOST_HAS_RETWEET);
		}
	}

	/**
	 * 获取当前用户的Id
	 */
	private void getCurrentUserId() {
		// The cached id lets later launches skip the network request.
		mCurrentUserId = AppPreference.getInstance(this).getSina_UserId();
		if (TextUtils.isEmpty(mCurrentUserId)) { // 如果存储中还没有该用户的Id，则直接从网络获取
			GetSinaUserInfoTask getSinaUserInfoTask = new GetSinaUserInfoTask();
			runBaseTask(getSinaUserInfoTask, this);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
		doExtra();
		getCurrentUserId();
		findViews();
		setListeners();
		mPage = 1;
		mTitlebarText.setText(getString(R.string.comment));
		mTitlebarRightButton.setVisibility(View.VISIBLE);
		// The list must exist before the adapter is attached and the first fetch is started.
		commentsList = new ArrayList<Comment>();
		mListViewAdapter = new ListViewAdapter();
		mCommentListView.setAdapter(mListViewAdapter);
		doSinaStatusesGetCommentsTask();
	}

	/**
	 * 设置相关组件的监听器
	 */
	private void setListeners() {
		mTitlebarLeftButton.setOnClickListener(this);
		mTitlebarRightButton.setOnClickListener(this);
		mCommentListView.setOnItemClickListener(this);
	}

	/**
	 * 查找Views
	 */
	private void findViews() {
		mCommentListView = (ListView) findViewById(R.id.photo_comment_layout_comment_listview);
		mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
		mTitlebarRightButton = (Button) findViewById(R.id.title_bar_right_button);
		mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
	}

	/**
	 * 取得用户微博的评论列表
	 */
	private void doSinaStatusesGetCommentsTask() {
		SinaStatusesGetCommentsTask task = new SinaStatusesGetCommentsTask();
		task.setId(mStatusId);
		// The page size 20 must match the 20 used in getView's paging test, or paging stops early
		// or repeats.
		task.setPaging(new Paging(mPage, 20));
		runBaseTask(task, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs even when the comment screen was cancelled. Clearing first is needed because
		// fetched results are appended, so a reload without it would duplicate every row.
		commentsList.clear();
		mPage = 1;
		mListViewAdapter.notifyDataSetChanged();
		doSinaStatusesGetCommentsTask();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 弹出SinaWeiboCommentActivity
	 */
	private void showSinaWeiboCommentActivity() {
		Intent intent = new Intent();
		intent.setClass(this, SinaWeiboCommentActivity.class);
		intent.putExtra("extra_status_id", mStatusId);
		intent.putExtra(SinaWeiboActivity.REPOST_USER, mRepostUserName);
		intent.putExtra(SinaWeiboActivity.REPOST_TEXT, mRepostText);
		intent.putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, mHasRetweet);
		intent.putExtra(ISREPLY_COMMENT, false);
		startActivityForResult(intent, JUMPING_ACTIVITY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			finish();
			break;
		case R.id.title_bar_right_button:
			showSinaWeiboCommentActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_SINA_STATUSES_GET_COMMENTS:
			SinaStatusesGetCommentsTask sinaStatusesGetCommentsTask = (SinaStatusesGetCommentsTask) baseTask;
			List<Comment> comments = sinaStatusesGetCommentsTask.getCommentList();
			// A null result leaves the list as it was, with no message.
			if (comments != null) {
				commentsList.addAll(comments);
				mListViewAdapter.notifyDataSetChanged();
			}
			break;
		case TaskID.TASK_SINA_STATUSES_DESTROY_COMMENT:
			// Any completion of the delete task rebuilds the list from page 1, so the removed row
			// disappears with the refetch.
			commentsList.clear();
			mPage = 1;
			mListViewAdapter.notifyDataSetChanged();
			doSinaStatusesGetCommentsTask();
			break;
		case TaskID.TASK_SINA_GET_USERINFO:
			// The response string is taken as the user id as is and cached for later launches.
			String userId = baseTask.getResponseString();
			AppPreference.getInstance(this).storeSina_UserId(userId);
			mCurrentUserId = userId;
			break;
		default:
			break;
		}
	}

	/**
	 * 回复评论
	 */
	private void replyComment() {
		Intent replyComment = new Intent(this, SinaWeiboCommentActivity.class);
		replyComment.putExtra("extra_status_id", mStatusId);
		replyComment.putExtra(EXTRA_COMMENT, mComment);
		replyComment.putExtra(ISREPLY_COMMENT, true);
		replyComment.putExtra(SinaWeiboActivity.REPOST_TEXT, mRepostText);
		replyComment.putExtra(SinaWeiboActivity.REPOST_HAS_RETWEET, mHasRetweet);
		replyComment.putExtra(SinaWeiboActivity.REPOST_USER, mRepostUserName);
		startActivityForResult(replyComment, DIALOG_COMMENT_REPLY);
	}

	/**
	 * 删除评论
	 */
	private void destroyComment() {
		SinaStatusesDestoryCommentTask task = new SinaStatusesDestoryCommentTask();
		task.setCommentId(mComment.getId());
		runBaseTask(task, this);
	}

	/**
	 * Android builds each showDialog id once and reuses the dialog. That works here because the
	 * handlers read mComment only at click time, not when the dialog is built.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = null;
		switch (id) {
		case DIALOG_COMMENT_OPERAT:
			CharSequence[] items = { getString(R.string.reply_comment) };
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						replyComment();
					}
					dialog.dismiss();
				}
			});
			alertDialog = builder.create();
			alertDialog.setTitle(getString(R.string.comment));
			break;
		case DIALOG_COMMENT_OPERAT_CURRENT:
			items = new CharSequence[] { getString(R.string.reply_comment), getString(R.string.destroy_comment) };
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 is reply and item 1 is delete, matching the order of the items array.
					if (which == 0) {
						replyComment();
					} else {
						destroyComment();
					}
					dialog.dismiss();
				}
			});
			alertDialog = builder.create();
			alertDialog.setTitle(getString(R.string.comment));
			break;
		default:
			break;
		}
		// Null for any other id, including DIALOG_COMMENT_REPLY.
		return alertDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (commentsList != null) {
			Comment comment = commentsList.get(position);
			mComment = comment;
			mUser = comment.getUser();
			// Compares as strings because the stored id is a string. Only the author of the
			// comment sees the delete option.
			if (mCurrentUserId != null && mCurrentUserId.equals(mUser.getId() + "")) { // ID相同为当前用户
				showDialog(DIALOG_COMMENT_OPERAT_CURRENT);
			} else {
				showDialog(DIALOG_COMMENT_OPERAT);
			}
		}
	}

	/**
	 * 评论列表项目的Adapter
	 */
	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentsList == null ? 0 : commentsList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentsList == null ? null : commentsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Comment comment = (Comment) getItem(position);
			ViewHolder viewHolder;
			// Rows are recycled: the ViewHolder stored in the tag saves repeating findViewById on
			// reused views.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.sina_weibo_comment_list_layout_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mPhotoImageView = (AsyncImageView) convertView.findViewById(R.id.photo_comment_layout_list_item_photo_imageview);
				viewHolder.mUsernameTextView = (TextView) convertView.findViewById(R.id.photo_comment_layout_list_item_username_textview);
				viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.photo_comment_layout_list_item_time_textview);
				viewHolder.mCommentContentTextView = (TextView) convertView.findViewById(R.id.photo_comment_layout_list_item_comment_content_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Assumes every comment carries a user with a profile image URL.
			viewHolder.mPhotoImageView.setUrl(comment.getUser().getProfileImageURL().toString());
			viewHolder.mUsernameTextView.setText(ToolUtil.fixTitleDisplay(comment.getUser().getName()));
			viewHolder.mTimeTextView.setText(TimeUtil.getTimeStr(comment.getCreatedAt()));
			viewHolder.mCommentContentTextView.setText(comment.getText());

			// Loads the next page of 20 when the second-to-last row is bound and every page so far
			// came back full. The position > 0 test stops a list with two rows from paging from row 0.
			if (position > 0 && position == getCount() - 2 && getCount() == mPage * 20) { // 如果ListView滑动到倒数第二个Item的时候，加载下一页评论
				// Incremented before the fetch so the task asks for the new page. Example: with 20
				// rows, binding row 18 sets mPage to 2, and paging resumes only at 40 rows, so
				// rebinding row 18 while the fetch is pending sends no second request. If page 2
				// returns 15 rows, 35 ≠ 40 and paging ends.
				mPage++;
				doSinaStatusesGetCommentsTask();
			}
			return convertView;
		}

		/**
		 * ListView中评论项目的性能优化
		 */
		class ViewHolder {
			AsyncImageView mPhotoImageView; // 评论用户的头像
			TextView mUsernameTextView; // 评论用户的名称
			TextView mTimeTextView; // 评论的时间
			TextView mCommentContentTextView; // 评论的内容
		}
	}
}
