/*
 * Base activity that fills process-wide singletons (application context, access token,
 * preferences, data manager) into static fields the first time any subclass is created, so later
 * activities reuse them. Background work goes through runBaseTask, which records each task so that
 * onPause can cancel them all once the activity is finishing. A content observer is registered on
 * the message URI in init and unregistered in onDestroy, and it forwards each change to the
 * onIMChange hook. The remaining members are overridable hooks and shared helpers for dialogs, the
 * custom title bar, toasts, the soft keyboard, list loading rows and image processors.
 */
package com.ralrorix.framework.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.framework.database.MyProviderMetaData;
import com.ralrorix.framework.greendroid.ChainImageProcessor;
import com.ralrorix.framework.greendroid.ImageProcessor;
import com.ralrorix.framework.greendroid.MaskImageProcessor;
import com.ralrorix.framework.greendroid.ScaleImageProcessor;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.NetworkUtil;
import com.ralrorix.framework.utils.StorageUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.quechao.R;

import java.util.ArrayList;

public class BaseActivity extends Activity implements TaskListener, View.OnClickListener{

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * These statics are shared by every instance and each is assigned only while still null, so
     * the first created activity decides their values; the application context is stored so they
     * never hold an activity.
     */
    protected static Context mApplicationContext;
    // Not static: each activity keeps its own inflater, so none holds a destroyed activity.
    protected LayoutInflater mLayoutInflater;
    protected static DataManager mDataManager;
    protected static AccessToken mAccessToken;
    /**
     * Assigned once at class load from the OAuthConstant singleton, not in init.
     */
    protected static Weibo mWeibo = OAuthConstant.getInstance().getWeibo();
    protected static AppPreference mAppPreference;

    /**
     * Created per instance during construction, which happens on the main thread, so its Handler
     * delivers callbacks there.
     */
    private IMObserver mIMObserver = new IMObserver();

    /**
     * Tasks started through runBaseTask; it becomes null after a finishing pause, and from then on
     * runBaseTask still starts tasks but no longer records them.
     */
    private ArrayList<ExecutorAsyncTask> mTaskArrayList;
    

    /**
     * Ids handled by onCreateDialog; the three wait ids differ only in their message text.
     */
    protected static final int DIALOG_PLEASE_WAIT = 1000;
    protected static final int DIALOG_SHOW_EXIST_CONFIRM = 1001;
    protected static final int DIALOG_PLEASE_WAIT_IS_REGISTERING = 1002;
    protected static final int DIALOG_PLEASE_WAIT_IS_SIGNING = 1003;
    
    
    private static final int TOAST_SHOW_TIME = 3000;

    private Button mTitlebarLeftButton;
    private TextView mTitlebarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass's own onCreate code that follows already sees
        // the shared fields set.
        init();
    }

    private void init() {

        if (mApplicationContext == null) {
            mApplicationContext = getApplicationContext();
        }

        if (mAccessToken == null) {
            mAccessToken = AccessToken.getInstance();
        }

        if (mAppPreference == null) {
            mAppPreference = AppPreference.getInstance(mApplicationContext);
        }

        mLayoutInflater = getLayoutInflater();

        if (mDataManager == null) {
            mDataManager = DataManager.getInstance(mApplicationContext);
        }

        // Repeated for every activity; BaseTask ignores a null context and keeps the previous one.
        BaseTask.setContext(mApplicationContext);

        // A fresh list per activity, so each one cancels only the tasks it started.
        mTaskArrayList = new ArrayList<ExecutorAsyncTask>();
       
        registerContentObserver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls are paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Only a finishing pause cancels work, with interruption allowed; a plain pause, such as
        // opening another screen, leaves the tasks running.
        if (isFinishing()) {
            for (ExecutorAsyncTask task : mTaskArrayList) {
                task.cancel(true);
            }
            mTaskArrayList.clear();
            mTaskArrayList = null;
        }
        
    }
    
    

    /**
     * Reverses init: stops the observer, then releases drawables under the view with id root_view
     * through ToolUtil, logs with TAG and asks for a garbage collection.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterContentObserver();
        unbindDrawables(findViewById(R.id.root_view));
        LogUtil.uMengLog(TAG);
        System.gc();
    }

    /**
     * Called with an empty string on every change under the message URI; the default does nothing,
     * so subclasses override it to refresh.
     */
    protected void onIMChange(final String fromUserId) {

    }

    private void unregisterContentObserver() {
        getContentResolver().unregisterContentObserver(mIMObserver);
    }

    private void registerContentObserver() {
        // Passing true also reports changes to URIs beneath CONTENT_URI_MESSAGE, not just that
        // exact URI.
        getContentResolver().registerContentObserver(MyProviderMetaData.CONTENT_URI_MESSAGE, true, mIMObserver);
    }

    private void unbindDrawables(View view) {
        ToolUtil.unbindDrawables(view);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PLEASE_WAIT: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.please_waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setCancelable(true);
            break;
        }

        case DIALOG_PLEASE_WAIT_IS_REGISTERING: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.please_waiting_is_registering));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setCancelable(true);
            break;
        }
        
        case DIALOG_PLEASE_WAIT_IS_SIGNING: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.please_waiting_is_signing));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setCancelable(true);
            break;
        }
        

        case DIALOG_SHOW_EXIST_CONFIRM: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_app);
            builder.setMessage(R.string.exit_app_tips);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = builder.create();
            break;
        }

        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
    
    
    /**
     * Empty hook for subclasses.
     */
    protected void signOut() {
    }

    /**
     * Works only if the window requested FEATURE_CUSTOM_TITLE before content was set, as
     * CommonBaseActivity does. The title is passed through ToolUtil.fixTitleDisplay, and the left
     * button routes to onClick, which finishes the activity.
     */
    protected void initTitlebar(final String title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
        mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
        if (mTitlebarLeftButton != null) {
            mTitlebarLeftButton.setOnClickListener(this);
        }

        mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
        if (mTitlebarText != null) {
            mTitlebarText.setText(ToolUtil.fixTitleDisplay(title));
        }
    }

    /**
     * Has effect only after initTitlebar has found the button.
     */
    protected void hideTitlebarLeftButton() {
        if (mTitlebarLeftButton != null) {
            mTitlebarLeftButton.setVisibility(View.GONE);
        }
    }

    protected void setTitlebarText(String str) {
        if (mTitlebarText == null) {
            // If the title bar was never set up, it is set up here, then the raw string is written
            // over the fixed-up title that initTitlebar set; a layout without it is left as it is.
            initTitlebar(str);
        }
        if (mTitlebarText != null) {
            mTitlebarText.setText(str);
        }
    }

    /**
     * The time value is passed straight to Toast.makeText as its duration.
     */
    protected void showToast(String msg, int time) {
        Toast.makeText(this, msg, time).show();
    }

    protected void showToast(String msg) {
        showToast(msg, TOAST_SHOW_TIME);
    }

    /**
     * Inflated with no parent so the view can be added to a list's data as an item;
     * removeLoadingView later finds it by its View type.
     */
    protected View createLoadingView() {
        return LayoutInflater.from(this).inflate(R.layout.please_waiting_item_layout, null);
    }

    protected View createLoadingGidView() {
        return LayoutInflater.from(this).inflate(R.layout.please_waiting_grid_item_layout, null);
    }

    private ExecutorAsyncTask createAsyncTask(BaseTask task, TaskListener taskListener) {
        return new ExecutorAsyncTask(task, taskListener);
    }

    /**
     * Wraps the task and its listener in an ExecutorAsyncTask and records it for cancellation. The
     * work itself travels in the constructor, so execute gets a single null argument.
     */
    protected void runBaseTask(BaseTask task, TaskListener taskListener) {
        ExecutorAsyncTask t = createAsyncTask(task, taskListener);
        if (mTaskArrayList != null) {
            mTaskArrayList.add(t);
        }
        t.execute((BaseTask) null);
    }
    
    public void wend(){
        
    }

    /**
     * HIDE_NOT_ALWAYS keeps the keyboard open if the user opened it explicitly.
     */
    protected void hideSoftKeyboard() {
    	InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		View view = getCurrentFocus();
		//如果获得的焦点为空，就获取窗口的根视图对象。如果根视图不为空，就取出根视图包含的窗口令牌，并关闭对应的输入法。
		if (view == null) {
			view = getWindow().getDecorView();
		}
		if (view!=null) {
			IBinder token = view.getWindowToken();
			if (token!=null) {
				//就关闭对应的输入法。
				imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		}
    }
    
    /**
     * Flag 0 hides the keyboard for the EditText's window regardless of how it was opened.
     */
    protected void hideSoftKeyboard(EditText et) {
    	InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
    	imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    protected void showSoftKeyboard(EditText et) {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.showSoftInput(et, 0);
    }

    /**
     * TaskListener callbacks do nothing by default; subclasses that pass this activity to
     * runBaseTask override the ones they need.
     */
    public void onTaskFinished(Object object) {
    };

    public void onTaskStart(Object object) {

    };

    public void onTaskUpdate(Object object, Integer[] values) {

    };
    

    /**
     * Scans from the end and removes only the last View item, then refreshes the adapter, which
     * must be a BaseAdapter. For example, [a, b, loadingView] loses index 2. If the list holds no
     * View, nothing is removed and no refresh happens.
     */
    protected void removeLoadingView(ArrayList<Object> datas,ListView listView) {
        int size = datas.size();
        for (int i = (size - 1); i >= 0; i--) {
            Object obj = datas.get(i);
            if (obj instanceof View) {
                datas.remove(i);
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                break;
            }
        }
    }

    private class IMObserver extends ContentObserver {

        public IMObserver() {
            super(new Handler());
        }

        /**
         * Returning true means changes this app makes itself also reach onChange.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {

            LogUtil.log(TAG, "mIMObserver,onChange,selfChange=" + selfChange);
            
            // The observer cannot tell which user sent the message, so it passes an empty id.
            onIMChange("");
        }

    }

  

    /**
     * Selects the last adapter position, for example count 5 selects position 4.
     */
    protected void scrollToEnd(ListView listView) {
        if (listView != null) {
            int count = listView.getAdapter().getCount();
            listView.setSelection(count - 1);
        }
    }

    protected String fixDistanceDisplay(String distance) {
        return ToolUtil.fixDistanceDisplay(this, distance);
    }

    protected String fixTimeDisplay(String time) {
        return ToolUtil.fixTimeDisplay(time);
    }

    protected String getStoredUserId() {
        return mAppPreference.getUserId();
    }

    	/**
    	 * The comparison ignores case, so "Abc" matches a stored "abc".
    	 */
    	protected boolean isCurrentUser(String toUserId){
    	    // False when no user id is stored or none is given.
    	    return toUserId != null && toUserId.equalsIgnoreCase(getStoredUserId());
    	}

    protected String getPassword() {
        return mAppPreference.getPassword();
    }
    

    protected String getSinaWeiboAccount() {
        return mAppPreference.getSinaWeiboAccount();
    }
    
    protected String getSinaWeiboPassword() {
        return mAppPreference.getSinaWeiboPassword();
    }

    protected void getServerConfigFromServer() {

    }

   

    /**
     * Only the title bar's left button is handled; it finishes the activity. Other ids are
     * ignored, so subclasses that override this should call super to keep Back on the title bar
     * working.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
        case R.id.title_bar_left_button: {
            finish();
            break;
        }
        }
    }

    /**
     * Returns null by default; subclasses override it to supply a processor.
     */
    protected ImageProcessor createImageProcessor(ImageView imageView){
        return null;
    }
    
    /**
     * Scales to a fixed 100 by 100 with FIT_XY, which stretches rather than keeping the aspect
     * ratio, then applies MaskImageProcessor with -1.0F.
     */
    protected ImageProcessor createImageProcessorForSmall(Context context){
        int size = 100;
        return new ChainImageProcessor(
                new ScaleImageProcessor(size, size, ImageView.ScaleType.FIT_XY),
                new MaskImageProcessor(-1.0F));
    }

    /**
     * Builds a square as wide as the display, for example 480 by 480 on a 480-wide screen, and
     * CENTER_CROP fills it by cropping the overflow before the same mask step.
     */
    protected ImageProcessor createImageProcessorForBig(Context context){
        Display display = getWindowManager().getDefaultDisplay();
        int size = display.getWidth();
        return new ChainImageProcessor(
                new ScaleImageProcessor(size, size, ImageView.ScaleType.CENTER_CROP),
                new MaskImageProcessor(-1.0F));
    }

    protected boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(this);
    }

    protected boolean isSDCardAvailable() {
        return StorageUtil.isSDCardAvailable();
    }

}
