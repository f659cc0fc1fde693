/*
 * Shows the user's gold-coin balance and offers two ways to earn more: installing apps from the
 * Youmi offer wall and posting a promotional picture to Sina Weibo. Each server call is a BaseTask
 * started with runBaseTask and answered in onTaskFinished, which switches on the task id. Sharing
 * is a chain: the verify task decides whether sharing is allowed and supplies the text, the share
 * dialog uploads a picture file with that text, and a successful upload triggers the share task
 * that returns the new balance. Offer-wall points arrive in onEarnedPoints and are reported one
 * order at a time.
 */
package com.ralrorix.module.goldcoin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.task.SinaStatusesUploadTask;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import net.youmi.android.appoffers.CheckStatusNotifier;
import net.youmi.android.appoffers.EarnedPointsNotifier;
import net.youmi.android.appoffers.EarnedPointsOrder;
import net.youmi.android.appoffers.YoumiOffersManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldCoinActivity extends CommonBaseActivity implements View.OnClickListener, EarnedPointsNotifier, CheckStatusNotifier {

	private static final String TAG = GoldCoinActivity.class.getSimpleName();
	
	/**
	 * Each dialog id picks a branch of onCreateDialog, and any other id goes to the base class.
	 */
	private static final int DIALOG_SHARE_SINA_WEIBO = 0;
	
	private static final int DIALOG_PROMPT = 1;
	
	private static final int DIALOG_UPDATE_SINA_LOADING = 1000;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gold_coin_layout);
		
		init();
	}

	/**
	 * Youmi is initialised before checkStatus and before any button can open the offer wall. Views
	 * are looked up before listeners are set, and the two tasks start last because their handlers
	 * write to those views.
	 */
	private void init() {
		initTitlebar(getString(R.string.gold_coin));
		
		//初始化有米积分墙
		YoumiOffersManager.init(this, AppConfig.YOUMI_APP_ID, AppConfig.YOUMI_APP_SECRET);
		//检查App及当前设备状态
		YoumiOffersManager.checkStatus(this, this);
		
		findViews();
		setListeners();
		
		doCountsPointsTask();
		doAppAdStatusTask();
	}

	private void setListeners() {
		mDownloadAppEarnGoldCoinButton.setOnClickListener(this);
		mShareSinaWeiboEarnGoldCoinButton.setOnClickListener(this);
	}

	private void findViews() {
		mCurrentGoldCoinCountsTextView = (TextView) findViewById(R.id.gold_coin_layout_your_current_gold_coin_counts_textview);
		
		mDownloadAppEarnGoldCoinButton = (Button) findViewById(R.id.gold_coin_layout_download_app_earn_gold_coin_button);
		mShareSinaWeiboEarnGoldCoinButton = (Button) findViewById(R.id.gold_coin_layout_share_sina_weibo_earn_gold_coin_button);
	}

	@Override
	public void onClick(View v) {
		// Every click, matched by the switch or not, is also forwarded to the base class handler.
		switch(v.getId()) {
		case R.id.gold_coin_layout_download_app_earn_gold_coin_button:
			// This activity is passed as the EarnedPointsNotifier, so installs made from the offer
			// wall come back through onEarnedPoints.
			YoumiOffersManager.showOffers(GoldCoinActivity.this, 0, this);
			break;
		case R.id.gold_coin_layout_share_sina_weibo_earn_gold_coin_button:
			// Sharing starts with a server check, not the dialog; the dialog appears only if
			// onTaskFinished finds can_share true.
			doWeiboVerifyShareTask();
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Uploads the picture written by storePhoto together with the share message. It needs
	 * mPhotoFilePath set first, which the verify-share handler arranges by calling storePhoto
	 * before showing the dialog.
	 */
	private void updateSinaPhotoSaysay() {
		SinaStatusesUploadTask task = new SinaStatusesUploadTask();
		task.setFilePath(mPhotoFilePath);
		LogUtil.log(TAG, mPhotoFilePath);
		task.setStatusText(mShareSinaWeiboMessage+ "");
		
		runBaseTask(task, this);
	}
	
	/**
	 * Copies the bundled icon_weibo_spread image into the file given by ToolUtil.preparePath so
	 * the upload task can read it by path. The path is recorded before the copy, so the upload
	 * points at that file even if copying fails; any exception is only printed.
	 */
	private void storePhoto() {
		FileOutputStream fos;
		boolean result = false;

		File out = ToolUtil.preparePath();
		mPhotoFilePath = out.getAbsolutePath();
		try {
			InputStream is = this.getResources().openRawResource(R.drawable.icon_weibo_spread);
			byte[] by = readInputStream(is);
			// Integer kilobytes: a 2500-byte image logs 2.
			LogUtil.log(TAG, "byte:" + by.length/1024);
			fos = new FileOutputStream(out);
			fos.write(by);
			fos.flush();
			fos.close();
			is.close();
			LogUtil.log(TAG, "" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Drains the stream in 1024-byte chunks into memory and closes both streams. A 2500-byte
     * resource is read as 1024, 1024 and 452 bytes, and the loop stops when read returns -1.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception{  	
	    ByteArrayOutputStream  outSteam   = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len = -1;
	    while( ( len = inStream.read(buffer) ) != -1 ){
	        outSteam.write(buffer, 0, len);
	    }
	    byte[] data = outSteam.toByteArray();
	    outSteam.close();
	    inStream.close();
	    return data;
    }
    
	private void doCountsPointsTask() {
		CountsPointsTask task = new CountsPointsTask();
		runBaseTask(task, this);
	}
	
	private void doWeiboVerifyShareTask() {
		WeiboVerifyShareTask task = new WeiboVerifyShareTask();
		task.setOsType("1");
		runBaseTask(task, this);
	}
	
	private void doAppAdStatusTask() {
		AppAdStatusTask task = new AppAdStatusTask();
		runBaseTask(task, this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SHARE_SINA_WEIBO:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Title and message are the fields filled by the verify-share handler just before it
			// calls showDialog.
			builder.setTitle("" + mShareSinaWeiboTitle);
			View autoLinkLayoutView = mLayoutInflater.inflate(R.layout.auto_link_dialog_layout, null);
			TextView contentTextView = (TextView) autoLinkLayoutView.findViewById(R.id.auto_link_dialog_layout_content_textview);
			contentTextView.setText("" + mShareSinaWeiboMessage);

			builder.setView(autoLinkLayoutView);
			builder.setPositiveButton(R.string.share_to_sina_weibo,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Starts the upload and shows the loading dialog at once; the upload
							// or share handler removes it, depending on where the chain ends.
							updateSinaPhotoSaysay();
							showDialog(DIALOG_UPDATE_SINA_LOADING);
						}
					});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PROMPT:
			AlertDialog.Builder promptBuilder = new AlertDialog.Builder(this);
			promptBuilder.setTitle(R.string.prompt);
			promptBuilder.setMessage(R.string.in_24h);
			promptBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			dialog = promptBuilder.create();
			break;
		case DIALOG_UPDATE_SINA_LOADING:
			// Indeterminate and cancelable; cancelling only hides it, and the running upload or
			// share task carries on.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("约需6-10秒钟，请稍候");
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			progressDialog.setCancelable(true);
			
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	/**
	 * Only type "7" carries a points value; for any other type the points field stays unset and
	 * the task leaves it out. type must be non-null because equalsIgnoreCase is called on it.
	 */
	private void doUpdateUserPointsTask(String type, String point) {
		UpdateUserPointsTask task = new UpdateUserPointsTask();
		task.setType(type);
		if(type.equalsIgnoreCase("7")) {
			task.setPoints(point);
		}
		runBaseTask(task, this);
	}
	
	private void doWeiboShareTask() {
		WeiboShareTask task = new WeiboShareTask();
		runBaseTask(task, this);
	}
	
	@Override
	public void onTaskFinished(Object taskObject) {
		BaseTask task = (BaseTask) taskObject;
		JSONObject json = task.getResponseJsonObject();
		switch (task.getTaskId()) {
		case TaskID.TASK_SINA_STATUSES_UPLOAD:
			SinaStatusesUploadTask updateSinaStatusesTask = (SinaStatusesUploadTask) task;
			// A returned status with a positive id counts as a posted message. Only then is the
			// server told about the share, and the loading dialog stays up until that reply
			// arrives.
			if (updateSinaStatusesTask.getStatus() != null && updateSinaStatusesTask.getStatus().getId() > 0) {
				doWeiboShareTask();
				LogUtil.log(TAG, "update sina status");
			} else {
				showToast(getString(R.string.share_to_sina_weibo) + getString(R.string.failure));
				removeDialog(DIALOG_UPDATE_SINA_LOADING);
			}
			break;
		case TaskID.TASK_COUNTS_POINTS:
			// A missing points key throws JSONException, which is only printed, while an empty
			// value shows a toast. For points "120" the label reads "x 120".
			if(json != null) {
				try {
					String currentGoldCoin = json.getString("points");
					if(TextUtils.isEmpty(currentGoldCoin)) {
						showToast(getString(R.string.loading_failure));
						LogUtil.log(TAG, getString(R.string.loading_failure));
					} else {
						mCurrentGoldCoinCountsTextView.setText("x " + currentGoldCoin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.loading_failure));
				LogUtil.log(TAG, getString(R.string.loading_failure));
			}
			break;
		// The reply to a points report is handled like the balance query: the label is replaced
		// with the new total.
		case TaskID.TASK_UPDATE_USER_POINTS:
			if(json != null) {
				try {
					String currentGoldCoin = json.getString("points");
					if(TextUtils.isEmpty(currentGoldCoin)) {
						showToast(getString(R.string.loading_failure));
						LogUtil.log(TAG, getString(R.string.loading_failure));
					} else {
						mCurrentGoldCoinCountsTextView.setText("x " + currentGoldCoin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.loading_failure));
				LogUtil.log(TAG, getString(R.string.loading_failure));
			}
			break;
		case TaskID.TASK_APP_AD_STATUS:
			if(json != null) {
				try {
					// The download button is only ever made visible here. False leaves it as it
					// was, and a missing or non-boolean ad_opened shows the loading-failure toast.
					boolean adIsOpened = json.getBoolean("ad_opened");
					LogUtil.log(TAG, "" + adIsOpened);
					if (adIsOpened) {
						mDownloadAppEarnGoldCoinButton.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					showToast(getString(R.string.loading_failure));
					LogUtil.log(TAG, getString(R.string.loading_failure));
				}
			} else {
				showToast(getString(R.string.loading_failure));
				LogUtil.log(TAG, getString(R.string.loading_failure));
			}
			break;
		case TaskID.TASK_WEIBO_VERIFY_SHARE:
			if(json != null) {
				try {
					// A missing, null or false can_share shows the prompt dialog and returns
					// before anything is built.
					if (json.isNull("can_share") || !json.getBoolean("can_share")) {
						showDialog(DIALOG_PROMPT);
						return;
					}
					String appDownloadUrl = json.getString("download_url");
					String point = json.getString("add_points");
					
					// For add_points "5" the title is the share_sina_weibo_for_gold_coin text,
					// then 5, then the gold_coin text.
					mShareSinaWeiboTitle = getString(R.string.share_sina_weibo_for_gold_coin)
							+ point + getString(R.string.gold_coin);
					
					mShareSinaWeiboMessage = getString(R.string.share_sina_weibo_for_gold_coin_content1)
							+ getString(R.string.app_name) + getString(R.string.share_sina_weibo_for_gold_coin_content2) 
							+ getString(R.string.download_app_url) + appDownloadUrl;
					
					boolean adIsOpened = json.getBoolean("can_share");
					LogUtil.log(TAG, "" + adIsOpened);
					
					// The picture file is written before the dialog opens, so it exists by the
					// time the user confirms.
					storePhoto();
					showDialog(DIALOG_SHARE_SINA_WEIBO);
				} catch (JSONException e) {
					// A missing download_url or add_points also ends in the prompt dialog.
					showDialog(DIALOG_PROMPT);
				}
			} else {
				showDialog(DIALOG_PROMPT);
			}
			break;
		case TaskID.TASK_WEIBO_SHARE:
			if(json != null) {
				try {
					// Success means a non-null points field, and every other outcome shows the
					// failure toast. All four paths remove the loading dialog.
					if (!json.isNull("points")) {
						String currentGoldCoin = json.getString("points");
						mCurrentGoldCoinCountsTextView.setText("x " + currentGoldCoin);
						removeDialog(DIALOG_UPDATE_SINA_LOADING);
						showToast(getString(R.string.success) + getString(R.string.share_to_sina_weibo));
					} else{
						showToast(getString(R.string.share_to_sina_weibo) + getString(R.string.failure));
						removeDialog(DIALOG_UPDATE_SINA_LOADING);
					}
				} catch (JSONException e) {
					showToast(getString(R.string.share_to_sina_weibo) + getString(R.string.failure));
					removeDialog(DIALOG_UPDATE_SINA_LOADING);
				}
			} else {
				showToast(getString(R.string.share_to_sina_weibo) + getString(R.string.failure));
				removeDialog(DIALOG_UPDATE_SINA_LOADING);
			}
			break;
		}
	}
	
	/**
	 * Title and message built from the verify-share reply; the share dialog and the upload read
	 * them.
	 */
	private String mShareSinaWeiboTitle;
	
	private String mShareSinaWeiboMessage;
	
	/**
	 * Absolute path of the picture copy; storePhoto sets it and updateSinaPhotoSaysay reads it.
	 */
	private String mPhotoFilePath;
	
	private TextView mCurrentGoldCoinCountsTextView;
	
	private Button mDownloadAppEarnGoldCoinButton;
	
	private Button mShareSinaWeiboEarnGoldCoinButton;

	@Override
	public void onEarnedPoints(Context context, List pointsList) {
		try {
			if (pointsList != null) {
				for (int i = 0; i < pointsList.size(); i++) {
					EarnedPointsOrder earnPoint = (EarnedPointsOrder) pointsList
							.get(i);
					int point = earnPoint.getPoints();
					LogUtil.log(TAG, "earn point:" + point);
					if (point > 0) {
						doUpdateUserPointsTask("7", ""
								+ point);
					}
				}
			} else {
				LogUtil.log(TAG, "onPullPoints:pointsList is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckStatusConnectionFailed(Context arg0) {
		// Only a toast is shown, and the screen stays usable.
		showToast("检查App及当前设备状态失败，请检查网络配置并从新进入");
	}

	@Override
	public void onCheckStatusResponse(Context arg0, boolean isAppInvalid,
			boolean isInTestMode, boolean isDeviceInvalid) {
		// The check passes only when all three flags are false, and a failed check is only logged,
		// never shown to the user.
		boolean checkResult = !isAppInvalid & !isInTestMode & !isDeviceInvalid;
		if (!checkResult) {
			String msg = new StringBuilder()
					.append("检查App及当前设备状态结果")
					.append("  =>>App状态:").append(isAppInvalid ? "[异常]" : "[正常]")
					.append("  =>>是否为测试模式:")
					.append(isInTestMode ? "[测试模式]" : "[正常模式]")
					.append("  =>>设备状态:").append(isDeviceInvalid ? "[异常]" : "[正常]")
					.toString();
			LogUtil.log(TAG, msg);
		}
	}

}
