/*
 * Shows one user's profile page, either the viewer's own or the user whose id arrives in the
 * intent. On create it resolves the user id, binds the views and starts background tasks for
 * account info, up to four photos, recent statuses and received gifts, plus the follow relation
 * when the profile belongs to someone else. Each task's result comes back through onTaskFinished,
 * which dispatches on the task id to update methods that fill the views and keep shared state
 * (mPhotos, mUserName, mFansCount, isFollowedByMe). The four bottom buttons change meaning with
 * ownership, and child screens started for a result report back through onActivityResult, which
 * reruns the affected loading tasks.
 */
package com.ralrorix.module.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.greendroid.ImageProcessor;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.chatting.SubChattingActivity;
import com.ralrorix.module.zone.model.Gifts;
import com.ralrorix.module.zone.model.GiftsResponse;
import com.ralrorix.module.zone.model.PhotoListResponse;
import com.ralrorix.module.zone.model.PhotoResponse;
import com.ralrorix.module.zone.model.ShowAccountResponse;
import com.ralrorix.module.zone.model.StatusesUserTimeline;
import com.ralrorix.module.zone.model.StatusesUserTimelineResponse;
import com.ralrorix.module.zone.model.UserGifts;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;
import com.ralrorix.module.zone.task.FriendshipsDestroyTask;
import com.ralrorix.module.zone.task.FriendshipsShowTask;
import com.ralrorix.module.zone.task.MessagesSendWinkTask;
import com.ralrorix.module.zone.task.PhotosTask;
import com.ralrorix.module.zone.task.ShowAccountTask;
import com.ralrorix.module.zone.task.StatusesUserTimelineTask;
import com.ralrorix.module.zone.task.UserGiftsTask;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private request codes (1, 2, 3, 8) are passed to startActivityForResult, and the public
 * result codes (4 to 7, 9) are what child screens return; onActivityResult pairs each request code
 * with the result codes it accepts.
 */
public class ZoneActivity extends CommonBaseActivity implements View.OnClickListener {


	/**
	 * 上传照片
	 */
	private static final int UPLOAD_PHOTO = 2;

	/**
	 * 编辑资料
	 */
	private static final int ACCOUNT_EDIT = 1;

	/**
	 * 其他页面跳转到 Zone页面
	 */
	public static final int JUMP_ACTIVITY = 8;
	
	/**
	 * Zone页面所有其他页面的回复
	 */
	public static final int ACTIVITY_FINISH = 9;
	
	
	/**
	 * 编辑资料完成
	 */
	public static final int ACCOUNT_EDIT_FINISH = 4;
	

	/**
	 * 上传照片完成
	 */
	public static final int UPLOAD_PHOTO_FINISH = 5;

	/**
	 * 说说,没提交照片
	 */
	public static final int SAY_SAY_NO_PHOTO_FINISH = 6;

	/**
	 * 说说,提交了照片
	 */
	public static final int SAY_SAY_WITH_PHOTO_FINISH = 7;

	/**
	 * 说说
	 */
	private static final int SAY_SAY = 3;


	/**
	 * The extra message that User ID.
	 */
	public final static String EXTRA_USER_ID = "extra_user_id";

	/**
	 * The extra message that User Name.
	 */
	public final static String EXTRA_USER_NAME = "extra_user_name";

	/**
	 * 照片类型
	 */
	public final static String EXTRA_PHOTO_TYPE = "extra_photo_type";
	
	/**
	 * 照片的ID
	 */
	public final static String EXTRA_PHOTO_ID = "extra_photo_id";
	
	/**
	 * TAG
	 */
	private static final String TAG = ZoneActivity.class.getSimpleName();

	private TextView mPhotoContentOnlineStatusTextView;
	private TextView mPhotoContentDistanceTextView;
	private TextView mPhotoContentFansCountTextView;
	private TextView mPhotoContentGiftCountTextView;
	private TextView mPhotoContentLatestBuzzTextView;
	private ImageView mPhotoContentOnlineStatusImageView;
	/**
	 * The big image shows the first photo at its full URL, while the four list images show the
	 * "small" variants of up to four photos.
	 */
	private AsyncImageView mPhotoContentBigPhotoImage;
	private AsyncImageView mPhotoContentPhotosList1ImageView;
	private AsyncImageView mPhotoContentPhotosList2ImageView;
	private AsyncImageView mPhotoContentPhotosList3ImageView;
	private AsyncImageView mPhotoContentPhotosList4ImageView;
	private TextView mUserNameTextView;
	private TextView mUserAccountTextView;
	private TextView mUserGenderTextView;
	private TextView mUserAgeTextView;
	private TextView mUserFansCountTextView;
	private ImageView mUserFansCountImageView;
	private TextView mUserIntroductionTextView;
	/**
	 * Each latest-status row starts hidden and is made visible only when updateLatestBuzz has a
	 * status for that slot.
	 */
	private LinearLayout mLatestBuzzItem1Layout;
	private TextView mLatestBuzzItem1NameTextView;
	private AsyncImageView mLatestBuzzItem1PhotoAsyncImageView;
	private AsyncImageView mLatestBuzzItem1GiftAsyncImageView;
	private TextView mLatestBuzzItem1DistanceTimeTextView;
	private LinearLayout mLatestBuzzItem2Layout;
	private TextView mLatestBuzzItem2NameTextView;
	private AsyncImageView mLatestBuzzItem2PhotoAsyncImageView;
	private AsyncImageView mLatestBuzzItem2GiftAsyncImageView;
	private TextView mLatestBuzzItem2DistanceTimeTextView;
	private LinearLayout mLatestBuzzItem3Layout;
	private TextView mLatestBuzzItem3NameTextView;
	private AsyncImageView mLatestBuzzItem3PhotoAsyncImageView;
	private AsyncImageView mLatestBuzzItem3GiftAsyncImageView;
	private TextView mLatestBuzzItem3DistanceTimeTextView;
	private TextView mNoBuzzTextView;
	private TextView mNoReceiveGiftTextView;
	private Gallery mUserGiftsGallery;
	/**
	 * The text, background and click action of these buttons depend on whether mUserId is the
	 * current user (see initBottomMenu and onClick).
	 */
	private Button mBottomMenuItem1;
	private Button mBottomMenuItem2;
	private Button mBottomMenuItem3;
	private Button mBottomMenuItem4;
	/**
	 * Each holder groups one status row's views so that the three rows can be filled the same way
	 * in updateLatestBuzz.
	 */
	private ViewHolder mLatestBuzzItem1viewHolder;
	private ViewHolder mLatestBuzzItem2viewHolder;
	private ViewHolder mLatestBuzzItem3viewHolder;

	/**
	 * Both processors are created in initPhotoListViews; the small one is shared by all four
	 * thumbnails.
	 */
	private ImageProcessor mImageProcessorForBig;
	private ImageProcessor mImageProcessorForSmall;
	/**
	 * Comes from the intent extra or from getStoredUserId; every task and child screen uses it, and
	 * the isCurrentUser checks on it choose between owner and visitor behaviour.
	 */
	private String mUserId;
	/**
	 * Maps a gift id to one aggregated UserGifts carrying how many times that gift was received;
	 * it is rebuilt on every gifts result.
	 */
	private HashMap<String, UserGifts> mUserGiftsById;
	/**
	 * Follower count as a string from the account response, later changed by one after a follow or
	 * unfollow succeeds; "0" until then, so a follow before that response counts from zero.
	 */
	private String mFansCount = "0";
	private GalleryAdapter mAdapter;
	/**
	 * Set from the friendship result and after create or destroy succeeds; it decides whether
	 * button 3 follows or unfollows.
	 */
	private boolean isFollowedByMe;
	private RelativeLayout mLatestBuzzViewMoreLayout;
	private ArrayList<Object> mLatestUserBuzzsArrayList;
	/**
	 * Gift ids in first-seen order, giving the gallery adapter stable positions that index into
	 * mUserGiftsById.
	 */
	private ArrayList<String> mUserGiftIds;
	/**
	 * The last photo list received; the click handlers index into it only after checking its size.
	 */
	private List<PhotoResponse> mPhotos;
	/**
	 * Null until the account response arrives; it is passed to the album and chat screens.
	 */
	private String mUserName;
	/**
	 * Makes initTitlebar run only for the first name shown; later updates only change the title
	 * text.
	 */
	private boolean isFirstInitTitlebar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_layout);
		// The id must be resolved before init, because the tasks, listeners and menu set up there
		// all read mUserId.
		doUserId();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Views are looked up first, because every later step dereferences these fields.
		findViews();
		setListeners();
		// The adapter is attached before the gifts task starts, so the result can refresh it with
		// notifyDataSetChanged.
		mAdapter = new GalleryAdapter();
		mUserGiftsGallery.setAdapter(mAdapter);
		// Despite its name, this call only starts the account-info task; the views are filled
		// later in updateUserInfo.
		initPhotoContentUserInfoViews();
		initPhotoListViews();
		initLatestBuzzViews();
		initBottomMenu();
		initPhotoContent();
		doStatusesUserTimelineTask();
		// The follow relation is fetched only for other users, because on one's own profile button
		// 3 publishes a status instead.
		if (!isCurrentUser(mUserId)) {
			doFriendshipsShowTask();
		}
		doUserGiftsTask();

	}

	/**
	 * 用户的所有礼品列表
	 */
	private void doUserGiftsTask() {
		UserGiftsTask userGiftsTask = new UserGiftsTask();
		// Only another user's id is set on the task; for the own profile the task runs without an
		// id, and the same pattern is used for the account task below.
		if (!isCurrentUser(mUserId)) {
			userGiftsTask.setUserId(mUserId);
		}
		runBaseTask(userGiftsTask, this);
	}

	/**
	 * 用户最近提交的buzz
	 */
	private void doStatusesUserTimelineTask() {
		StatusesUserTimelineTask statusesUserTimeLineTask = new StatusesUserTimelineTask();
		statusesUserTimeLineTask.setUserId(mUserId);
		// Up to four statuses are requested although only three rows exist; a fourth item is what
		// makes updateLatestBuzz show the view-more row.
		statusesUserTimeLineTask.setCount("4");
		runBaseTask(statusesUserTimeLineTask, this);
	}

    /**
     * 用户的照片
     */
	private void initPhotoContent() {
		PhotosTask photosTask = new PhotosTask();
		photosTask.setUserId(mUserId);
		// Four photos match the four thumbnail slots filled in updatePhotoContent.
		photosTask.setCount("4");
		runBaseTask(photosTask, this);
	}

	/**
	 * 用户信息
	 */
	private void initPhotoContentUserInfoViews() {
		ShowAccountTask showAccountTask = new ShowAccountTask();
		if (!isCurrentUser(mUserId)) {
			showAccountTask.setUserId(mUserId);
		}
		runBaseTask(showAccountTask, this);
	}

	private void initPhotoListViews() {
		mImageProcessorForSmall = createImageProcessorForSmall(this);
		mImageProcessorForBig = createImageProcessorForBig(this);
		mPhotoContentBigPhotoImage.setImageProcessor(mImageProcessorForBig);
		mPhotoContentPhotosList1ImageView.setImageProcessor(mImageProcessorForSmall);
		mPhotoContentPhotosList2ImageView.setImageProcessor(mImageProcessorForSmall);
		mPhotoContentPhotosList3ImageView.setImageProcessor(mImageProcessorForSmall);
		mPhotoContentPhotosList4ImageView.setImageProcessor(mImageProcessorForSmall);

	}

	private void initLatestBuzzViews() {
		// Rows stay hidden until a status fills them, so an empty timeline shows none of them.
		mLatestBuzzItem1Layout.setVisibility(View.GONE);
		mLatestBuzzItem2Layout.setVisibility(View.GONE);
		mLatestBuzzItem3Layout.setVisibility(View.GONE);
		// The holders only alias views already found in findViews, so findViews must run first.
		mLatestBuzzItem1viewHolder = new ViewHolder();
		mLatestBuzzItem1viewHolder.mNameTextView = mLatestBuzzItem1NameTextView;
		mLatestBuzzItem1viewHolder.mPhotoImageView = mLatestBuzzItem1PhotoAsyncImageView;
		mLatestBuzzItem1viewHolder.mGiftImageView = mLatestBuzzItem1GiftAsyncImageView;
		mLatestBuzzItem1viewHolder.mDistanceTimeTextView = mLatestBuzzItem1DistanceTimeTextView;
		mLatestBuzzItem2viewHolder = new ViewHolder();
		mLatestBuzzItem2viewHolder.mNameTextView = mLatestBuzzItem2NameTextView;
		mLatestBuzzItem2viewHolder.mPhotoImageView = mLatestBuzzItem2PhotoAsyncImageView;
		mLatestBuzzItem2viewHolder.mGiftImageView = mLatestBuzzItem2GiftAsyncImageView;
		mLatestBuzzItem2viewHolder.mDistanceTimeTextView = mLatestBuzzItem2DistanceTimeTextView;
		mLatestBuzzItem3viewHolder = new ViewHolder();
		mLatestBuzzItem3viewHolder.mNameTextView = mLatestBuzzItem3NameTextView;
		mLatestBuzzItem3viewHolder.mPhotoImageView = mLatestBuzzItem3PhotoAsyncImageView;
		mLatestBuzzItem3viewHolder.mGiftImageView = mLatestBuzzItem3GiftAsyncImageView;
		mLatestBuzzItem3viewHolder.mDistanceTimeTextView = mLatestBuzzItem3DistanceTimeTextView;

	}

	private void findViews() {
		mPhotoContentOnlineStatusTextView = (TextView) findViewById(R.id.zone_layout_photo_content_online_status_textview);
		mPhotoContentDistanceTextView = (TextView) findViewById(R.id.zone_layout_photo_content_distance_textview);
		mPhotoContentFansCountTextView = (TextView) findViewById(R.id.zone_layout_photo_content_fans_count_textview);
		mPhotoContentGiftCountTextView = (TextView) findViewById(R.id.zone_layout_photo_content_gift_count_textview);
		mPhotoContentLatestBuzzTextView = (TextView) findViewById(R.id.zone_layout_photo_content_latest_buzz_textview);
		mPhotoContentOnlineStatusImageView = (ImageView) findViewById(R.id.zone_layout_photo_content_online_status_imageview);
		mPhotoContentBigPhotoImage = (AsyncImageView) findViewById(R.id.zone_layout_photo_content_big_photo_imageview);
		mPhotoContentPhotosList1ImageView = (AsyncImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo1_imageview);
		mPhotoContentPhotosList2ImageView = (AsyncImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo2_imageview);
		mPhotoContentPhotosList3ImageView = (AsyncImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo3_imageview);
		mPhotoContentPhotosList4ImageView = (AsyncImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo4_imageview);
		mUserNameTextView = (TextView) findViewById(R.id.zone_layout_personal_detail_name_textview);
		mUserAccountTextView = (TextView) findViewById(R.id.zone_layout_personal_detail_account_textview);
		mUserGenderTextView = (TextView) findViewById(R.id.zone_layout_personal_detail_gender_textview);
		mUserAgeTextView = (TextView) findViewById(R.id.zone_layout_personal_detail_age_textview);
		mUserFansCountTextView = (TextView) findViewById(R.id.zone_layout_personal_detail_fans_count_textview);
		mUserFansCountImageView=(ImageView)findViewById(R.id.zone_layout_personal_detail_fans_count_imageview);
		mUserIntroductionTextView = (TextView) findViewById(R.id.zone_layout_personal_introduction_textview);
		mLatestBuzzItem1Layout = (LinearLayout) findViewById(R.id.zone_layout_latest_buzz_item1_linearlayout);
		mLatestBuzzItem1NameTextView = (TextView) findViewById(R.id.zone_layout_latest_buzz_item1_name_textview);
		mLatestBuzzItem1PhotoAsyncImageView = (AsyncImageView) findViewById(R.id.zone_layout_latest_buzz_item1_photo_imageview);
		mLatestBuzzItem1GiftAsyncImageView = (AsyncImageView) findViewById(R.id.zone_layout_latest_buzz_item1_gift_imageview);
		mLatestBuzzItem1DistanceTimeTextView = (TextView) findViewById(R.id.zone_layout_latest_buzz_item1_distance_time_textview);
		mLatestBuzzItem2Layout = (LinearLayout) findViewById(R.id.zone_layout_latest_buzz_item2_linearlayout);
		mLatestBuzzItem2NameTextView = (TextView) findViewById(R.id.zone_layout_latest_buzz_item2_name_textview);
		mLatestBuzzItem2PhotoAsyncImageView = (AsyncImageView) findViewById(R.id.zone_layout_latest_buzz_item2_photo_imageview);
		mLatestBuzzItem2GiftAsyncImageView = (AsyncImageView) findViewById(R.id.zone_layout_latest_buzz_item2_gift_imageview);
		mLatestBuzzItem2DistanceTimeTextView = (TextView) findViewById(R.id.zone_layout_latest_buzz_item2_distance_time_textview);
		mLatestBuzzItem3Layout = (LinearLayout) findViewById(R.id.zone_layout_latest_buzz_item3_linearlayout);
		mLatestBuzzItem3NameTextView = (TextView) findViewById(R.id.zone_layout_latest_buzz_item3_name_textview);
		mLatestBuzzItem3PhotoAsyncImageView = (AsyncImageView) findViewById(R.id.zone_layout_latest_buzz_item3_photo_imageview);
		mLatestBuzzItem3GiftAsyncImageView = (AsyncImageView) findViewById(R.id.zone_layout_latest_buzz_item3_gift_imageview);
		mLatestBuzzItem3DistanceTimeTextView = (TextView) findViewById(R.id.zone_layout_latest_buzz_item3_distance_time_textview);
		mNoBuzzTextView = (TextView) findViewById(R.id.zone_layout_no_buzz_textview);
		mLatestBuzzViewMoreLayout=(RelativeLayout) findViewById(R.id.zone_layout_latest_buzz_view_more);
		mNoReceiveGiftTextView = (TextView) findViewById(R.id.zone_layout_no_gift_textview);
		mUserGiftsGallery = (Gallery) findViewById(R.id.zone_layout_user_gifts_gallery);
		mBottomMenuItem1 = (Button) findViewById(R.id.zone_layout_bottom_menu_item1_button);
		mBottomMenuItem2 = (Button) findViewById(R.id.zone_layout_bottom_menu_item2_button);
		mBottomMenuItem3 = (Button) findViewById(R.id.zone_layout_bottom_menu_item3_button);
		mBottomMenuItem4 = (Button) findViewById(R.id.zone_layout_bottom_menu_item4_button);
	}

	private void setListeners() {
		mPhotoContentPhotosList1ImageView.setOnClickListener(this);
		mPhotoContentPhotosList2ImageView.setOnClickListener(this);
		mPhotoContentPhotosList3ImageView.setOnClickListener(this);
		mPhotoContentPhotosList4ImageView.setOnClickListener(this);
		mPhotoContentBigPhotoImage.setOnClickListener(this);
		// The fan-count views are clickable only on one's own profile, because showMyFansActivity
		// starts its screen without any user id.
		if (isCurrentUser(mUserId)) 
		{
			mUserFansCountTextView.setOnClickListener(this);
			mUserFansCountImageView.setOnClickListener(this);
		}
		mLatestBuzzViewMoreLayout.setOnClickListener(this);
		mBottomMenuItem1.setOnClickListener(this);
		mBottomMenuItem2.setOnClickListener(this);
		mBottomMenuItem3.setOnClickListener(this);
		mBottomMenuItem4.setOnClickListener(this);

	}

	/**
	 * 获取用户ID
	 */
	private void doUserId() {
		Intent intent = getIntent();
		// Whenever the intent carries any extras, the id is read from EXTRA_USER_ID, and
		// Bundle.getString returns null if that key is absent; only an intent with no extras falls
		// back to getStoredUserId.
		if (intent.getExtras() != null) {
			mUserId = intent.getExtras().getString(EXTRA_USER_ID);
		} else {
			mUserId = getStoredUserId();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACCOUNT_EDIT:
			// Instead of querying the server again, the edited values are read back from
			// mAppPreference and drawn directly.
			if (resultCode == ACCOUNT_EDIT_FINISH) {
				String accountId = mAppPreference.getAccountId();
				LogUtil.log(TAG, accountId);
				String userName = mAppPreference.getName();
				String userGender = mAppPreference.getGender();
				String userBirthday = mAppPreference.getBirthday();
				String userIntroduction = mAppPreference.getIntroduction();
				updateUserDetailInfo(accountId, userName, userBirthday, userGender, userIntroduction);
			}
			break;

		case UPLOAD_PHOTO:

			// A new photo changes the photo list, the account counters and the timeline, so all
			// three are reloaded.
			if (resultCode == UPLOAD_PHOTO_FINISH) {
				initPhotoContent();
				initPhotoContentUserInfoViews();
				doStatusesUserTimelineTask();
			}
			break;

		case SAY_SAY:
			// A status without a photo leaves the photo list unchanged, so only the account info
			// and the timeline are reloaded.
			if (resultCode == SAY_SAY_NO_PHOTO_FINISH) {
				initPhotoContentUserInfoViews();
				doStatusesUserTimelineTask();
			} else if (resultCode == SAY_SAY_WITH_PHOTO_FINISH) {
				initPhotoContent();
				initPhotoContentUserInfoViews();
				doStatusesUserTimelineTask();
			}
			break;
		case JUMP_ACTIVITY:
			// A screen started with JUMP_ACTIVITY, such as the fans list, can close this screen as
			// well by returning ACTIVITY_FINISH.
			if (resultCode == ACTIVITY_FINISH)
			{
				finish();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the view id picks the action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.zone_layout_photo_content_big_photo_imageview:
			LogUtil.log(TAG, "!!!");
			// The big photo opens the album at the first photo, the same as thumbnail 1; thumbnail
			// n requires more than n-1 photos, so with two photos a tap on thumbnail 3 does
			// nothing.
			if (mPhotos!=null&&mPhotos.size()>0) {
				showUserAlbumActivity(mUserId, mUserName, mPhotos.get(0)
						.getId());
				
			}
			break;
		case R.id.zone_layout_photo_content_photos_list_photo1_imageview:
			if (mPhotos!=null&&mPhotos.size()>0) {
				showUserAlbumActivity(mUserId, mUserName, mPhotos.get(0)
						.getId());
				
			}
			break;
		case R.id.zone_layout_photo_content_photos_list_photo2_imageview:
			if (mPhotos!=null&&mPhotos.size()>1) {
				showUserAlbumActivity(mUserId, mUserName, mPhotos.get(1)
						.getId());
				
			}
			break;
		case R.id.zone_layout_photo_content_photos_list_photo3_imageview:
			if (mPhotos!=null&&mPhotos.size()>2) {
				showUserAlbumActivity(mUserId, mUserName, mPhotos.get(2)
						.getId());
				
			}
			break;
		case R.id.zone_layout_photo_content_photos_list_photo4_imageview:
			if (mPhotos!=null&&mPhotos.size()>3) {
				showUserAlbumActivity(mUserId, mUserName, mPhotos.get(3)
						.getId());
				
			}
			break;

		// Reachable only on one's own profile, because setListeners registers these two views only
		// in that case.
		case R.id.zone_layout_personal_detail_fans_count_textview:
			showMyFansActivity();
			break;
		case R.id.zone_layout_personal_detail_fans_count_imageview:
			showMyFansActivity();
			break;
		case R.id.zone_layout_latest_buzz_view_more:
			showMyBuzzActivity();
			break;
		// This matches initBottomMenu's labels: edit for the owner, wink for a visitor.
		case R.id.zone_layout_bottom_menu_item1_button:
			if (isCurrentUser(mUserId)) {
				showAccountEditActivity();
			} else {
				doMessagesSendWinkTask();
			}
			break;


		case R.id.zone_layout_bottom_menu_item2_button:
			if (isCurrentUser(mUserId)) {
				// The int overload uses the UPLOAD_PHOTO request code while the no-argument one
				// uses SAY_SAY; that choice decides which branch of onActivityResult runs on
				// return.
				showPublishStatusActivity(0);
			} else {
				// mUserName is still null if the account response has not arrived yet.
				showSubChattingActivity(mUserId, mUserName);
			}
			break;
		case R.id.zone_layout_bottom_menu_item3_button:
			if (isCurrentUser(mUserId)) {
				showPublishStatusActivity();
			} else {
				// Before the friendship result arrives, isFollowedByMe is false, so a tap then
				// always sends a follow request.
				if (isFollowedByMe) {
					// Bottom item 3: come to unfollow
					doFriendshipsDestroyTask();
				} else {
					// Bottom item 3: come to follow
					doFriendshipsCreateTask();
				}
			}
			break;
		case R.id.zone_layout_bottom_menu_item4_button:
			// Button 4 is hidden on one's own profile, so in practice only visitors reach this.
			showGiftCategoryActivity();
			break;
		}
	}

	private void doFriendshipsCreateTask() {
		// The result is handled under Friendships create in onTaskFinished, which flips button 3
		// and raises the fan count.
		FriendshipsCreateTask friendshipsCreateTask = new FriendshipsCreateTask();
		friendshipsCreateTask.setUserId(mUserId);
		runBaseTask(friendshipsCreateTask, this);
	}

	private void doFriendshipsDestroyTask() {
		FriendshipsDestroyTask friendshipsDestroyTask = new FriendshipsDestroyTask();
		friendshipsDestroyTask.setUserId(mUserId);
		runBaseTask(friendshipsDestroyTask, this);
	}


	private void showMyBuzzActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MyBuzzActivity.class);
		// The profile's user id is passed so that the full status list belongs to this user.
		intent.putExtra(EXTRA_USER_ID, mUserId);
		startActivity(intent);
	}

	private void doMessagesSendWinkTask() {
		MessagesSendWinkTask messagesSendWinkTask = new MessagesSendWinkTask();
		// The profile owner is the receiver; on success onTaskFinished stores the returned message
		// in the message manager.
		messagesSendWinkTask.setReceiverId(mUserId);
		runBaseTask(messagesSendWinkTask, this);

	}

	private void doFriendshipsShowTask() {
		FriendshipsShowTask friendshipsShowTask = new FriendshipsShowTask();
		// The response is read in onTaskFinished as the boolean "followed_by" inside the "to_user"
		// object.
		friendshipsShowTask.setToUserId(mUserId);
		runBaseTask(friendshipsShowTask, this);
	}

	/**
	 * 进入相册页面
	 * 
	 * @param userId
	 *            相册的所有者ID
	 */
	private void showUserAlbumActivity(String userId, String userName,
			String photoId) {
		Intent intent = new Intent();
		intent.setClass(this, UserAlbumActivity.class);
		Bundle bundle = new Bundle();
		// The chosen photo's id travels with the owner's id and name, all under this class's extra
		// keys.
		bundle.putString(EXTRA_USER_ID, userId);
		bundle.putString(EXTRA_USER_NAME, userName);
		bundle.putString(EXTRA_PHOTO_ID, photoId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showSubChattingActivity(String userId, String userName) {
		Intent intent = new Intent();
		intent.setClass(this, SubChattingActivity.class);
		Bundle bundle = new Bundle();
		// The chat screen receives the same two extras as the album screen, minus the photo id.
		bundle.putString(EXTRA_USER_ID, userId);
		bundle.putString(EXTRA_USER_NAME, userName);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 进入礼物目录
	 */
	private void showGiftCategoryActivity() {
		Intent intent = new Intent(this, GiftCategoryActivity.class);
		// The profile owner's id is passed as the gift recipient context for the gift catalogue
		// screen.
		intent.putExtra(EXTRA_USER_ID, mUserId);
		startActivity(intent);
	}

	/**
	 * 进入编辑页面
	 */
	private void showAccountEditActivity() {
		Intent intent = new Intent();
		intent.setClass(this, AccountEditActivity.class);
		// Started for a result so that an ACCOUNT_EDIT_FINISH return can redraw the details from
		// preferences.
		startActivityForResult(intent, ACCOUNT_EDIT);
	}

	/**
	 * 进入说说页面
	 */
	private void showPublishStatusActivity() {
		Intent intent = new Intent();
		intent.setClass(this, PublishStatusActivity.class);
		// Returns through the SAY_SAY case, which tells a status with a photo apart from one
		// without.
		startActivityForResult(intent, SAY_SAY);
	}

	/**
	 * 进入发布页面, 快速上传照片
	 */
	private void showPublishStatusActivity(int where) {
		Intent intent = new Intent();
		// The "where" extra is set to 0 by its only caller, in onClick.
		intent.putExtra("where", where);
		intent.setClass(this, PublishStatusActivity.class);
		startActivityForResult(intent, UPLOAD_PHOTO);
	}

	/**
	 * 
	 * 进入我的粉丝页面
	 */
	private void showMyFansActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MyFansActivity.class);
		// Started with JUMP_ACTIVITY so the fans screen can close this profile by returning
		// ACTIVITY_FINISH.
		startActivityForResult(intent, JUMP_ACTIVITY);
	}

	private void initBottomMenu() {
		// Owner: edit, quick photo and status, with button 4 hidden; visitor: wink, chat, follow
		// and send gift. onClick branches on the same check.
		if (isCurrentUser(mUserId)) {

			mBottomMenuItem1.setText(R.string.edit);
			mBottomMenuItem1.setBackgroundResource(R.drawable.selector_ic_edit_item);
			mBottomMenuItem2.setText(R.string.fast_photo);
			mBottomMenuItem2.setBackgroundResource(R.drawable.selector_ic_upload_item);
			mBottomMenuItem3.setText(R.string.say_say);
			mBottomMenuItem3.setBackgroundResource(R.drawable.selector_ic_write_item);
			mBottomMenuItem4.setVisibility(View.GONE);

		} else {
			mBottomMenuItem1.setText(R.string.wink);
			mBottomMenuItem1.setBackgroundResource(R.drawable.selector_ic_wink_item);
			mBottomMenuItem2.setText(R.string.chat);
			mBottomMenuItem2.setBackgroundResource(R.drawable.selector_ic_chat_item);
			// Follow is only the initial state; the friendship result may switch it to unfollow.
			mBottomMenuItem3.setText(R.string.follow);
			mBottomMenuItem3.setBackgroundResource(R.drawable.selector_ic_follow);
			mBottomMenuItem4.setVisibility(View.VISIBLE);
			mBottomMenuItem4.setText(R.string.send_gift);
			mBottomMenuItem4.setBackgroundResource(R.drawable.selector_ic_gift_item);
		}

	}

	/**
	 * Fills up to three rows from the list, each with "name: text", an optional gift or photo
	 * thumbnail, and "distance|time". For example, two statuses make rows 1 and 2 visible and hide
	 * both the no-status text and the view-more row.
	 */
	private void updateLatestBuzz(List<StatusesUserTimeline> statusesUserTimelines) {
		int length = statusesUserTimelines.size();
		if (length == 0) {
			mNoBuzzTextView.setVisibility(View.VISIBLE);
		} else {
			mNoBuzzTextView.setVisibility(View.GONE);
		}
		// With four statuses the view-more row appears; with three or fewer it is hidden.
		if (length > 3) {
			mLatestBuzzViewMoreLayout.setVisibility(View.VISIBLE);
		} else {
			mLatestBuzzViewMoreLayout.setVisibility(View.GONE);
		}
		
		// Indices above 2 match no branch, so a fourth item only influences the view-more row and
		// is never drawn.
		for (int i = 0; i < length; i++) {
			if (i == 0) {
				StatusesUserTimeline statusesUserTimelineItem1 = statusesUserTimelines.get(i);
				mLatestBuzzItem1Layout.setVisibility(View.VISIBLE);
				// When the poster's name is empty the user id is shown instead, e.g. "123: hello".
				if (ToolUtil.isEmpty(statusesUserTimelineItem1.getUser().getName())) {
					mLatestBuzzItem1viewHolder.mNameTextView.setText(statusesUserTimelineItem1.getUser().getId()
							+ ": " + statusesUserTimelineItem1.getText());
				} else {
					mLatestBuzzItem1viewHolder.mNameTextView.setText(statusesUserTimelineItem1.getUser().getName()
							+ ": " + statusesUserTimelineItem1.getText());
				}
				String sourceUrl = statusesUserTimelineItem1.getSourceUrl();
				String type = statusesUserTimelineItem1.getType();
				// Type "7" is a gift
				if ("7".equals(type)) {
					mLatestBuzzItem1viewHolder.mGiftImageView.setVisibility(View.VISIBLE);
					mLatestBuzzItem1viewHolder.mPhotoImageView.setVisibility(View.GONE);
					// Replacing "origin" with "small" derives the thumbnail URL; String.replace
					// changes every occurrence in the URL.
					mLatestBuzzItem1viewHolder.mGiftImageView.setUrl(sourceUrl.replace("origin", "small"));
				} else {
					mLatestBuzzItem1viewHolder.mGiftImageView.setVisibility(View.GONE);
					// A non-gift status without a source URL shows no image at all.
					if (ToolUtil.isEmpty(sourceUrl)) {
						mLatestBuzzItem1viewHolder.mPhotoImageView.setVisibility(View.GONE);
					} else {
						mLatestBuzzItem1viewHolder.mPhotoImageView.setUrl(sourceUrl.replace("origin", "small"));
						mLatestBuzzItem1viewHolder.mPhotoImageView.setVisibility(View.VISIBLE);
					}
				}
				// Distance and creation time are formatted separately and joined with "|".
				mLatestBuzzItem1viewHolder.mDistanceTimeTextView.setText(fixDistanceDisplay(statusesUserTimelineItem1
						.getUser().getDistance())
						+ "|" + fixTimeDisplay(statusesUserTimelineItem1.getCreatedAt()));
			}

			if (1 == i) {
				// Same filling rules as row 1, applied to the second status.
				StatusesUserTimeline statusesUserTimelineItem2 = statusesUserTimelines.get(i);
				mLatestBuzzItem2Layout.setVisibility(View.VISIBLE);
				if (ToolUtil.isEmpty(statusesUserTimelineItem2.getUser().getName())) {
					mLatestBuzzItem2viewHolder.mNameTextView.setText(statusesUserTimelineItem2.getUser().getId()
							+ ": " + statusesUserTimelineItem2.getText());
				} else {
					mLatestBuzzItem2viewHolder.mNameTextView.setText(statusesUserTimelineItem2.getUser().getName()
							+ ": " + statusesUserTimelineItem2.getText());
				}
				String sourceUrl = statusesUserTimelineItem2.getSourceUrl();
				String type = statusesUserTimelineItem2.getType();
				if ("7".equals(type)) {
					mLatestBuzzItem2viewHolder.mGiftImageView.setVisibility(View.VISIBLE);
					mLatestBuzzItem2viewHolder.mPhotoImageView.setVisibility(View.GONE);
					mLatestBuzzItem2viewHolder.mGiftImageView.setUrl(sourceUrl.replace("origin", "small"));
				} else {
					mLatestBuzzItem2viewHolder.mGiftImageView.setVisibility(View.GONE);
					if (ToolUtil.isEmpty(sourceUrl)) {
						mLatestBuzzItem2viewHolder.mPhotoImageView.setVisibility(View.GONE);
					} else {
						mLatestBuzzItem2viewHolder.mPhotoImageView.setUrl(sourceUrl.replace("origin", "small"));
						mLatestBuzzItem2viewHolder.mPhotoImageView.setVisibility(View.VISIBLE);
					}
				}

				mLatestBuzzItem2viewHolder.mDistanceTimeTextView.setText(fixDistanceDisplay(statusesUserTimelineItem2
						.getUser().getDistance())
						+ "|" + fixTimeDisplay(statusesUserTimelineItem2.getCreatedAt()));
			}

			if (2 == i) {
				// Same filling rules as row 1, applied to the third status.
				StatusesUserTimeline statusesUserTimelineItem3 = statusesUserTimelines.get(i);
				mLatestBuzzItem3Layout.setVisibility(View.VISIBLE);
				if (ToolUtil.isEmpty(statusesUserTimelineItem3.getUser().getName())) {
					mLatestBuzzItem3viewHolder.mNameTextView.setText(statusesUserTimelineItem3.getUser().getId()
							+ ": " + statusesUserTimelineItem3.getText());
				} else {
					mLatestBuzzItem3viewHolder.mNameTextView.setText(statusesUserTimelineItem3.getUser().getName()
							+ ": " + statusesUserTimelineItem3.getText());
				}

				String sourceUrl = statusesUserTimelineItem3.getSourceUrl();
				String type = statusesUserTimelineItem3.getType();
				if ("7".equals(type)) {
					mLatestBuzzItem3viewHolder.mGiftImageView.setVisibility(View.VISIBLE);
					mLatestBuzzItem3viewHolder.mPhotoImageView.setVisibility(View.GONE);
					mLatestBuzzItem3viewHolder.mGiftImageView.setUrl(sourceUrl.replace("origin", "small"));
				} else {
					mLatestBuzzItem3viewHolder.mGiftImageView.setVisibility(View.GONE);
					if (ToolUtil.isEmpty(sourceUrl)) {
						mLatestBuzzItem3viewHolder.mPhotoImageView.setVisibility(View.GONE);
					} else {
						mLatestBuzzItem3viewHolder.mPhotoImageView.setUrl(sourceUrl.replace("origin", "small"));
						mLatestBuzzItem3viewHolder.mPhotoImageView.setVisibility(View.VISIBLE);
					}
				}

				mLatestBuzzItem3viewHolder.mDistanceTimeTextView.setText(fixDistanceDisplay(statusesUserTimelineItem3
						.getUser().getDistance())
						+ "|" + fixTimeDisplay(statusesUserTimelineItem3.getCreatedAt()));
			}
		}
	}

	/**
	 * The first photo fills both the big view (full URL) and thumbnail 1 (small URL); photos 2 to
	 * 4 fill the other thumbnails. With fewer than four, the remaining thumbnails keep what they
	 * showed before, and a fifth photo or more is ignored.
	 */
	private void updatePhotoContent(List<PhotoResponse> photos) {
		int length = photos.size();
		for (int i = 0; i < length; i++) {
			if (i == 0) {
				mPhotoContentBigPhotoImage.setUrl(photos.get(i).getUrl());
				mPhotoContentPhotosList1ImageView.setUrl(photos.get(i).getUrl().replace("origin", "small"));
			}
			if (1 == i) {
				mPhotoContentPhotosList2ImageView.setUrl(photos.get(i).getUrl().replace("origin", "small"));
			}
			if (2 == i) {
				mPhotoContentPhotosList3ImageView.setUrl(photos.get(i).getUrl().replace("origin", "small"));
			}

			if (3 == i) {
				mPhotoContentPhotosList4ImageView.setUrl(photos.get(i).getUrl().replace("origin", "small"));
			}
		}
	}

	private void updateUserInfo(ShowAccountResponse showAccountResponse) {
		// The online flag is a string compared to "true" ignoring case; any other value counts as
		// offline.
		if (showAccountResponse.getIsOnline().equalsIgnoreCase("true")) {
			mPhotoContentOnlineStatusImageView.setBackgroundResource(R.drawable.ic_online);
			mPhotoContentOnlineStatusTextView.setText(getString(R.string.online));

		} else {
			mPhotoContentOnlineStatusImageView.setBackgroundResource(R.drawable.ic_offline);
			mPhotoContentOnlineStatusTextView.setText(getString(R.string.offline));

		}
		mPhotoContentDistanceTextView.setText(fixDistanceDisplay(showAccountResponse.getDistance()));
		// Kept as a field so that follow and unfollow results can adjust it later without
		// reloading the account.
		mFansCount = showAccountResponse.getFollowersCount();
		mPhotoContentFansCountTextView.setText(mFansCount + getString(R.string.fans_label));
		mPhotoContentGiftCountTextView.setText(showAccountResponse.getGiftsCount()
				+ getString(R.string.gift_count));
		// The latest status line is shown only when the response has one; otherwise its visibility
		// is left as it was.
		if (showAccountResponse.getStatusResponse() != null) {
			mPhotoContentLatestBuzzTextView.setVisibility(View.VISIBLE);
			mPhotoContentLatestBuzzTextView.setText(showAccountResponse.getStatusResponse().getText());
		}

		String accountId = showAccountResponse.getAccountId();
		String userName = showAccountResponse.getName();
		// Stored for the album and chat screens opened from this page.
		mUserName=userName;
		String userGender = showAccountResponse.getGender();
		String userBirthday = showAccountResponse.getBirthday();
		String userIntroduction = showAccountResponse.getIntroduction();

		updateUserDetailInfo(accountId, userName, userBirthday, userGender, userIntroduction);

		// The detail section repeats the fan count; the fans icon is hidden for visitors, matching
		// the listeners registered only for the owner.
		mUserFansCountTextView.setText(mFansCount);
		if (!isCurrentUser(mUserId)) {
			mUserFansCountImageView.setVisibility(View.GONE);
		}
	}

	private void updateUserDetailInfo(String accountId, String userName, String userBirthday, String userGender,
			String userIntroduction) {

		// The title view is looked up on each call and may be null, which is why both uses below
		// check it.
		TextView titlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
		// The name is preferred for the name and title; when it is empty, the account id is used
		// for the title instead.
		if (!ToolUtil.isEmpty(userName)) {

			mUserNameTextView.setText(userName);
			// The first non-empty value initialises the title bar once; later calls, such as after
			// an edit, only update its text through fixTitleDisplay.
			if (isFirstInitTitlebar) {
				initTitlebar(userName);
				isFirstInitTitlebar=false;
			}
			if (titlebarText != null) {
				titlebarText.setText(ToolUtil.fixTitleDisplay(userName));
			}
			// On one's own profile, values from the server are written back to preferences, the
			// same store that onActivityResult reads after an edit.
			if (isCurrentUser(mUserId)) {
				mAppPreference.storeName(userName);
			}

		} else {
			if (isFirstInitTitlebar) {
				initTitlebar(accountId);
				isFirstInitTitlebar=false;
			}
			if (titlebarText != null) {
				titlebarText.setText(ToolUtil.fixTitleDisplay(accountId));
			}
		}

		mUserAccountTextView.setText(accountId);
		if (!ToolUtil.isEmpty(userGender)) {
			mUserGenderTextView.setText(ToolUtil.fixGenderDisplay(userGender));
			// The female big-photo background is used only when the display form of the gender
			// equals "女"; any other non-empty gender gets the male background.
			if (ToolUtil.fixGenderDisplay(userGender).equals("女")) {
				mPhotoContentBigPhotoImage.setBackgroundResource(R.drawable.ic_female_big);
			} else {
				mPhotoContentBigPhotoImage.setBackgroundResource(R.drawable.ic_male_big);
			}
			if (isCurrentUser(mUserId)) {
				mAppPreference.storeGender(userGender);
			}
		}
		// Empty fields are skipped, so the views and preferences keep their previous values rather
		// than being blanked.
		if (!ToolUtil.isEmpty(userBirthday)) {
			mUserAgeTextView.setText(ToolUtil.fixAgeDisplay(userBirthday));
			if (isCurrentUser(mUserId)) {
				mAppPreference.storeBirthday(userBirthday);
			}
		}

		if (!ToolUtil.isEmpty(userIntroduction)) {
			mUserIntroductionTextView.setText(userIntroduction);
			if (isCurrentUser(mUserId)) {
				mAppPreference.storeIntroduction(userIntroduction);
			}
		}

	}

	@Override
	public void onTaskFinished(Object data) {
		// Every task started through runBaseTask is delivered here as the task itself; its JSON
		// response may be null.
		BaseTask task = (BaseTask) data;
		JSONObject jsonObject = task.getResponseJsonObject();

		// The cases match the number each task reports from getTaskId.
		switch (task.getTaskId()) {
		// Show account
		case TaskID.TASK_SHOW_ACCOUNT:
			if (jsonObject != null) {
				ShowAccountResponse showAccountResponse = new ShowAccountResponse(jsonObject);
				LogUtil.log(TAG, showAccountResponse.toString());
				// A response without an id is treated as a failed load.
				if (ToolUtil.isEmpty(showAccountResponse.getId())) {
					showToast(getString(R.string.loading_failure));
				} else {
					updateUserInfo(showAccountResponse);
				}
			}
			break;
		// Statuses user timeline
		case TaskID.TASK_STATUSES_USER_TIMELINE:
			if (jsonObject != null) {
				StatusesUserTimelineResponse statusesUserTimelineResponse = new StatusesUserTimelineResponse(jsonObject);
				List<StatusesUserTimeline> statusesUserTimelines = statusesUserTimelineResponse
						.getStatusesUserTimelines();
				// An empty list is parsed as null; it still reaches updateLatestBuzz as an empty
				// list so the no-status text appears.
				updateLatestBuzz(statusesUserTimelines != null ? statusesUserTimelines
						: new ArrayList<StatusesUserTimeline>());
			}
			break;
		// Photos
		case TaskID.TASK_PHOTOS:
			if (jsonObject != null) {
				PhotoListResponse photoListResponse = new PhotoListResponse(jsonObject);
				// mPhotos is replaced even with null, which makes photo clicks do nothing until a
				// list arrives.
				mPhotos = photoListResponse.getPhotoListResponse();
				if (mPhotos != null) {
					updatePhotoContent(mPhotos);
				}
			}
			break;
		// Friendships show
		case TaskID.TASK_FRIENDSHIPS_SHOW:
			if (jsonObject != null) {
				try {
					// A missing "to_user" or "followed_by" throws JSONException, which is printed,
					// and button 3 keeps the state set by initBottomMenu.
					isFollowedByMe = jsonObject.getJSONObject("to_user").getBoolean("followed_by");
					if (isFollowedByMe) {
						mBottomMenuItem3.setBackgroundResource(R.drawable.selector_ic_unfollow);
						mBottomMenuItem3.setText(R.string.unfollow);
					} else {
						mBottomMenuItem3.setText(R.string.follow);
						mBottomMenuItem3.setBackgroundResource(R.drawable.selector_ic_follow);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.loading_failure));
			}
			break;
		// User gifts
		case TaskID.TASK_USER_GIFTS:
			if (jsonObject != null) {
				GiftsResponse userGiftsResponse = new GiftsResponse(jsonObject);
				List<Gifts> giftsList = userGiftsResponse.getList();
				// Duplicate gift ids are counted rather than listed: ids [a, b, a] give a map {a:
				// 2, b: 1} and the order [a, b], so the gallery shows two items labelled 2 and 1.
				mUserGiftsById = new HashMap<String, UserGifts>();
				mUserGiftIds = new ArrayList<String>();
				if (giftsList != null) {

					for (Gifts gifts : giftsList) {
						LogUtil.log(TAG, gifts.getId());
						if (mUserGiftsById.containsKey(gifts.getId())) {
							int tempCount = mUserGiftsById.get(gifts.getId()).getCount();
							tempCount++;
							mUserGiftsById.get(gifts.getId()).setCount(tempCount);
						} else {
							UserGifts userGifts = new UserGifts();
							userGifts.setGiftUrl(gifts.getImageUrl());
							userGifts.setCount(1);
							userGifts.setId(gifts.getId());
							mUserGiftsById.put(gifts.getId(), userGifts);
							mUserGiftIds.add(gifts.getId());
						}
					}
					// The adapter is refreshed only when a gift list was parsed.
					mAdapter.notifyDataSetChanged();
				}
				// With no gifts, the no-gift text replaces the gallery; otherwise the middle item
				// is selected, e.g. position 2 for five distinct gifts.
				if (mUserGiftsById.size() <= 0) {
					mNoReceiveGiftTextView.setVisibility(View.VISIBLE);
					mUserGiftsGallery.setVisibility(View.GONE);

				} else {
					mUserGiftsGallery.setSelection(mUserGiftsById.size() / 2);
				}
			}
			break;
		// Friendships create
		case TaskID.TASK_FRIENDSHIPS_CREATE:
			// Success is detected by the response carrying an "id"; the fan count then goes up
			// by one, e.g. "12" becomes "13".
			if (jsonObject != null && jsonObject.has("id")) {
				showToast(getString(R.string.following_success));
				mBottomMenuItem3.setText(R.string.unfollow);
				mBottomMenuItem3.setBackgroundResource(R.drawable.selector_ic_unfollow);
				isFollowedByMe = true;
				mFansCount = (Integer.parseInt(mFansCount) + 1) + "";
				mUserFansCountTextView.setText(mFansCount);
			} else {
				showToast(getString(R.string.following_failure));
			}
			break;

		// Friendships destroy
		case TaskID.TASK_FRIENDSHIPS_DESTROY:
			// Success is detected by the response's "result" being "ok"; the fan count then goes
			// down by one.
			if (jsonObject != null && "ok".equals(jsonObject.optString("result"))) {
				showToast(getString(R.string.unfollowing_success));

				mBottomMenuItem3.setText(R.string.follow);
				mBottomMenuItem3.setBackgroundResource(R.drawable.selector_ic_follow);
				isFollowedByMe = false;
				mFansCount = (Integer.parseInt(mFansCount) - 1) + "";
				mUserFansCountTextView.setText(mFansCount);
			} else {
				showToast(getString(R.string.unfollowing_failure));
			}
			break;
		// Send wink
		case TaskID.TASK_MESSAGES_SEND_WINK:
			if (jsonObject != null) {
				Message message = new Message(jsonObject);
				// A returned message with an id counts as sent and is added to the message
				// manager.
				if (!ToolUtil.isEmpty(message.getId())) {
					showToast(getString(R.string.wink_success));
					mDataManager.getMessageManager().addMessage(message);
				} else {
					showToast(getString(R.string.wink_failure));
				}
			}
			break;
		}
	}

	/**
	 * Backs the gifts gallery from mUserGiftIds (order) and mUserGiftsById (data), both replaced by
	 * each gifts result.
	 */
	class GalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Before the first gifts result the list is null, so the gallery shows nothing.
			return mUserGiftIds != null ? mUserGiftIds.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Each position maps to a gift id, and that id to its aggregated UserGifts entry.
			return mUserGiftIds != null ? mUserGiftsById.get(mUserGiftIds.get(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserGifts userGifts = (UserGifts) getItem(position);
			ViewHolder viewHolder = null;
			// An item layout is inflated only when no recycled view is given; its child views are
			// cached in the tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.zone_layout_user_gift_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mImageView = (AsyncImageView) convertView
						.findViewById(R.id.zone_layout_user_gift_item_imageview);
				viewHolder.mCountTextView = (TextView) convertView
						.findViewById(R.id.zone_layout_user_gift_item_count_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each gallery item shows the small image of the gift and how many times it was
			// received.
			viewHolder.mImageView.setUrl(userGifts.getGiftUrl().replace("origin", "small"));
			viewHolder.mCountTextView.setText(userGifts.getCount() + "");
			return convertView;
		}

		/**
		 * Holds one gallery item's views; it is separate from the outer ViewHolder used for the
		 * status rows.
		 */
		class ViewHolder {
			AsyncImageView mImageView;
			TextView mCountTextView;
		}
	}

	/**
	 * Groups the four views of one latest-status row; it is filled once in initLatestBuzzViews and
	 * written in updateLatestBuzz.
	 */
	class ViewHolder {
		TextView mNameTextView;
		TextView mDistanceTimeTextView;
		AsyncImageView mPhotoImageView;
		AsyncImageView mGiftImageView;
	}

}
