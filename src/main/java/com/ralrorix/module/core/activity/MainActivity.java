/*
 * Shows the app's home screen: a banner pager over a two-page grid of module shortcuts. Each page
 * can be reached by a horizontal fling, and there are buttons for notifications and posting. On
 * creation it stops the chat service and starts a five-minute polling loop for incoming messages.
 * It then runs the login chain selected by the launching intent's extras and builds both menus.
 * Every network step is a BaseTask run through runBaseTask, and each result comes back to
 * onTaskFinished, which branches on the task id and starts the next step. The shared adapter state
 * (mFlagSelectedArraylist, mNewMessage_count) decides which grid list is served and whether the
 * chat badge shows.
 */
package com.ralrorix.module.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrorix.framework.core.BaseActivity;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.database.MessageManager;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.location.AddressTask;
import com.ralrorix.framework.location.GpsTask;
import com.ralrorix.framework.location.GpsTaskCallBack;
import com.ralrorix.framework.location.IAddressTask;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.NetworkUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.view.PagedAdapter;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.module.about.AboutActivity;
import com.ralrorix.module.buzz.TabBuzzActivity;
import com.ralrorix.module.chatting.MainChattingActivity;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.chatting.MessageResponse;
import com.ralrorix.module.chatting.MessagesSendTextTask;
import com.ralrorix.module.chatting.MessagesUnreadTask;
import com.ralrorix.module.chatting.ReceiveMessageTask;
import com.ralrorix.module.core.model.RequestAccessTokenResponse;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.module.core.task.RequestAccessTokenTask;
import com.ralrorix.module.core.task.RequestAppResourceTask;
import com.ralrorix.module.core.task.RequestSinaWeiboAccessTokenV1Task;
import com.ralrorix.module.core.task.RequestVersionTask;
import com.ralrorix.module.core.task.SignOutTask;
import com.ralrorix.module.core.task.UsersUpdateLocationTask;
import com.ralrorix.module.fans.TabFansActivity;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.news.VideoActivity;
import com.ralrorix.module.notification.NotificationActivity;
import com.ralrorix.module.notification.NotificationInfo;
import com.ralrorix.module.notification.NotificationsUnreadResponse;
import com.ralrorix.module.notification.NotificationsUnreadTask;
import com.ralrorix.module.officalalbum.OfficalAlbumActivity;
import com.ralrorix.module.officialweibo.AppResourceInfo;
import com.ralrorix.module.officialweibo.AppResourceResponse;
import com.ralrorix.module.officialweibo.SinaWeiboActivity;
import com.ralrorix.module.rank.RankCatagoryActivity;
import com.ralrorix.module.settings.SettingsActivity;
import com.ralrorix.module.zone.activity.PublishStatusActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The activity is its own listener for everything on screen. Touches on both grids go to a
 * GestureDetector whose onFling flips pages. Grid item taps go to onItemClick, button taps go to
 * onClick, and the result of every task started with runBaseTask(task, this) arrives in
 * onTaskFinished.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    
    /**
     * Id of the only dialog built here in onCreateDialog. The Bundle passed with it must carry
     * "change_logs" and "download_url"; any other id is left to the superclass.
     */
    public static final int DIALOG_NEW_VERSION = 1004;

    /**
     * Item ids stored in each GridViewItem and switched on in handleGridViewItemClicked;
     * GridViewAdapter.getView puts the unread badge on the MAIN_MENU_CHATTING item.
     */
    public static final int MAIN_MENU_FANS = 0;
    public static final int MAIN_MENU_BUZZ = 1;
    public static final int MAIN_MENU_CHATTING = 2;
    public static final int MAIN_MENU_ZONE = 3;
    public static final int MAIN_MENU_NEWS = 4;
    public static final int MAIN_MENU_PHOTOS = 5;
    public static final int MAIN_MENU_RANK_LIST = 6;
    public static final int MAIN_MENU_GOLD_COIN = 7;
    public static final int MAIN_MENU_ABOUT = 8;
    public static final int MAIN_MENU_SETTINGS = 9;
    public static final int MAIN_MENU_OFFICALALBUM = 10;
    public static final int MAIN_MENU_OFFICALA_WEIBO = 11;


    /**
     * Banner pager at the top of the screen; its pages come from mPagedViewArrayList through
     * PageViewAdapter.
     */
    private PagedView mPagedView;
    private GridView mFirstPageGridView;
    private GridView mSecondPageGridView;
    /**
     * The three lists are typed as Object, so both adapters check each element with instanceof and
     * silently skip anything that is not their item type.
     */
    private ArrayList<Object> mPagedViewArrayList;
    private ArrayList<Object> mFirstPageGridViewArrayList;
    private ArrayList<Object> mSecondPageGridViewArrayList;
    private LayoutInflater mInflater;
    /**
     * Serves mPagedViewArrayList; after that field is replaced with a new list it must be
     * notified, as initPageViewListFormUrl does.
     */
    private PageViewAdapter mPagedViewAdapter;
    /**
     * One adapter instance is shared by both grids. Which list it returns depends on
     * mFlagSelectedArraylist, so it has to be notified whenever that flag changes.
     */
    private GridViewAdapter mGridViewAdapter;
    private TextView mPageIndicator;
    private Button mNotifyButton;
    private Button mWriteButton;
    private Button mUploadButton;
    /**
     * Holds the two grid pages; showNext and showPrevious in onFling are the only page changes,
     * and they stay in step with mFlagSelectedArraylist.
     */
    private ViewFlipper mViewFlipper;

    private GestureDetector mGestureDetector;

    /**
     * True while the first grid page is shown. It is read by GridViewAdapter.getCount and getItem
     * and flipped only in onFling. Because both grids share one adapter, both render whichever
     * list this selects.
     */
    private boolean mFlagSelectedArraylist = true;

    /**
     * Size of the last non-empty batch of unread messages; getView shows it on the chat item when
     * non-zero. It is cleared when any started activity returns result code 13.
     */
    private int mNewMessage_count;
    
    /**
     * Account id read from preferences once in init and sent later by
     * requestAccessTokenBySinaWeibo.
     */
    private String mAccountId;
    
    /**
     * A Handler made with no arguments is bound to the looper of the thread constructing the
     * activity, so messagePoller runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Self-rescheduling poller: each run starts the ReceiveMessageTask singleton and posts itself
     * again. init posts it once with no delay, so the first run happens right after creation.
     */
    private Runnable messagePoller = new Runnable() {
        public void run() {
            setupMessageReceiver();
            // 1000 * 60 * 5 = 300000 ms between runs.
            handler.postDelayed(messagePoller, 1000 * 60 * 5); // 5 minute
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView installs the content, otherwise
        // the framework rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_layout);
        init();
        // Preferences are stored only after init, so anything init read or changed through
        // mAppPreference is persisted in one step.
        mAppPreference.store();
    }

    /**
     * Sets up the screen in a fixed order. The chat service is stopped and the poller posted
     * first, then the login chain starts. findviews must run before setListeners and before the
     * adapters are attached, and mInflater must exist before GridViewAdapter inflates a cell. The
     * grid lists are filled after the adapters are set; getCount returns 0 while a list is still
     * null, so the order is tolerated.
     */
    private void init() {
    	mAccountId=mAppPreference.getAccountId();
        // Stops the ChatService that onDestroy starts, so the service is not running while this
        // screen polls for messages itself.
        unInstallService();
        handler.post(messagePoller);
        doDisposeLogin();
        findviews();
        setListeners();
        // The detector gets its callbacks from this activity's OnGestureListener methods; onTouch
        // feeds it every grid touch.
        mGestureDetector = new GestureDetector(this);
        mInflater = getLayoutInflater();
        initPageViewList();
        mPagedViewAdapter = new PageViewAdapter();
        mPagedView.setAdapter(mPagedViewAdapter);
        mGridViewAdapter = new GridViewAdapter();
        mFirstPageGridView.setAdapter(mGridViewAdapter);
        mSecondPageGridView.setAdapter(mGridViewAdapter);
        initFirstPageGridViewList();
        initSecondPageGridViewList();
        
        checkForUpdate();
    }
        
    /**
     * Looks up the installed versionCode for the package named after AppConfig's Java package. It
     * returns -1 if the lookup throws, for example when that name is not an installed package.
     */
    private int getCurrentVersionCode() {
    	int verCode = -1;
        try {
        	String pName = new AppConfig().getClass().getPackage().getName();
            verCode = getPackageManager().getPackageInfo(pName, 0).versionCode;
        } catch (Exception e) {
        	LogUtil.log(TAG, e.getMessage());
        }
        return verCode;
	}
    
    /**
     * Fires a RequestVersionTask with this activity as the listener; it is started from the
     * access-token success branch of onTaskFinished.
     */
    private void getServerVersionCode () {
    	RequestVersionTask versionTask = new RequestVersionTask();
        runBaseTask(versionTask, this);
    }


    /**
     * Starts the chat service.
     */
    private void initService ()
    {
        // Explicit intent to the app's own ChatService class; startService is a no-op start if it
        // is already running.
        Intent intent = new Intent(this, ChatService.class);
        startService(intent);
    }

    private void unInstallService ()
    {
        Intent intent = new Intent(this, ChatService.class);
        // stopService returns false without error when the service is not running, so calling this
        // on a fresh start is harmless.
        stopService(intent);
    }

    /**
     * Asks the resource API for up to five items of type "1", category "1" using the current
     * access token, so mAccessToken must already hold a token. The onTaskFinished branch that
     * parses an AppResourceResponse replaces the banner pages with the returned URLs when the list
     * is non-empty.
     */
    private void doGetBackGround() {
        RequestAppResourceTask backgroundTask = new RequestAppResourceTask();
        backgroundTask.setmType("1");
        backgroundTask.setmCategory("1");
        backgroundTask.setmCount("5");
        backgroundTask.setmToken(mAccessToken.getToken());
        runBaseTask(backgroundTask, this);
    }

    private void setupMessageReceiver ()
    {
        // getInstance returns one shared task, so each five-minute run reuses the same object and
        // the flags set in uninstallMessageReceiver affect later runs too.
        ReceiveMessageTask receiveMessageTask = ReceiveMessageTask.getInstance();
        runBaseTask(receiveMessageTask, this);
    }

    /**
     * Marks the shared receiver task as cancelled and not started, then unsubscribes it; called
     * from onDestroy before ChatService is started.
     */
    private void uninstallMessageReceiver ()
    {
        ReceiveMessageTask receiveMessageTask = ReceiveMessageTask.getInstance();
        receiveMessageTask.setCancel(true);
        receiveMessageTask.setStarted(false);
        receiveMessageTask.unsubscribe();
    }

    /**
     * Tries GPS first with a 3000 ms timeout. On timeout it falls back to a Wi-Fi based lookup
     * when Wi-Fi is connected, or to the APN based one otherwise. Every path ends in
     * doUsersUpdateLocationTask on success or a failure toast.
     */
    private void doLocation() {
        GpsTask gpstask = new GpsTask(this, new GpsTaskCallBack () {

            @Override
            public void gpsConnectedTimeOut() {
                if(NetworkUtil.isWifiConnectivity(MainActivity.this)) {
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
        // The address lookup runs on a worker thread. Any exception is printed and turned into a
        // null result, which onPostExecute reports as a loading failure instead of crashing.
        new AsyncTask<Void, Void, IAddressTask.MLocation>() {
            protected void onPreExecute () {
                super.onPreExecute();
            };
            
            protected IAddressTask.MLocation doInBackground (Void... params) {
                AddressTask task = null;
                IAddressTask.MLocation location = null;
                try {
                    task = new AddressTask(MainActivity.this, IAddressTask.DO_APN);
                    location = task.doApnPost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return location;
            }
            
            // Runs on the UI thread, so it can start the next task and show toasts directly.
            protected void onPostExecute (IAddressTask.MLocation result) {
                if(result != null) {
                    doUsersUpdateLocationTask(String.valueOf(result.Latitude), String.valueOf(result.Longitude));
                } else {
                    showToast(getString(R.string.loading_failure));
                }
                super.onPostExecute(result);
            };
        }.execute();
    }
    
    /**
     * gpsdata is final because the anonymous AsyncTask reads it later inside doInBackground.
     */
    private void doGps(final GpsTask.GpsData gpsdata) {
        new AsyncTask<Void, Void, IAddressTask.MLocation>() {
            protected void onPreExecute () {
                super.onPreExecute();
            };
            
            protected IAddressTask.MLocation doInBackground (Void... params) {
                AddressTask task = null;
                IAddressTask.MLocation location = null;
                try {
                    task = new AddressTask(MainActivity.this, IAddressTask.DO_GPS);
                    // The GPS fix is sent to AddressTask, and the coordinates that come back are
                    // what gets uploaded, not the raw fix.
                    location = task.doGpsPost(gpsdata.getLatitude(), gpsdata.getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return location;
            }
            
            protected void onPostExecute (IAddressTask.MLocation result) {
                if(result != null) {
                    doUsersUpdateLocationTask(String.valueOf(result.Latitude), String.valueOf(result.Longitude));
                } else {
                    showToast(getString(R.string.loading_failure));
                }
                super.onPostExecute(result);
            };
        }.execute();
    }
    
    /**
     * Same shape as doApn and doGps, differing only in the AddressTask mode passed and the lookup
     * method called.
     */
    private void doWifi() {
        new AsyncTask<Void, Void, IAddressTask.MLocation>() {
            protected void onPreExecute () {
                super.onPreExecute();
            };
            
            protected IAddressTask.MLocation doInBackground (Void... params) {
                AddressTask task = null;
                IAddressTask.MLocation location = null;
                try {
                    task = new AddressTask(MainActivity.this, IAddressTask.DO_WIFI);
                    location = task.doWifiPost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return location;
            }
            
            protected void onPostExecute (IAddressTask.MLocation result) {
                if(result != null) {
                    doUsersUpdateLocationTask(String.valueOf(result.Latitude), String.valueOf(result.Longitude));
                } else {
                    showToast(getString(R.string.loading_failure));
                }
                super.onPostExecute(result);
            };
        }.execute();
    }
    
    /**
     * Coordinates travel as decimal strings built with String.valueOf; a latitude of 39.9 becomes
     * "39.9". The server reply is only logged, in onTaskFinished.
     */
    private void doUsersUpdateLocationTask(String lat, String lng) {
        UsersUpdateLocationTask usersUpdateLocationTask = new UsersUpdateLocationTask();
        usersUpdateLocationTask.setLat(lat);
        usersUpdateLocationTask.setLng(lng);
        runBaseTask(usersUpdateLocationTask, this);
    }

    /**
     * Picks the start-up path from the intent extras, defaulting to login_way 0 and
     * by_which_activity 3. Way 0 uses password login and way 2 uses Sina Weibo login; with
     * by_which_activity 3 either one shows dialog 1003 and requests a fresh token. Any other
     * by_which_activity value only refreshes unread notifications and messages, relying on a token
     * obtained earlier. Way 1 shows dialog 1002 and signs up. Any other login_way does nothing.
     */
    private void doDisposeLogin ()
    {
        Intent intent = getIntent();
        int loginWay = intent.getIntExtra("login_way", 0);
        int byWhichActivity = intent.getIntExtra("by_which_activity", 3);
        switch (loginWay)
        {
            case 0:
                if (byWhichActivity == 3)
                {
                    showDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
                    requestAccessToken();
                } else
                {
                    doNotificationsUnreadTask();
                    doMessagesUnreadTask();
                }
                break;
            case 2:
                if (byWhichActivity == 3)
                {
                    showDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
                    requestSinaWeiboAccessToken();
                } else
                {
                    doNotificationsUnreadTask();
                    doMessagesUnreadTask();
                }
                break;
            case 1:
                showDialog(DIALOG_PLEASE_WAIT_IS_REGISTERING);
                signUp();
                break;
        }
    }

    private void setListeners ()
    {
        // Both grids share the same touch and item-click handlers; onTouch forwards to the gesture
        // detector so a fling on either grid turns the page.
        mFirstPageGridView.setOnTouchListener(this);
        mFirstPageGridView.setOnItemClickListener(this);
        mSecondPageGridView.setOnTouchListener(this);
        mSecondPageGridView.setOnItemClickListener(this);
        // The buttons use this activity as their click listener; their handling is in onClick.
        mNotifyButton.setOnClickListener(this);
        mWriteButton.setOnClickListener(this);
        mUploadButton.setOnClickListener(this);
    }

    private void findviews ()
    {
        // All views come from main_layout; every id used here must exist there or the later calls
        // on these fields will fail.
        mViewFlipper = (ViewFlipper) findViewById(R.id.main_layout_details);
        mPagedView = (PagedView) findViewById(R.id.main_layout_paged_view);
        mFirstPageGridView = (GridView) findViewById(R.id.main_layout_first_gridview);
        mSecondPageGridView = (GridView) findViewById(R.id.main_layout_second_gridview);
        mPageIndicator = (TextView) findViewById(R.id.main_layout_page_indicator);
        mNotifyButton = (Button) findViewById(R.id.main_layout_notify_btn);
        mWriteButton = (Button) findViewById(R.id.main_layout_write_button);
        mUploadButton = (Button) findViewById(R.id.main_layout_upload_button);
    }

    /**
     * Checks request and result codes independently, so both branches can run for the same return.
     * Every module launched from the grid, and NotificationActivity, uses request code 12, so
     * coming back from any of them refreshes the unread notification count. Result code 13 from
     * any of them zeroes the chat badge and redraws the grid.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 12:
                doNotificationsUnreadTask();
                break;
        }

        switch (resultCode)
        {
            case 13:
                mNewMessage_count = 0;
                mGridViewAdapter.notifyDataSetChanged();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Password-grant login using the stored account id and the password from getPassword. After a
     * sign-up, storeSignUpInfo has just written both, so this reads the new values.
     */
    private void requestAccessToken ()
    {
        String account_id = mAppPreference.getAccountId();
        String user_password = getPassword();
        RequestAccessTokenTask signInTask = new RequestAccessTokenTask();
        signInTask.setAccountId(account_id);
        signInTask.setGrantType("password");
        signInTask.setUserPassword(user_password);
        runBaseTask(signInTask, this);
    }

    /**
     * Second step of the Sina Weibo login: exchanges the Weibo account for this app's token with
     * grant type "sina_weibo", sending mAccountId read in init.
     */
    private void requestAccessTokenBySinaWeibo ()
    {
        String sina_weibo_account = getSinaWeiboAccount();
        RequestAccessTokenTask signInTask = new RequestAccessTokenTask();
        signInTask.setAccountId(mAccountId);
        signInTask.setGrantType("sina_weibo");
        signInTask.setSinaWeiboAccount(sina_weibo_account);
        runBaseTask(signInTask, this);
    }

    /**
     * First step of the Sina Weibo login. Its onTaskFinished branch checks OAuthConstant for a
     * Weibo token and, if present, calls requestAccessTokenBySinaWeibo.
     */
    private void requestSinaWeiboAccessToken ()
    {
    	String sina_weibo_account = getSinaWeiboAccount();
        String sina_weibo_password = getSinaWeiboPassword();
        RequestSinaWeiboAccessTokenV1Task sinaWeiboOfficialLoginTask = new RequestSinaWeiboAccessTokenV1Task();
        sinaWeiboOfficialLoginTask.setUserId(sina_weibo_account);
        sinaWeiboOfficialLoginTask.setUserPassword(sina_weibo_password);
        runBaseTask(sinaWeiboOfficialLoginTask, this);
    }

    private void doMessagesUnreadTask ()
    {
        // The reply is parsed as a MessageResponse in onTaskFinished, which sets the chat badge
        // and stores the messages locally.
        MessagesUnreadTask messagesUnreadTask = new MessagesUnreadTask();
        runBaseTask(messagesUnreadTask, this);
    }

    private void doMessagesSendTextTask ()
    {
        MessagesSendTextTask messagesSendTextTask = new MessagesSendTextTask();
        messagesSendTextTask.setReceiverId("3");
        messagesSendTextTask.setText("welcome");
        runBaseTask(messagesSendTextTask, this);
    }

    private void doNotificationsUnreadTask ()
    {
        // The reply is parsed as a NotificationsUnreadResponse in onTaskFinished and passed to
        // updateNotifications.
        NotificationsUnreadTask notificationsUnreadTask = new NotificationsUnreadTask();
        runBaseTask(notificationsUnreadTask, this);
    }

    /**
     * An empty batch resets the button to its "no notify" look with a count of 0. Otherwise each
     * notification is added to the local store. The shown count is the number of entries the store
     * returns for the current user with the flag false, not the size of this batch. For example, 2
     * new entries plus 3 matching ones stored earlier would show 5.
     */
    private void updateNotifications (List<NotificationInfo> notifications)
    {
        if (notifications.size() == 0)
        {
            mNotifyButton.setBackgroundResource(R.drawable.selector_no_notify_btn);
            mNotifyButton.setText("0" + getString(R.string.new_notification_num));
        } else
        {
            for (NotificationInfo notificationInfo : notifications)
            {
                mDataManager.getNotificationManager().addNotification(notificationInfo);
            }
            List<NotificationInfo> mUnreadedNotifications = mDataManager.getNotificationManager()
                    .getNotifications(getStoredUserId(), false);
            mNotifyButton.setBackgroundResource(R.drawable.selector_yes_notify_btn);
            mNotifyButton.setText((mUnreadedNotifications == null ? 0 : mUnreadedNotifications.size())
                    + getString(R.string.new_notification_num));
        }
    }

    private void signUp ()
    {
        // Sign-up needs no parameters here; the returned account id, user id and password are
        // saved in the sign-up branch of onTaskFinished.
        SignUpTask task = new SignUpTask();
        runBaseTask(task, this);
    }

    /**
     * Returning false here, and from the other gesture callbacks, keeps onTouch returning false,
     * so the GridView still does its own scrolling and item clicks.
     */
    @Override
    public boolean onDown (MotionEvent e)
    {
        return false;
    }

    /**
     * Turns the page on a horizontal fling longer than 100 pixels. Only a leftward fling works on
     * the first page and only a rightward one on the second. For example, a fling from x=400 to
     * x=250 on the first page passes 400 > 350 and shows the second page. The flag is flipped
     * before notifyDataSetChanged so the shared adapter serves the new page's list, then the
     * indicator and slide animations are switched.
     */
    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (mFlagSelectedArraylist == true)
        {
            if (e1.getX() > (e2.getX() + 100))
            {
                mFlagSelectedArraylist = false;
                mGridViewAdapter.notifyDataSetChanged();
                mPageIndicator.setBackgroundResource(R.drawable.bkg_second_page_indicator);
                mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
                mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
                mViewFlipper.showNext();
            }
        } else
        {
            // Mirror of the first branch: the finger must end more than 100 pixels to the right of
            // where it started.
            if (e1.getX() < (e2.getX() - 100))
            {
                mFlagSelectedArraylist = true;
                mGridViewAdapter.notifyDataSetChanged();
                mPageIndicator.setBackgroundResource(R.drawable.bkg_first_page_indicator);
                mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
                mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
                mViewFlipper.showPrevious();
            }
        }

        return false;
    }

    @Override
    public void onLongPress (MotionEvent e)
    {

    }

    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress (MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp (MotionEvent e)
    {
        return false;
    }

    @Override
    public void onClick (View v)
    {
        // The superclass handles its own clicks first; the ids below are this screen's buttons.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.main_layout_write_button:
                showPublishStatusActivity();
                break;
            case R.id.main_layout_upload_button:
                // The upload button opens the same screen as the write button but passes where=0
                // as an extra.
                showPublishStatusActivity(0);
                break;
            case R.id.main_layout_notify_btn:
                showNotificationActivity();
                break;
        }
    }

    /**
     * Opens PublishStatusActivity without extras and without waiting for a result.
     */
    private void showPublishStatusActivity ()
    {
        Intent intent = new Intent();
        intent.setClass(this, PublishStatusActivity.class);
        startActivity(intent);
    }

    private void showPublishStatusActivity (int where)
    {
        Intent intent = new Intent();
        intent.putExtra("where", where);
        intent.setClass(this, PublishStatusActivity.class);
        startActivity(intent);
    }

    private void showNotificationActivity ()
    {
        Intent intent = new Intent();
        intent.setClass(this, NotificationActivity.class);
        // Request code 12 makes onActivityResult refresh unread notifications when the user comes
        // back.
        startActivityForResult(intent, 12);
    }

    /**
     * On teardown the poller is removed, the shared message-receiver task is cancelled and
     * unsubscribed, and ChatService is started; init stops the service again and posts the poller
     * the next time this activity is created.
     */
    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        handler.removeCallbacks(messagePoller);
        uninstallMessageReceiver();
        initService();
    }

    /**
     * One grid cell: a MAIN_MENU_* id that picks the destination in handleGridViewItemClicked, an
     * icon drawable id and a title.
     */
    class GridViewItem
    {
        private int mItemId;
        public int getItemId() {
			return mItemId;
		}

		public void setItemId(int mItemId) {
			this.mItemId = mItemId;
		}
		private int mIconResId;
        private String mItemTitle;

        public int getIconResId ()
        {
            return mIconResId;
        }

        public void setIconResId (int mIconResId)
        {
            this.mIconResId = mIconResId;
        }

        public String getItemTitle ()
        {
            return mItemTitle;
        }

        public void setItemTitle (String mItemTitle)
        {
            this.mItemTitle = mItemTitle;
        }
    }

    /**
     * Adapter shared by both grids. Each call returns the first-page or second-page list according
     * to mFlagSelectedArraylist.
     */
    class GridViewAdapter extends BaseAdapter
    {
        class ViewHolder
        {
            ImageView mImageView;
            TextView mTextView;
            TextView mCountTextView;
        }

        @Override
        public int getCount ()
        {
            // Returns 0 while the selected list is still null, which lets the adapter be attached
            // in init before the lists are built.
            int result = 0;
            if (mFlagSelectedArraylist)
            {
                if (mFirstPageGridViewArrayList != null)
                {
                    result = mFirstPageGridViewArrayList.size();
                }
            } else
            {
                if (mSecondPageGridViewArrayList != null)
                {
                    result = mSecondPageGridViewArrayList.size();
                }
            }
            return result;
        }

        @Override
        public Object getItem (int position)
        {
            // position must be within the list for the page currently selected by the flag;
            // otherwise ArrayList.get throws.
            Object result = null;
            if (mFlagSelectedArraylist)
            {
                if (mFirstPageGridViewArrayList != null)
                {
                    result = mFirstPageGridViewArrayList.get(position);
                }

            } else
            {
                if (mSecondPageGridViewArrayList != null)
                {
                    result = mSecondPageGridViewArrayList.get(position);
                }
            }
            return result;
        }

        @Override
        public long getItemId (int position)
        {
            // Items have no ids of their own, so the position stands in for one.
            return position;
        }

        /**
         * Reuses convertView when given and keeps child lookups in a ViewHolder stored as the
         * view's tag, so findViewById runs only when a cell is first inflated.
         */
        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            Object item = getItem(position);
            View view = null;
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.main_layout_gridview_item_layout, null);
                viewHolder.mImageView = (ImageView) view
                        .findViewById(R.id.main_activity_layout_gridview_item_imageview);
                viewHolder.mTextView = (TextView) view
                        .findViewById(R.id.main_activity_layout_gridview_item_textview);
                viewHolder.mCountTextView = (TextView) view
                        .findViewById(R.id.main_activity_layout_gridview_item_count_textview);
                view.setTag(viewHolder);
            } else
            {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            GridViewItem gridViewItem = null;
            if (item instanceof GridViewItem)
            {
                gridViewItem = (GridViewItem) item;
            }
            if (gridViewItem != null)
            {
                viewHolder.mImageView.setImageResource(gridViewItem.getIconResId());
                viewHolder.mTextView.setText(gridViewItem.getItemTitle());
                // The count view is shown only on the chatting item while mNewMessage_count is
                // non-zero. It is hidden explicitly in every other case because a recycled cell
                // may still show the badge from another position.
                if (MAIN_MENU_CHATTING == gridViewItem.getItemId()&&mNewMessage_count != 0)
                {
                    viewHolder.mCountTextView.setVisibility(View.VISIBLE);
                    viewHolder.mCountTextView.setText(mNewMessage_count + "");
                }else
                {
                    viewHolder.mCountTextView.setVisibility(View.GONE);
                }
            }
            return view;
        }

    }

    /**
     * Builds the first page in display order: official Weibo, official album, fans, buzz, chat,
     * personal space, ranking list, gold coin. The id set on each item, not its position, decides
     * what a tap opens.
     */
    private void initFirstPageGridViewList ()
    {
        mFirstPageGridViewArrayList = new ArrayList<Object>();
        GridViewItem gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_OFFICALA_WEIBO);
        gridViewItem.setIconResId(R.drawable.ic_news);
        gridViewItem.setItemTitle(getString(R.string.official_weibo));
        mFirstPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_OFFICALALBUM);
        gridViewItem.setIconResId(R.drawable.ic_photo);
        gridViewItem.setItemTitle(getString(R.string.officalalbum));
        mFirstPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_FANS);
        gridViewItem.setIconResId(R.drawable.ic_fans);
        gridViewItem.setItemTitle(getString(R.string.fans));
        mFirstPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_BUZZ);
        gridViewItem.setIconResId(R.drawable.ic_around);
        gridViewItem.setItemTitle(getString(R.string.fans_buzz));
        mFirstPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_CHATTING);
        gridViewItem.setIconResId(R.drawable.ic_chat);
        gridViewItem.setItemTitle(getString(R.string.chat));
        mFirstPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_ZONE);
        gridViewItem.setIconResId(R.drawable.ic_profile);
        gridViewItem.setItemTitle(getString(R.string.personal_space));
        mFirstPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_RANK_LIST);
        gridViewItem.setIconResId(R.drawable.ic_ranking_list);
        gridViewItem.setItemTitle(getString(R.string.ranking_list));
        mFirstPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_GOLD_COIN);
        gridViewItem.setIconResId(R.drawable.ic_gold_coin);
        gridViewItem.setItemTitle(getString(R.string.gold_coin));
        mFirstPageGridViewArrayList.add(gridViewItem);
    }

    /**
     * Second page: only About and Settings.
     */
    private void initSecondPageGridViewList ()
    {
        mSecondPageGridViewArrayList = new ArrayList<Object>();
        GridViewItem gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_ABOUT);
        gridViewItem.setIconResId(R.drawable.ic_about);
        gridViewItem.setItemTitle(getString(R.string.about));
        mSecondPageGridViewArrayList.add(gridViewItem);

        gridViewItem = new GridViewItem();
        gridViewItem.setItemId(MAIN_MENU_SETTINGS);
        gridViewItem.setIconResId(R.drawable.ic_setting);
        gridViewItem.setItemTitle(getString(R.string.settings));
        mSecondPageGridViewArrayList.add(gridViewItem);
    }

    /**
     * Every destination needs the network; without it the tap only shows a toast. Each activity is
     * started with request code 12, so its return refreshes notifications in onActivityResult. The
     * photos id breaks out without opening anything.
     */
    private void handleGridViewItemClicked (GridViewItem gridViewItem)
    {
        if (gridViewItem != null) {
            if(NetworkUtil.isNetworkAvailable(this)) {
                int itemId = gridViewItem.getItemId();
                switch (itemId)
                {
                case MAIN_MENU_FANS:
                    Intent fansIntent = new Intent();
                    fansIntent.setClass(this, TabFansActivity.class);
                    startActivityForResult(fansIntent, 12);
                    break;
                case MAIN_MENU_BUZZ:
                    Intent buzzIntent = new Intent();
                    buzzIntent.setClass(this, TabBuzzActivity.class);
                    startActivityForResult(buzzIntent, 12);
                    break;
                case MAIN_MENU_CHATTING:
                    Intent chattingIntent = new Intent();
                    chattingIntent.setClass(this, MainChattingActivity.class);
                    startActivityForResult(chattingIntent, 12);
                    break;
                case MAIN_MENU_ZONE:
                    Intent zoneIntent = new Intent();
                    zoneIntent.setClass(this, ZoneActivity.class);
                    startActivityForResult(zoneIntent, 12);
                    break;

                case MAIN_MENU_NEWS:
                    Intent newsIntent = new Intent();
                    newsIntent.setClass(this, VideoActivity.class);
                    startActivityForResult(newsIntent, 12);
                    break;
                case MAIN_MENU_PHOTOS:
                    break;
                case MAIN_MENU_RANK_LIST:
                    Intent rankIntent = new Intent();
                    rankIntent.setClass(this, RankCatagoryActivity.class);
                    startActivityForResult(rankIntent, 12);
                    break;
                case MAIN_MENU_ABOUT:
                    Intent aboutIntent = new Intent();
                    aboutIntent.setClass(this, AboutActivity.class);
                    startActivityForResult(aboutIntent, 12);
                    break;
                case MAIN_MENU_SETTINGS:
                    Intent settingIntent = new Intent();
                    settingIntent.setClass(this, SettingsActivity.class);
                    startActivityForResult(settingIntent, 12);
                    break;

                case MAIN_MENU_GOLD_COIN:
                    Intent goldIntent = new Intent();
                    goldIntent.setClass(this, GoldCoinActivity.class);
                    startActivityForResult(goldIntent, 12);
                    break;
                case MAIN_MENU_OFFICALALBUM:
                    Intent officalAlbum = new Intent();
                    officalAlbum.setClass(this, OfficalAlbumActivity.class);
                    startActivityForResult(officalAlbum, 12);
                    break;
                case MAIN_MENU_OFFICALA_WEIBO:
                    Intent officalWeibo = new Intent();
                    officalWeibo.setClass(this, SinaWeiboActivity.class);
                    startActivityForResult(officalWeibo, 12);
                    break;
                }
            } else {
                showToast(getString(R.string.network_is_not_available));
            }
        }
    }

    /**
     * Default banner with two bundled images, used until an app-resource reply supplies URLs.
     */
    private void initPageViewList ()
    {
        mPagedViewArrayList = new ArrayList<Object>();
        PageViewItem pageViewItem = new PageViewItem();
        pageViewItem.mIconResId = R.drawable.main_ui_first;
        mPagedViewArrayList.add(pageViewItem);
        pageViewItem = new PageViewItem();
        pageViewItem.mIconResId = R.drawable.main_ui_second;
        mPagedViewArrayList.add(pageViewItem);
    }

    /**
     * Replaces the banner list with one page per returned resource URL; mIconResId stays 0 on
     * these items. The adapter must be notified because it reads the field directly and the old
     * list object is dropped.
     */
    private void initPageViewListFormUrl(List<AppResourceInfo> appResources) {
        mPagedViewArrayList = new ArrayList<Object>();
        for (AppResourceInfo appResource: appResources) {
            PageViewItem pageViewItem = new PageViewItem();
            pageViewItem.mIconUrl = appResource.getUrl();
            mPagedViewArrayList.add(pageViewItem);
        }
        mPagedViewAdapter.notifyDataSetChanged();
    }

    /**
     * A banner page is described either by a URL or by a drawable id; PageViewAdapter.getView uses
     * the URL whenever it is non-null.
     */
    class PageViewItem
    {
        int mIconResId;
        String mIconUrl;
        public int getmIconResId() {
            return mIconResId;
        }

        public String getmIconUrl() {
            return mIconUrl;
        }
    }

    /**
     * Serves mPagedViewArrayList to the PagedView, building each page as a full-size
     * AsyncImageView.
     */
    private class PageViewAdapter extends PagedAdapter
    {
        class ViewHolder
        {
            AsyncImageView mImageView;
        }

        @Override
        public int getCount ()
        {
            // Returns 0 before the list exists, so setting the adapter before initPageViewList
            // would not fail here.
            return mPagedViewArrayList != null ? mPagedViewArrayList.size() : 0;
        }

        @Override
        public Object getItem (int position)
        {
            return mPagedViewArrayList != null ? mPagedViewArrayList.get(position) : null;
        }

        @Override
        public long getItemId (int position)
        {
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            Object item = getItem(position);
            View view = convertView;
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                // Pages are created in code rather than inflated. MATCH_PARENT for both sizes
                // makes each image fill the pager, stretched by FIT_XY.
                AsyncImageView imageView = new AsyncImageView(MainActivity.this);
                imageView.setBackgroundResource(R.drawable.asyncimageview_default_drable2);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                        Gallery.LayoutParams.MATCH_PARENT));
                view = imageView;
                viewHolder = new ViewHolder();
                viewHolder.mImageView = imageView;
                view.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) view.getTag();
            }
            PageViewItem pageViewItem = null;
            if (item instanceof PageViewItem)
            {
                pageViewItem = (PageViewItem) item;
            }
            if (pageViewItem != null)
            {
                // URL pages are loaded by AsyncImageView.setUrl, while bundled pages set the
                // drawable as the background.
                if (pageViewItem.getmIconUrl() != null) {
                    viewHolder.mImageView.setUrl(pageViewItem.getmIconUrl());
                } else {
                    viewHolder.mImageView.setBackgroundResource(pageViewItem.mIconResId);
                }
            }
            return view;
        }

    }

    /**
     * Builds the new-version dialog from the Bundle given to showDialog: change_logs becomes the
     * message and download_url is read when the positive button is pressed. An empty URL does
     * nothing, and the negative button just closes the dialog. Managed dialogs are cached after
     * first creation, so the captured bundle stays in use until removeDialog is called for this
     * id.
     */
    @Override
    protected Dialog onCreateDialog (int id, final Bundle bundle)
    {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_NEW_VERSION:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.new_version);
                builder.setMessage(bundle.getString("change_logs"));
                builder.setPositiveButton(R.string.check_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String download_url = bundle.getString("download_url");
                                if (!ToolUtil.isEmpty(download_url)) {
                                    downApk(download_url);
                                }
                            }
                        });
                builder.setNegativeButton(R.string.check_next_time,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
    
                            }
                        });
                dialog = builder.create();
                break;
    
            default:
                dialog = super.onCreateDialog(id, bundle);
                break;
        }
        return dialog;
    }

    /**
     * Downloads the update with a horizontal progress dialog that cannot be cancelled. The file
     * always goes to fansbook.apk in AppConfig.LOCAL_CACHE_DIR, overwriting any earlier download.
     * When the task ends, successfully or not, the dialog is dismissed and update() checks the
     * file before anything is installed.
     */
    protected void downApk(String download_url) {
        new AsyncTask<String, Long, String>() {
            ProgressDialog dialog = new ProgressDialog(MainActivity.this);
            @Override
            protected void onPreExecute() {
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMessage(getString(R.string.please_waiting_is_downing));
                dialog.setIndeterminate(false);
                dialog.setProgress(100);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                super.onPreExecute();
            }
    
            @Override
            protected String doInBackground(String... params) {
                // Runs on the worker thread; exceptions anywhere in the download are printed and
                // swallowed, so a failed download still reaches onPostExecute.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(params[0]);
                try {
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // HttpEntity reports a negative length when the server sends none; progress is
                    // then never published and the bar stays where onPreExecute left it.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(AppConfig.LOCAL_CACHE_DIR, "fansbook.apk");
                        file.getParentFile().mkdirs();
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                // The 100L makes the multiplication long. For example, 300 KB
                                // received of a 1200 KB body gives 307200 * 100 / 1228800 = 25.
                                long p = (count * 100L / length);
                                publishProgress(p);
                            }
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
    
            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                update();
                super.onPostExecute(result);
            }
    
            @Override
            protected void onProgressUpdate(Long... values) {
                // Values are percentages from 0 to 100, so narrowing to int loses nothing.
                dialog.setProgress(values[0].intValue());
                super.onProgressUpdate(values);
            }
        }.execute(download_url);
    }

    /**
     * Installs the downloaded archive only if it carries this app's package name and signatures.
     * Otherwise the file is deleted and a failure toast shown. This branch also covers a missing
     * or partial file, because the package manager cannot read one.
     */
    void update() {
        File apkFile = new File(AppConfig.LOCAL_CACHE_DIR, "fansbook.apk");
        if (!isSignedLikeInstalledApp(apkFile)) {
            apkFile.delete();
            showToast(getString(R.string.loading_failure));
            return;
        }
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures or names a different
     * package. Otherwise it compares the archive's signatures with the installed app's;
     * Arrays.equals requires the same signatures in the same order. Any exception is logged and
     * also gives false.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null
                    || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // getItemAtPosition goes through GridViewAdapter.getItem, so the item comes from the list
        // selected by the page flag.
        Object item = parent.getItemAtPosition(position);
        GridViewItem gridViewItem = null;
        if (item instanceof GridViewItem)
        {
            gridViewItem = (GridViewItem) item;
        }
        if (gridViewItem != null)
        {
            handleGridViewItemClicked(gridViewItem);
        }
    }

    @Override
    public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void onNothingSelected (AdapterView<?> parent)
    {

    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Back shows dialog 1001 and reports the key as handled instead of closing the screen;
        // every other key keeps the default behaviour.
        boolean result = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                showDialog(DIALOG_SHOW_EXIST_CONFIRM);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Opens LoginActivity with the same extra keys doDisposeLogin reads, by_which_activity 5 and
     * request code 10.
     */
    private void showLoginActivityByFansBook ()
    {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("login_way", 0);
        intent.putExtra("by_which_activity", 5);
        startActivityForResult(intent, 10);
    }

    /**
     * Opens LoginActivity for Sina Weibo login; the failure branches of the sign-up, token and
     * Weibo steps in onTaskFinished send the user here.
     */
    private void showLoginActivityBySinaWeibo ()
    {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("login_way", 2);
        intent.putExtra("by_which_activity", 5);
        startActivityForResult(intent, 10);
        LogUtil.log(TAG, "新浪微博登录");
    }

    @Override
    protected void signOut ()
    {
        // Overrides the base sign-out. The activity is finished only when the reply comes back to
        // onTaskFinished, and that happens in every branch.
        SignOutTask signOutTask = new SignOutTask();
        runBaseTask(signOutTask, this);
    }

    /**
     * Must run before requestAccessToken, which reads the account id and password back from
     * preferences.
     */
    private void storeSignUpInfo (SignUpResponse signUpResponse)
    {
        String accountId = signUpResponse.getAccountId();
        String userId = signUpResponse.getUserId();
        String userPassword = signUpResponse.getUserPassword();
        mAppPreference.storeSignUpInfo(accountId, userId, userPassword);
    }

    /**
     * A null list is ignored; every message in a non-null list is written to the local message
     * store, even ones already counted.
     */
    private void addMessagesToLocalDB (List<Message> messages)
    {
        MessageManager messageManager = mDataManager.getMessageManager();
        if (messages != null)
        {
            for (Message message : messages)
            {
                messageManager.addMessage(message);
            }
        }
    }

    /**
     * AppConfig.SOFTWARE_UPDATE is the only switch for the update check made at start-up.
     */
    private void checkForUpdate () {
        if (AppConfig.SOFTWARE_UPDATE) {
            getServerConfigFromServer();
        }
    }
    
    @Override
    public boolean onTouch (View v, MotionEvent event)
    {

        // Returns the detector's result. The gesture callbacks all return false, so the grid still
        // receives and handles the same touch.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Single callback for every task started with runBaseTask, identified by getTaskId; the JSON
     * response may be null in any branch. The branches chain the login: sign-up leads to a token
     * request, and a Weibo login leads to an app-token request. A token then triggers unread
     * counts, location and the version check.
     */
    @Override
    public void onTaskFinished (Object object)
    {
        BaseTask baseTask = (BaseTask) object;
        JSONObject response = baseTask.getResponseJsonObject();
        switch (baseTask.getTaskId())
        {
            // Banner pages are replaced only when at least one resource comes back; otherwise the
            // bundled defaults stay.
            case TaskID.TASK_REQUEST_APP_RESOURCE:
                if (response != null)
                {
                    AppResourceResponse appResourceResponse = new AppResourceResponse(response);
                    List<AppResourceInfo> AppResources = appResourceResponse.getApiResources();
                    if (AppResources != null && AppResources.size() > 0) {
                        initPageViewListFormUrl(AppResources);
                    }
                } else
                {
                    LogUtil.log(TAG, "apiresource response is null");
                }
                break;
            case TaskID.TASK_SIGN_UP:
                // Closes the progress dialog 1002 shown by doDisposeLogin before signUp.
                removeDialog(DIALOG_PLEASE_WAIT_IS_REGISTERING);

                if (response != null)
                {
                    SignUpResponse signUpResponse = new SignUpResponse(response);
                    // A reply without a user id counts as a failed registration; only a reply with
                    // one is stored and followed by a password login under dialog 1003.
                    if (TextUtils.isEmpty(signUpResponse.getUserId()))
                    {
                        showToast(getString(R.string.register_failure));
                        LogUtil.log(TAG, "sign up response error");
                    } else
                    {
                        LogUtil.log(TAG, signUpResponse.toString());

                        storeSignUpInfo(signUpResponse);
                        showDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
                        requestAccessToken();
                    }
                } else
                {
                    showToast(getString(R.string.register_failure));
                    showLoginActivityBySinaWeibo();
                    LogUtil.log(TAG, "sign up response is null");
                }
                break;

            case TaskID.TASK_REQUEST_ACCESS_TOKEN:
                // Closes dialog 1003 opened before either token request.
                removeDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);

                if (response != null)
                {
                    RequestAccessTokenResponse mRequestAccessTokenResponse = new RequestAccessTokenResponse(
                            response);
                    // An empty token is a login failure and sends the user to the Sina Weibo login
                    // screen; a null reply only shows the failure toast.
                    if (TextUtils.isEmpty(mRequestAccessTokenResponse.getAccessToken()))
                    {
                        showToast(getString(R.string.login_failure));
                        showLoginActivityBySinaWeibo();
                        LogUtil.log(TAG, "request access token response error");
                    } else
                    {
                        showToast(getString(R.string.login_suceess));
                        // The token is stored before the follow-up tasks start, since those
                        // requests are made after it is set.
                        mAccessToken.setToken(mRequestAccessTokenResponse.getAccessToken());
                        LogUtil.log(TAG, "[FansBook]access_token received");
                        doNotificationsUnreadTask();
                        doMessagesUnreadTask();
                        doGetBackGround();
                        
                        doLocation();
                        
                        getServerVersionCode();
                    }
                } else
                {
                    showToast(getString(R.string.login_failure));
                    LogUtil.log(TAG, "request access token response is null");
                }
                break;
            case TaskID.TASK_REQUEST_SINA_WEIBO_ACCESS_TOKEN:
                // Success is judged by the Weibo token held in the OAuthConstant singleton, not by
                // this task's JSON. On success dialog 1003 stays open until the app-token step
                // finishes.
                if (OAuthConstant.getInstance().getAccessToken() == null)
                {
                    removeDialog(DIALOG_PLEASE_WAIT_IS_SIGNING);
                    LogUtil.log(TAG, getString(R.string.sina_weibo_login_failure));
                    showToast(getString(R.string.sina_weibo_login_failure));
                    showLoginActivityBySinaWeibo();
                } else
                {
                    LogUtil.log(TAG, "[SinaWeibo]access_token received");

                    requestAccessTokenBySinaWeibo();
                }
                break;
            case TaskID.TASK_NOTIFICATIONS_UNREAD:
                if (response != null)
                {
                    NotificationsUnreadResponse notificationsUnreadResponse = new NotificationsUnreadResponse(
                            response);
                    List<NotificationInfo> notifications = notificationsUnreadResponse
                            .getNotifications();
                    // A parsed reply with no notification list resets the button to 0; a null
                    // reply leaves the button as it was.
                    if (notifications != null)
                    {
                        updateNotifications(notifications);
                    } else
                    {
                        mNotifyButton.setBackgroundResource(R.drawable.selector_no_notify_btn);
                        mNotifyButton.setText("0" + getString(R.string.new_notification_num));
                        LogUtil.log(TAG, "notifications unread response is error");
                    }
                } else
                {
                    LogUtil.log(TAG, "notifications unread response is null");
                }

                break;
            case TaskID.TASK_MESSAGES_UNREAD:
                if (response != null)
                {
                    MessageResponse messageResponse = new MessageResponse(response);

                    List<Message> messages = messageResponse.getMessages();
                    
                    // The badge shows the size of this batch only. An empty batch leaves the
                    // previous count unchanged, and only result code 13 clears it.
                    if (messages != null) {
                        if(messages.size() !=0) {
                            mNewMessage_count = messages.size();
                            mGridViewAdapter.notifyDataSetChanged();
                        }
                      }
                    addMessagesToLocalDB(messages);
                    LogUtil.log(TAG, response.toString());
                } else
                {
                    LogUtil.log(TAG, "message unread response is null");
                }

                break;
            case TaskID.TASK_SIGN_OUT:
                if (response != null)
                {
                    // Finishing happens in every branch; the "ok" substring test on the whole JSON
                    // text only chooses the log line.
                    if (response.toString().contains("ok"))
                    {
                        LogUtil.log(TAG, "exit success");
                        finish();
                    } else
                    {
                        LogUtil.log(TAG, "sign out response is error");
                        finish();
                    }
                } else
                {
                    LogUtil.log(TAG, "sign out response is null");
                    finish();
                }
                break;
            case TaskID.TASK_REQUEST_VERSION:
                // A release newer than the installed version is offered in dialog 1004.
                if (response != null && response.optInt("version_code") > getCurrentVersionCode())
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("change_logs", response.optString("change_logs"));
                    bundle.putString("download_url", response.optString("download_url"));
                    showDialog(DIALOG_NEW_VERSION, bundle);
                }
                break;

            case TaskID.TASK_USERS_UPDATE_LOCATION:
                if (response != null)
                {
                    // The location reply is only logged; nothing on screen depends on it.
                    if (response.toString().contains("ok"))
                    {
                        LogUtil.log(TAG, "update location success");
                    } else
                    {
                        LogUtil.log(TAG, "update location response is error");
                    }
                } else
                {
                    LogUtil.log(TAG, "update location response is null");
                }
                break;
        }
    }

}
