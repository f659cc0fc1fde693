/*
 * Runs the sign-in screen in one of two modes, chosen by the "login_way" intent extra: an account
 * and password typed by the user, or Sina Weibo credentials. The login button reads both fields,
 * shows a wait dialog and starts a BaseTask through runBaseTask. Each task reports back to
 * onTaskFinished, which switches on the task id and often starts the next task. The Sina mode is
 * therefore a chain: Weibo token, verify credentials, OAuth2 sign-in, token request with grant
 * "sina_weibo", then for new users a profile update and a status upload before MainActivity opens.
 * Fields such as mSinaUid, mAccountId and the mUser* profile values carry data from one step of
 * the chain to the next.
 */
package com.ralrorix.module.core.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.location.AddressTask;
import com.ralrorix.framework.location.GpsTask;
import com.ralrorix.framework.location.GpsTaskCallBack;
import com.ralrorix.framework.location.IAddressTask;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.NetworkUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.User;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SinaWeiboSignInResponse;
import com.ralrorix.module.core.task.Oauth2SinaWeiboSignInTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.module.core.task.RequestSinaWeiboAccessTokenV1Task;
import com.ralrorix.module.core.task.SinaAccountVerifyCredentialsTask;
import com.ralrorix.module.core.task.UsersUpdateLocationTask;
import com.ralrorix.module.officialweibo.GetSinaUserInfoTask;
import com.ralrorix.module.zone.task.ProfileUpdateTask;
import com.ralrorix.module.zone.task.StatusesUploadTask;
import com.ralrorix.quechao.R;

import org.json.JSONObject;

/**
 *当用户登陆时,将用户id及密码,微博用户名，信息 等信息保存
 * **/
public class LoginActivity extends CommonBaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText mUserNameInputEditText;
	private EditText mPasswordInputEditText;
	private Button mLoginButton;

	/**
	 * Holds the typed account. In the Sina chain, checkingFansBookAccountBySinaWeibo replaces it
	 * with mUserId, so the preferences later store the server user id instead.
	 */
	private String mAccount;// userID(email or username)
	private String mPassWord;
	/**
	 * mAccountId, mSinaWeiboAccount and mUserId come from the OAuth2 sign-in response. mSinaUid
	 * comes from the verified Weibo user.
	 */
	private String mAccountId;
	private String mSinaWeiboAccount;
	private String mSinaUid;
	private String mUserId;

	/**
	 * Read from the "by_which_activity" extra, default 6. The value 5 makes the showMainActivity
	 * methods finish without starting MainActivity.
	 */
	private int fromActivity;
	/**
	 * Set only from the sign-in response. When true, a token success goes to the profile update
	 * instead of storing preferences and leaving.
	 */
	private boolean isNewUser;
	/**
	 * Set true only by checkingFansBookAccountBySinaWeibo. It tells the shared
	 * TASK_REQUEST_ACCESS_TOKEN handler which mode produced the token.
	 */
	private boolean isSinaWeiboLogin;

	
	/**
	 * Filled from the verified Weibo user and sent by doProfileUpdateTask. doStatusesUploadTask
	 * also uses mUserSinaPhoto as its file path.
	 */
	private String mUserName;// 微博用户名
	private String mUserGender;// 微博用户的性别
	private String mUserSinaPhoto;// 微博用户头像
	private String mUserIntroduction;// 个人简介
	
	// 登陆模式【分别以FansBook(注册),新浪（第三方OAuth) 两种方式登陆 】
	private int mLoginWay;
	/**
	 * These values go into the "login_way" extra both when this screen is opened and when it
	 * forwards to MainActivity.
	 */
	private static final int BY_FANSBOOK_LOGIN = 0X00;
	private static final int BY_SINAWEIBO_LOGIN = 0X02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		init();
	}

	private void init() {
		Intent intent = getIntent();// 获取传过来的intent
		int login_way = intent.getIntExtra("login_way", BY_FANSBOOK_LOGIN);
		fromActivity = intent.getIntExtra("by_which_activity", 6);
		// A login_way matching neither constant sets up no title, views or listener.
		switch (login_way) {
		case BY_FANSBOOK_LOGIN:
			mLoginWay = BY_FANSBOOK_LOGIN;
			initTitlebar(getString(R.string.fansbook_login_title));
			initFansBookViews();
			break;
		case BY_SINAWEIBO_LOGIN:
			mLoginWay = BY_SINAWEIBO_LOGIN;
			initTitlebar(getString(R.string.sina_weibo_login_title));
			initSinaWeiboViews();
			break;
		}
	}

	/**
	 * Prefills from the stored Weibo credentials, but only checks the account. With a stored
	 * account and an empty password, the password field is set to empty text.
	 */
	private void initSinaWeiboViews() {
		findViews();
		setListeners();
		mAccount = getSinaWeiboAccount();
		mPassWord = getSinaWeiboPassword();
		if (TextUtils.isEmpty(mAccount)) {
			mUserNameInputEditText.setHint(getString(R.string.sina_weibo_hint_please_input_username));
			mPasswordInputEditText.setHint(getString(R.string.sina_weibo_hint_please_input_password));
		} else {
			mUserNameInputEditText.setText(mAccount);
			mPasswordInputEditText.setText(mPassWord);
		}
	}

	/**
	 * Both the stored user id and the password must be non-empty to prefill. If either is missing,
	 * only the hints are shown.
	 */
	private void initFansBookViews() {
		findViews();
		setListeners();
		mAccount =  getStoredUserId();
		mPassWord = getPassword();
		if (TextUtils.isEmpty(mPassWord) || TextUtils.isEmpty(mAccount)) {
			mUserNameInputEditText.setHint(getString(R.string.fansbook_hint_please_input_username));
			mPasswordInputEditText.setHint(getString(R.string.fansbook_hint_please_input_password));
		} else {
			mUserNameInputEditText.setText(mAccount);
			mPasswordInputEditText.setText(mPassWord);
		}
	}

	private void setListeners() {
		// The activity itself is the listener, so clicks reach onClick below.
		mLoginButton.setOnClickListener(this);
	}

	private void findViews() {
		mUserNameInputEditText = (EditText) findViewById(R.id.login_layout_username_input_edittext);
		mPasswordInputEditText = (EditText) findViewById(R.id.login_layout_password_input_edittext);
		mLoginButton = (Button) findViewById(R.id.login_layout_sign_in_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_layout_sign_in_button:
			OAuthConstant.getInstance().getAccessToken();
			// Clearing the shared token before each attempt means the null check in the
			// TASK_REQUEST_SINA_WEIBO_ACCESS_TOKEN case only sees a token fetched by this attempt.
			OAuthConstant.getInstance().setAccessTokenNull();
			hideSoftKeyboard();
			mAccount = mUserNameInputEditText.getText().toString();
			mPassWord = mPasswordInputEditText.getText().toString();
			// The dialog stays up through the task chain. It is removed by the failure branches or
			// when the access token response arrives.
			showDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
			doChecking(mAccount, mPassWord);
			break;
		default:
			finish();
			break;
		}
		// The superclass handler runs for the login button and for every other view.
		super.onClick(v);
	}

	private void doChecking(String account, String password) {
		switch (mLoginWay) {
		case BY_FANSBOOK_LOGIN:
			checkingFansBookAccount(account, password);
			break;
		case BY_SINAWEIBO_LOGIN:
			checkingSinaWeiboAccount(account, password);
			break;
		}
	}

	// 第三方登陆
	private void checkingSinaWeiboAccount(String account, String password) {
		// The result is handled in the TASK_REQUEST_SINA_WEIBO_ACCESS_TOKEN case, which reads the
		// token from the OAuthConstant singleton rather than from the response JSON.
		RequestSinaWeiboAccessTokenV1Task mRequestSinaWeiboAccessTokenV1Task = new RequestSinaWeiboAccessTokenV1Task();
		mRequestSinaWeiboAccessTokenV1Task.setUserId(account);
		mRequestSinaWeiboAccessTokenV1Task.setUserPassword(password);
		runBaseTask(mRequestSinaWeiboAccessTokenV1Task, this);
	}

	private void sinaWeiboSignIn() {
		// mSinaUid must already be set by the verify-credentials case, which is the only caller of
		// this method.
		Oauth2SinaWeiboSignInTask mSignInTask = new Oauth2SinaWeiboSignInTask();
		mSignInTask.setSinaWeiboAccount(mAccount);
		mSignInTask.setSinaUid(mSinaUid);
		runBaseTask(mSignInTask, this);
	}

	// FansBook登陆
	private void checkingFansBookAccount(String account, String password) {
		RequestAccessTokenTask mRequestAccessTokenTask = new RequestAccessTokenTask();
		mRequestAccessTokenTask.setAccountId(account);
		// Grant type "password" sends the typed account and password. The result arrives in the
		// TASK_REQUEST_ACCESS_TOKEN case.
		mRequestAccessTokenTask.setGrantType("password");
		mRequestAccessTokenTask.setUserPassword(password);

		runBaseTask(mRequestAccessTokenTask, this);
	}

	private void checkingFansBookAccountBySinaWeibo() {
		mAccount = mUserId;
		// The flag must be set before the task runs so the token handler takes the Sina branch.
		// This request carries no password, only mAccountId and mSinaWeiboAccount from the sign-in
		// response.
		isSinaWeiboLogin = true;
		RequestAccessTokenTask mRequestAccessTokenTask = new RequestAccessTokenTask();
		mRequestAccessTokenTask.setAccountId(mAccountId);
		mRequestAccessTokenTask.setSinaWeiboAccount(mSinaWeiboAccount);
		mRequestAccessTokenTask.setGrantType("sina_weibo");

		runBaseTask(mRequestAccessTokenTask, this);
	}

	private void doLocation() {
		// GPS is tried first with the 3000L timeout argument. On timeout, a Wi-Fi connection
		// selects the Wi-Fi lookup; otherwise the APN lookup runs.
		GpsTask gpstask = new GpsTask(this, new GpsTaskCallBack() {
			@Override
			public void gpsConnectedTimeOut() {
				if (NetworkUtil.isWifiConnectivity(LoginActivity.this)) {
					doWifi();
				} else {
					doApn();
				}
			}

			@Override
			public void gpsConnected(GpsTask.GpsData gpsdata) {
				doGps(gpsdata);
			}
		}, 3000L);
		gpstask.execute();
	}

	private void doApn() {
		// Looks up an address off the UI thread. An exception is printed and leaves the result
		// null, and a null result only shows a toast. Otherwise latitude and longitude are sent as
		// strings.
		new AsyncTask<Void, Void, IAddressTask.MLocation>() {
			@Override
			protected IAddressTask.MLocation doInBackground(Void... params) {
				IAddressTask.MLocation location = null;
				try {
					AddressTask addressTask = new AddressTask(LoginActivity.this, IAddressTask.DO_APN);
					location = addressTask.doApnPost();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return location;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(IAddressTask.MLocation result) {
				if (result != null) {
					doUsersUpdateLocationTask(String.valueOf(result.Latitude), String.valueOf(result.Longitude));
				} else {
					showToast(getString(R.string.loading_failure));
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void doGps(final GpsTask.GpsData gpsdata) {
		// Same pattern as doApn, but passes the GPS fix's coordinates to the lookup.
		new AsyncTask<Void, Void, IAddressTask.MLocation>() {
			@Override
			protected IAddressTask.MLocation doInBackground(Void... params) {
				IAddressTask.MLocation location = null;
				try {
					AddressTask addressTask = new AddressTask(LoginActivity.this, IAddressTask.DO_GPS);
					location = addressTask.doGpsPost(gpsdata.getLatitude(), gpsdata.getLongitude());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return location;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(IAddressTask.MLocation result) {
				if (result != null) {
					doUsersUpdateLocationTask(String.valueOf(result.Latitude), String.valueOf(result.Longitude));
				} else {
					showToast(getString(R.string.loading_failure));
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void doWifi() {
		// Same pattern as doApn, using the Wi-Fi lookup.
		new AsyncTask<Void, Void, IAddressTask.MLocation>() {
			@Override
			protected IAddressTask.MLocation doInBackground(Void... params) {
				IAddressTask.MLocation location = null;
				try {
					AddressTask addressTask = new AddressTask(LoginActivity.this, IAddressTask.DO_WIFI);
					location = addressTask.doWifiPost();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return location;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(IAddressTask.MLocation result) {
				if (result != null) {
					doUsersUpdateLocationTask(String.valueOf(result.Latitude), String.valueOf(result.Longitude));
				} else {
					showToast(getString(R.string.loading_failure));
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void doUsersUpdateLocationTask(String lat, String lng) {
		UsersUpdateLocationTask usersUpdateLocationTask = new UsersUpdateLocationTask();
		usersUpdateLocationTask.setLat(lat);
		usersUpdateLocationTask.setLng(lng);
		// The reply is only logged, in the TASK_USERS_UPDATE_LOCATION case.
		runBaseTask(usersUpdateLocationTask, this);
	}

	private void doProfileUpdateTask() {
		ProfileUpdateTask updateAccountTask = new ProfileUpdateTask();
		// Only non-empty profile values are set on the task. The reply is handled in the
		// TASK_PROFILE_UPDATE case.
		if (!ToolUtil.isEmpty(mUserName))
			updateAccountTask.setName(mUserName);
		if (!ToolUtil.isEmpty(mUserGender))
			updateAccountTask.setGender(mUserGender);
		if (!ToolUtil.isEmpty(mUserIntroduction))
			updateAccountTask.setIntroduction(mUserIntroduction);
		if (!ToolUtil.isEmpty(mUserSinaPhoto))
			updateAccountTask.setIntroduction(mUserIntroduction);

		runBaseTask(updateAccountTask, this);
	}

	private void doSinaAccountVerifyCredentialsTask() {
		SinaAccountVerifyCredentialsTask sinaAccountVerifyCredentialsTask = new SinaAccountVerifyCredentialsTask();
		// The handler casts the finished task back to this type to read the Weibo user it fetched.
		sinaAccountVerifyCredentialsTask.setSinaContext(LoginActivity.this);
		runBaseTask(sinaAccountVerifyCredentialsTask, this);
	}

	private void doStatusesUploadTask() {
		StatusesUploadTask statusesUploadTask = new StatusesUploadTask();
		statusesUploadTask.setText(getString(R.string.share_photo));
		statusesUploadTask.setFilePath(mUserSinaPhoto);
		runBaseTask(statusesUploadTask, this);
	}

	private void showMainActivityBySinaWeibo() {
		// When fromActivity is 5, the screen just finishes and returns to its caller. Otherwise
		// MainActivity starts with by_which_activity 4 and the login mode.
		if (fromActivity != 5) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// 新浪微博
			intent.putExtra("login_way", BY_SINAWEIBO_LOGIN);
			intent.putExtra("by_which_activity", 4);
			startActivity(intent);
		}
		finish();
		LogUtil.log(TAG, "新浪微博登录");
	}

	private void showMainActivityByFansBook() {
		if (fromActivity != 5) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// FansBook
			intent.putExtra("login_way", BY_FANSBOOK_LOGIN);
			intent.putExtra("by_which_activity", 4);
			startActivity(intent);
		}
		finish();
		LogUtil.log(TAG, "FansBook登录");
	}

	private void doGetSinaUserInfo() {
		GetSinaUserInfoTask getSinaUserInfoTask = new GetSinaUserInfoTask();
		runBaseTask(getSinaUserInfoTask, this);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		JSONObject response = baseTask.getResponseJsonObject(); // 获取返回的Json对象
		switch (baseTask.getTaskId()) {
		// Shared by direct logins and by the token request at the end of the Sina chain.
		case TaskID.TASK_REQUEST_ACCESS_TOKEN: {
			removeDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
			if (response != null) {

				RequestAccessTokenResponse mRequestAccessTokenResponse = new RequestAccessTokenResponse(response);
				// A response with an empty access token still counts as a failed login.
				if (TextUtils.isEmpty(mRequestAccessTokenResponse.getAccessToken())) {
					showToast(getString(R.string.fansbook_login_failure));
				} else {
					// login succeed
					showToast(getString(R.string.login_suceess));
					// Result code 11 is set on success before any branch below runs, even on the
					// new-user path that has not finished yet.
					setResult(11);
					mAccessToken.setToken(mRequestAccessTokenResponse.getAccessToken());
					LogUtil.log(TAG, "[FansBook]access_token received");

					// New users are checked first. They store nothing yet and continue through the
					// profile update and the status upload.
					if (isNewUser) {
						doProfileUpdateTask();
						LogUtil.log(TAG, "isNewUser:true");
					} else if (isSinaWeiboLogin) {
						LogUtil.log(TAG, "isNewUser:false");// 不是新用户的时候
						mAppPreference.storeAccountId(mAccountId);
						mAppPreference.storeUserId(mAccount);
						// The Weibo uid is stored under a separate key from the account id and the
						// user id.
						AppPreference.getInstance(this).storeSina_UserId(mSinaUid);
						showMainActivityBySinaWeibo();
					} else {
						// the account typed, which the token request sent as account_id
						mAppPreference.storeAccountId(mAccount);
						mAppPreference.storeUserId(mAccount);
						// The password is stored only on the direct path, which lets
						// initFansBookViews prefill both fields next time.
						mAppPreference.storePassword(mPassWord);
						showMainActivityByFansBook();
					}
				}
			} else {
				showToast(getString(R.string.sina_weibo_login_failure));
				LogUtil.log(TAG, "request access token response is null");
			}

			break;
		}
		case TaskID.TASK_OAUTH2_SINA_WEIBO_SIGN_IN:
			if (response != null) {
				SinaWeiboSignInResponse sinaWeiboSignInResponse = new SinaWeiboSignInResponse(response);
				LogUtil.log(TAG, sinaWeiboSignInResponse.toString());
				// The dialog is kept open here because the chain continues with a token request
				// built from these values.
				mAccountId = sinaWeiboSignInResponse.getAccountId();
				mUserId = sinaWeiboSignInResponse.getUserId();
				mSinaWeiboAccount = sinaWeiboSignInResponse.getSinaWeibo();
				isNewUser = sinaWeiboSignInResponse.IsNewUser();
				checkingFansBookAccountBySinaWeibo();
			} else {
				removeDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
				showToast(getString(R.string.sina_weibo_login_failure));
				LogUtil.log(TAG, "oauth2 sina weibo sign in response is null");
			}
			break;
		case TaskID.TASK_REQUEST_SINA_WEIBO_ACCESS_TOKEN:
			// A null singleton token means the Weibo request failed, since onClick cleared the
			// token before starting it.
			if (OAuthConstant.getInstance().getAccessToken() == null) {
				LogUtil.log(TAG, getString(R.string.sina_weibo_login_failure));
				showToast(getString(R.string.sina_weibo_login_failure));
				removeDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
				break;
			}
			// 验证成功
			LogUtil.log(TAG, "[SinaWeibo]access_token received");
			
			// All stored preferences are wiped before the Weibo credentials are saved, so any
			// saved direct-login account and password are lost.
			mAppPreference.clearContents();
			mAppPreference.storeSinaWeiboAccount(mAccount);
			mAppPreference.storeSinaWeiboPassword(mPassWord);
			doSinaAccountVerifyCredentialsTask();
			break;

		case TaskID.TASK_PROFILE_UPDATE:
			if (response == null) {
				showToast(getString(R.string.sina_weibo_login_failure));
				LogUtil.log(TAG, "response is null");
				break;
			}
			// Success is a substring test on the JSON text. Any response whose text contains "ok"
			// passes. Otherwise the chain stops here without a message.
			if (response.toString().contains("ok")) {// 修改成功
				mAppPreference.storeUserId(mAccount);
				doStatusesUploadTask();
				LogUtil.log(TAG, "ok: ");
			}

			break;

		case TaskID.TASK_STATUSES_UPLOAD:
			// The status upload counts as done only if the reply text contains "id". Otherwise the
			// chain stops with just a log entry and the screen stays open.
			if (response == null || !response.toString().contains("id")) {
				LogUtil.log(TAG, "upload response is null");
				break;
			}
			LogUtil.log(TAG, response.toString());
			showMainActivityBySinaWeibo();
			break;

		case TaskID.TASK_SINA_ACCOUNT_VERIFY_CREDENTIALS:

			SinaAccountVerifyCredentialsTask sinaAccountVerifyCredentialsTask = (SinaAccountVerifyCredentialsTask) baseTask;
			User user = sinaAccountVerifyCredentialsTask.getSinaUser();
			// A verified user with an id is needed to continue to the OAuth2 sign-in. Otherwise
			// the attempt ends here with a toast.
			if (user != null && !ToolUtil.isEmpty("" + user.getId())) {
				mSinaUid = "" + user.getId();
				mUserName = user.getScreenName();
				mUserGender = user.getGender();
				mUserIntroduction = user.getDescription();
				// Only the first "/50/" in the image URL is replaced, so for example "a/50/b/50"
				// becomes "a/180/b/50".
				mUserSinaPhoto = user.getProfileImageURL().toString().replaceFirst("/50/", "/180/");
				sinaWeiboSignIn();
			} else {
				showToast(getString(R.string.sina_weibo_login_failure));
				removeDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
			}
			break;
		case TaskID.TASK_USERS_UPDATE_LOCATION:
			// Location replies are only logged, whatever their content.
			if (response == null) {
				LogUtil.log(TAG, "update location response is null");
				break;
			}
			if (response.toString().contains("ok")) {// 修改成功
				LogUtil.log(TAG, "update location success");
			} else {
				LogUtil.log(TAG, "update location response is error");
			}
			break;

		case TaskID.TASK_SINA_GET_USERINFO:
			// The response text is stored as the Weibo uid. The finally block still runs the same
			// branching if reading or storing fails.
			try {
				String userId = baseTask.getResponseString();
				AppPreference.getInstance(LoginActivity.this).storeSina_UserId(userId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isNewUser) {
					doProfileUpdateTask();
					LogUtil.log(TAG, "isNewUser:true");
				} else {
					LogUtil.log(TAG, "isNewUser:false");// 不是新用户的时候
					if (isSinaWeiboLogin) {
						mAppPreference.storeAccountId(mAccountId);
						mAppPreference.storeUserId(mAccount);
						// The flag is reset so that a later token response is not taken for the
						// Sina path.
						isSinaWeiboLogin = false;
						showMainActivityBySinaWeibo();
					} else {
						// Unlike the direct branch of the token case, this one clears all
						// preferences first and stores mAccountId rather than the typed account.
						mAppPreference.clearContents();
						mAppPreference.storeAccountId(mAccountId);
						mAppPreference.storeUserId(mAccount);
						mAppPreference.storePassword(mPassWord);
						showMainActivityByFansBook();
					}
				}
			}
			break;

		default:
			break;
		}
	}

}
