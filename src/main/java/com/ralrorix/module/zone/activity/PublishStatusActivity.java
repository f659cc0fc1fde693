/*
 * Lets the user write a status of at most 140 characters, optionally attach a photo from the
 * camera or the gallery, and publish it through asynchronous tasks. A chosen photo is scaled,
 * written as a JPEG to a file from ToolUtil.preparePath, and its path is kept in mPhotoFilePath.
 * Whether that path is empty decides if the title bar's right button posts text only or uploads
 * the photo with a caption. When the launch intent carries extras, the camera opens as soon as the
 * activity is created. onTaskFinished handles every task result. After a successful post it either
 * chains the matching Sina task, when the sync box is checked and an access token exists, or shows
 * a toast, sets a result code and finishes.
 */
package com.ralrorix.module.zone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.ImageUtil;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.module.zone.task.SinaStatusesUpdateTask;
import com.ralrorix.module.zone.task.SinaStatusesUploadTask;
import com.ralrorix.module.zone.task.StatusesUpdateTask;
import com.ralrorix.module.zone.task.StatusesUploadTask;
import com.ralrorix.quechao.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 发布状态的Activity，包括文本和图片、含新浪微博分享
 */
public class PublishStatusActivity extends CommonBaseActivity implements
		View.OnClickListener, TextWatcher {
	/**
	 * Tag passed to LogUtil for every log line of this activity.
	 */
	private static final String TAG = PublishStatusActivity.class
			.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so they must
	 * stay distinct.
	 */
	private static final int REQUEST_CODE_GALLERY = 11;
	/**
	 * Quality hint passed to Bitmap.compress; JPEG output uses it, while PNG is lossless and
	 * ignores it.
	 */
	private static final int BITMAP_COMPRESS_RATE = 50;
	/**
	 * Dialog id for showDialog; onCreateDialog builds the camera-or-album chooser for it.
	 */
	private static final int DIALOG_CHOOSE_PHOTO_IN_WHERE = 0;
	private static final int REQUEST_CODE_CAPTURE_PHOTO = 10;
	/**
	 * onTextChanged disables publishing while the input is longer than this.
	 */
	private static final int MAX_LENGTH = 140;

	/**
	 * Text read from the input by uploadPhoto or updateSaysay; the Sina tasks reuse it, so those
	 * methods must run first.
	 */
	private String mSaysayText;

	/**
	 * Path of the last stored photo; while empty, the publish button sends text only.
	 */
	private String mPhotoFilePath;
	/**
	 * Media store URI created by capturePhotoUpload as the camera's output target and read back in
	 * onActivityResult.
	 */
	private Uri imageFilePath;

	/**
	 * Scaled photo that storePhoto writes out; cleared at the start of each gallery result.
	 */
	private Bitmap mBitmap;

	/**
	 * Launch intent; whether it has extras decides both the immediate camera start and the result
	 * code set on success.
	 */
	private Intent intent;

	private EditText mStatusInputEditText;
	private Button mUploadPhotoButton;
	private ImageView mPhotoPreviewImageView;
	private CheckBox mSinaWeiboSynchronizationCheckBox;
	private TextView mMaxInputLengthTextView;

	/**
	 * Views in title bar layout
	 */
	private Button mTitlebarLeftButton;
	private Button mTitlebarRightButton;
	private TextView mTitlebarText;
	
	/**
	 * Shown while a publish task runs and hidden again on every result path in onTaskFinished.
	 */
	private ProgressBar mPublishProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_status_layout);
		init();
	}

	/**
	 * Initial the layout and data.
	 */
	private void init() {

		// Puts the title bar layout into the custom title area, which must happen before findViews
		// looks up the title bar ids.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar_layout);
		findViews();
		setListeners();

		/** Title layout **/
		mTitlebarText.setText(ToolUtil.fixTitleDisplay(getString(R.string.say_say)));
		mTitlebarRightButton.setVisibility(View.VISIBLE);
		
		// Extras on the launch intent mean the caller wants a photo straight away, so the camera
		// opens without the chooser dialog.
		intent = getIntent();
		if (intent.getExtras() != null) {
			capturePhotoUpload();
		}
	}

	/**
	 * Register all the listeners.
	 */
	private void setListeners() {

		mStatusInputEditText.addTextChangedListener(this);

		mTitlebarLeftButton.setOnClickListener(this);
		mTitlebarRightButton.setOnClickListener(this);

		mUploadPhotoButton.setOnClickListener(this);
	}

	/**
	 * Get the all-needed views from layout file.
	 */
	private void findViews() {

		mStatusInputEditText = (EditText) findViewById(R.id.publish_status_layout_status_input_edittext);
		mUploadPhotoButton = (Button) findViewById(R.id.publish_status_layout_upload_photo_button);
		mPhotoPreviewImageView = (ImageView) findViewById(R.id.publish_status_layout_photo_preview_imageview);
		mSinaWeiboSynchronizationCheckBox = (CheckBox) findViewById(R.id.publish_status_layout_sina_weibo_synchronization_checkbox);
		mMaxInputLengthTextView = (TextView) findViewById(R.id.publish_status_layout_max_length_textview);

		mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
		mTitlebarRightButton = (Button) findViewById(R.id.title_bar_right_button);
		mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
		
		mPublishProgressBar = (ProgressBar) findViewById(R.id.publish_status_layout_progressbar);
	}

	/**
	 * 捕捉图片，将图片存储到本地
	 */
	private void capturePhotoToLocal() {
		// The camera writes the full image to this file through EXTRA_OUTPUT, and the path is
		// remembered so a later publish uploads it.
		File out = ToolUtil.preparePath();

		mPhotoFilePath = out.getAbsolutePath();

		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(out);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("android.intent.extra.sizeLimit", 1024);
		intent.putExtra("android.intent.extra.videoQuality", 1);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
	}

	/**
	 * 捕捉图片，存入媒体库以便上传
	 */
	private void capturePhotoUpload() {

		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// The capacity of 3 matches the three columns put below.
		ContentValues values = new ContentValues(3);
		values.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME,
				"testing");
		values.put(
				android.provider.MediaStore.Images.ImageColumns.DESCRIPTION,
				"this is description");
		values.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE,
				"image/jpeg");
		// Inserting creates an empty media store entry whose URI becomes the camera's output;
		// onActivityResult later reads the image from this URI.
		imageFilePath = getContentResolver().insert(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);

		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageFilePath);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
	}

	private Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	private void doPickPhotoFromGallery() {
		try {

			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_CODE_GALLERY);

		} catch (ActivityNotFoundException e) {
			// With no picker installed the trace is only printed, and the user sees nothing.
			e.printStackTrace();
		}
	}

	/**
	 * Compresses mBitmap to PNG at the given path and returns compress's result, or false if
	 * opening or writing throws.
	 */
	private boolean storePhoto(Bitmap bitmapToStore, String fullPathToStore) {
		boolean result = false;
		try {
			FileOutputStream fos = new FileOutputStream(fullPathToStore);
			result = mBitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_RATE,
					fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void uploadPhoto() {
		mSaysayText = mStatusInputEditText.getText().toString();

		StatusesUploadTask statusesUploadTask = new StatusesUploadTask();

		// An empty caption is replaced by the share_photo string, so a photo can be posted without
		// text.
		if (ToolUtil.isEmpty(mSaysayText)) {
			statusesUploadTask.setText(getString(R.string.share_photo));
		} else {
			statusesUploadTask.setText(mSaysayText);
		}

		statusesUploadTask.setFilePath(mPhotoFilePath);
		runBaseTask(statusesUploadTask, this);
	}

	private void updateSaysay() {
		mSaysayText = mStatusInputEditText.getText().toString();

		// onClick has already shown the progress bar and disabled the button, so the empty case
		// must undo both.
		if (ToolUtil.isEmpty(mSaysayText)) {
			showToast(getString(R.string.input_is_empty));
			mPublishProgressBar.setVisibility(View.GONE);
			mTitlebarRightButton.setEnabled(true);
		} else {
			StatusesUpdateTask statusesUpdateTask = new StatusesUpdateTask();
			statusesUpdateTask.setText(mSaysayText);

			runBaseTask(statusesUpdateTask, this);
		}

	}

	/**
	 * Called only after a successful text post, so mSaysayText still holds the text that
	 * updateSaysay just sent.
	 */
	private void updateSinaSaysay() {

		SinaStatusesUpdateTask sinaStatusesUpdateTask = new SinaStatusesUpdateTask();
		sinaStatusesUpdateTask.setStatusText(mSaysayText);

		runBaseTask(sinaStatusesUpdateTask, this);

	}

	private void updateSinaPhotoSaysay() {
		SinaStatusesUploadTask sinaStatusesUploadTask = new SinaStatusesUploadTask();
		sinaStatusesUploadTask.setFilePath(mPhotoFilePath);

		// Uses the same fallback caption as uploadPhoto when the text is empty.
		if (ToolUtil.isEmpty(mSaysayText)) {
			sinaStatusesUploadTask.setStatusText(getString(R.string.share_photo));
		} else {
			sinaStatusesUploadTask.setStatusText(mSaysayText);
		}

		runBaseTask(sinaStatusesUploadTask, this);
	}

	/**
	 * 将bitmap转存成图片文件
	 */
	private boolean storePhoto() {
		boolean result = false;

		// Each call prepares a new file and points mPhotoFilePath at it, replacing any earlier
		// photo.
		File out = ToolUtil.preparePath();
		mPhotoFilePath = out.getAbsolutePath();
		try {
			FileOutputStream fos = new FileOutputStream(out);
			result = mBitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESS_RATE, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// Camera apps given EXTRA_OUTPUT may return no data, so bundle stays null and the else
		// branch below decodes from imageFilePath.
		if (data != null) {
			bundle = data.getExtras();
		}
		switch (requestCode) {
		case REQUEST_CODE_CAPTURE_PHOTO: {

			if (resultCode == Activity.RESULT_OK && bundle != null) {
				LogUtil.log(TAG, "123");
				Bitmap bitmap = null;

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;

				try {
					// The full-size image is read from the media store URI and scaled by ImageUtil
					// before storePhoto writes it out.
					bitmap = android.provider.MediaStore.Images.Media
							.getBitmap(this.getContentResolver(),
									imageFilePath);

					bitmap = ImageUtil.resizeBitmapByLongside(bitmap, 800);

					mBitmap = bitmap;
					storePhoto();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mPhotoPreviewImageView.setImageBitmap(bitmap);

			} else if (resultCode == Activity.RESULT_OK) {

				BitmapFactory.Options op = new BitmapFactory.Options();
				// The decoder rounds the sample size down to a power of two, so 5 acts as 4: a
				// 4000x3000 photo decodes to 1000x750.
				op.inSampleSize = 5;
				op.inJustDecodeBounds = false;
				Bitmap bmpOrigin = null;
				try {
					bmpOrigin = BitmapFactory.decodeStream(
							getContentResolver().openInputStream(imageFilePath),
							null, op);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Without a decoded photo nothing is stored, and the old photo path and preview stay.
				if (bmpOrigin == null) {
					break;
				}
				// A fresh file path replaces the previous photo, so only the newest capture is
				// uploaded.
				File out = ToolUtil.preparePath();
				mPhotoFilePath = out.getAbsolutePath();
				try {
					FileOutputStream fos = new FileOutputStream(out);
					bmpOrigin.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESS_RATE, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mPhotoPreviewImageView.setImageBitmap(bmpOrigin);
			}

			break;
		}
		case REQUEST_CODE_GALLERY: {
			// mPhotoFilePath is not cleared, so after a cancelled pick an earlier photo stays
			// selected for upload.
			mBitmap = null;

			if (resultCode == Activity.RESULT_OK && data != null) {
				ContentResolver cr = this.getContentResolver();

				try {
					Uri originalUri = data.getData();

					Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr,
							originalUri);

					bitmap = ImageUtil.resizeBitmapByLongside(bitmap, 800);

					mBitmap = bitmap;
					storePhoto();

					mPhotoPreviewImageView.setImageBitmap(bitmap);

				} catch (Exception e) {

				}

			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole input rather than the changed range, so the count is always the full
		// length.
		String text = mStatusInputEditText.getText().toString();
		int lengthLeft;
		int len = text.length();
		// With 130 characters the counter shows 10 in gray and publishing is enabled; with 150 it
		// also shows 10, but in red, and publishing is disabled.
		if (len <= MAX_LENGTH) {
			lengthLeft = MAX_LENGTH - len;
			mMaxInputLengthTextView.setTextColor(getResources().getColor(R.color.gray));
			// The button state is only changed when it differs, so typing inside one range does no
			// redundant work.
			if (!mTitlebarRightButton.isEnabled()) {
				mTitlebarRightButton.setEnabled(true);
			}
		} else {
			// shows how many characters are over the limit
			lengthLeft = len - MAX_LENGTH;
			// set color if the input length is bigger than 140
			mMaxInputLengthTextView.setTextColor(Color.RED);
			if (mTitlebarRightButton.isEnabled()) {
				mTitlebarRightButton.setEnabled(false);
			}
		}
		mMaxInputLengthTextView.setText(String.valueOf(lengthLeft));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_status_layout_upload_photo_button: {
			showDialog(DIALOG_CHOOSE_PHOTO_IN_WHERE);
			break;
		}
		case R.id.title_bar_left_button: {
			finish();
			break;
		}
		case R.id.title_bar_right_button: {
			// The photo path, not the text, picks the route: no stored photo posts text only, and
			// any stored photo is uploaded with the text as its caption.
			if (ToolUtil.isEmpty(mPhotoFilePath)) {
				mPublishProgressBar.setVisibility(View.VISIBLE);
				mTitlebarRightButton.setEnabled(false);
				// If the text is empty, updateSaysay shows a toast and hides the progress bar again.
				updateSaysay();
			} else {
				mPublishProgressBar.setVisibility(View.VISIBLE);
				mTitlebarRightButton.setEnabled(false);
				uploadPhoto();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Activity builds this dialog once and reuses it; item 0 opens the camera and item 1 opens
		// the album picker.
		case DIALOG_CHOOSE_PHOTO_IN_WHERE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			CharSequence[] items = { getString(R.string.capture_photo),
					getString(R.string.mobile_album) };
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						capturePhotoUpload();
					} else {
						doPickPhotoFromGallery();
					}
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			dialog.setTitle(getString(R.string.upload_photo));
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 异步执行的任务处理结果反馈
	 */
	@Override
	public void onTaskFinished(Object object) {
		// Every task started with runBaseTask(..., this) in this activity reports here, and its
		// task id selects the handler.
		BaseTask baseTask = (BaseTask) object;

		JSONObject jsonObject = baseTask.getResponseJsonObject();

		SinaStatusesUpdateTask sinaStatusesUpdateTask;
		SinaStatusesUploadTask sinaStatusesUploadTask;
		int taskId = baseTask.getTaskId();
		switch (taskId) {
		case TaskID.TASK_STATUSES_UPDATE: {
			// A response counts as success only if it is non-null and carries the new status's
			// "id". On failure the progress bar is hidden and the title bar button enabled again.
			if (jsonObject != null && jsonObject.has("id")) {
				// When the Sina update is chained, the activity stays open with the progress bar
				// visible until that task reports back.
				if (mSinaWeiboSynchronizationCheckBox.isChecked()) {
					if (OAuthConstant.getInstance().getAccessToken() != null) {
						updateSinaSaysay();
					} else {
						showToast(getString(R.string.publish_success));
						// The result code depends only on whether the launch intent had extras, as
						// set in init.
						this.setResult(intent.getExtras() != null ? ZoneActivity.UPLOAD_PHOTO_FINISH : ZoneActivity.SAY_SAY_NO_PHOTO_FINISH);
						mPublishProgressBar.setVisibility(View.GONE);
						this.finish();
					}
				} else {
					showToast(getString(R.string.publish_success));
					this.setResult(intent.getExtras() != null ? ZoneActivity.UPLOAD_PHOTO_FINISH : ZoneActivity.SAY_SAY_NO_PHOTO_FINISH);
					mPublishProgressBar.setVisibility(View.GONE);
					this.finish();
				}
				LogUtil.log(TAG, jsonObject.toString());
			} else {
				showToast(getString(R.string.publish_failure));
				LogUtil.log(TAG, "response is null");
				mTitlebarRightButton.setEnabled(true);
			   mPublishProgressBar.setVisibility(View.GONE);
			   
			}

			break;
		}
		case TaskID.TASK_STATUSES_UPLOAD: {
			// Success is judged as for a text post: a non-null response that has an "id" key.
			if (jsonObject != null && jsonObject.has("id")) {
				if (mSinaWeiboSynchronizationCheckBox.isChecked()) {
					if (OAuthConstant.getInstance().getAccessToken() != null) {
						LogUtil.log(TAG,
								"mSinaWeiboSynchronizationCheckBox is checked");
						updateSinaPhotoSaysay();
					} else {
						LogUtil.log(TAG,
								"mSinaWeiboSynchronizationCheckBox is not checked");
						showToast(getString(R.string.publish_success));
						// The result code tells the caller how the activity was opened: 5 when the
						// launch intent carried extras and went straight to the camera, 7
						// otherwise. A text-only post, task 9, returns 6, or 5 after the camera route.
						if (intent.getExtras() != null) {
							this.setResult(ZoneActivity.UPLOAD_PHOTO_FINISH);
						} else {
							this.setResult(ZoneActivity.SAY_SAY_WITH_PHOTO_FINISH);
						}
						mPublishProgressBar.setVisibility(View.GONE);
						this.finish();
					}
				} else {
					showToast(getString(R.string.publish_success));
					if (intent.getExtras() != null) {
						this.setResult(ZoneActivity.UPLOAD_PHOTO_FINISH);
					} else {
						this.setResult(ZoneActivity.SAY_SAY_WITH_PHOTO_FINISH);
					}
					mPublishProgressBar.setVisibility(View.GONE);
					this.finish();
				}
				LogUtil.log(TAG, jsonObject.toString());
			} else {
				showToast(getString(R.string.publish_failure));
				LogUtil.log(TAG, "response is null");
				mTitlebarRightButton.setEnabled(true);
				mPublishProgressBar.setVisibility(View.GONE);
			}

			break;
		}
		case TaskID.TASK_SINA_STATUSES_UPDATE: {
			sinaStatusesUpdateTask = (SinaStatusesUpdateTask) baseTask;

			// The Sina post counts as successful only if it returns a status whose id is positive.
			if (sinaStatusesUpdateTask.getStatus() != null
					&& sinaStatusesUpdateTask.getStatus().getId() > 0) {
				showToast(getString(R.string.publish_success));

				LogUtil.log(TAG, "update sina status");
				if (intent.getExtras() != null) {
					this.setResult(ZoneActivity.UPLOAD_PHOTO_FINISH);
				} else {
					this.setResult(ZoneActivity.SAY_SAY_WITH_PHOTO_FINISH);
				}
				mPublishProgressBar.setVisibility(View.GONE);
				this.finish();
			} else {
				showToast(getString(R.string.publish_failure));
				// On failure the activity stays open; the post sent before this Sina task has
				// already succeeded.
				mPublishProgressBar.setVisibility(View.GONE);
			}

			break;
		}
		case TaskID.TASK_SINA_STATUSES_UPLOAD: {
			sinaStatusesUploadTask = (SinaStatusesUploadTask) baseTask;
			if (sinaStatusesUploadTask.getStatus() != null
					&& sinaStatusesUploadTask.getStatus().getId() > 0) {
				showToast(getString(R.string.publish_success));
				// Same result code rule as the other photo-post success paths.
				this.setResult(intent.getExtras() != null ? ZoneActivity.UPLOAD_PHOTO_FINISH : ZoneActivity.SAY_SAY_WITH_PHOTO_FINISH);
				mPublishProgressBar.setVisibility(View.GONE);
				this.finish();
			} else {
			    mPublishProgressBar.setVisibility(View.GONE);
				showToast(getString(R.string.publish_failure));
			}
			break;
		}
		default:
			break;
		}
	}

}
