/*
 * Shows the settings screen as a list of labelled rows and reacts to taps on them: switching to a
 * Sina Weibo login, opening the feedback screen, or opening a support page in a browser. The row
 * order in mArrayList must agree with the position constants, because onItemClick matches the
 * tapped position against those same constants. A password-change dialog collects a new password
 * twice and runs UpdateFansBookPasswordTask. onTaskFinished then saves the password to preferences
 * once the server reports success. When a started activity returns result code 11, this screen
 * closes as well.
 */
package com.ralrorix.module.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.core.activity.LoginActivity;
import com.ralrorix.quechao.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener{
    private static final String TAG = SettingsActivity.class.getSimpleName();

    private ListView mSettingsListView;
    /**
     * Row positions in the list. init inserts labels at these indices, so they must stay 0, 1, 2
     * in order with no gaps, or ArrayList.add(index, ...) throws for an index past the current
     * size.
     */
    private static final int CHANGE_SINA_WEIBO_LOGIN = 0;
    private static final int SUGGESTION_FEEDBACK = 1;
    private static final int SUPPORT = 2;
    private static final int CHANGE_PASSWORD = 2;
    private static final int CHANGE_FANSBOOK_LOGIN = 3;

    /**
     * Id passed to onCreateDialog to build the password-change dialog.
     */
    private static final int DIALOG_CHANGE_PASSWORD = 0;
    private ArrayList<String> mArrayList;
    private ListViewAdapter mListViewAdapter;

    /**
     * Holds the password typed in the dialog from the start of the update task until its reply, so
     * onTaskFinished stores exactly that value on success.
     */
    private String mNewPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        initTitlebar(getString(R.string.settings));

        findViews();

        init();
    }

    private void init() {
        mArrayList = new ArrayList<String>();
        // Each label goes in at its position constant. This list drives both what the adapter
        // shows and how onItemClick maps a tap back to an action.
        mArrayList.add(CHANGE_SINA_WEIBO_LOGIN, getString(R.string.change_sina_weibo_login));
        mArrayList.add(SUGGESTION_FEEDBACK, "意见反馈");
        mArrayList.add(SUPPORT, getString(R.string.support));

        mListViewAdapter = new ListViewAdapter();
        mSettingsListView.setAdapter(mListViewAdapter);
        mSettingsListView.setOnItemClickListener(this);
    }

    private void findViews() {
        mSettingsListView = (ListView) findViewById(R.id.settings_layout_settings_listview);
    }

    /**
     * Android calls this once per dialog id and reuses the returned dialog afterwards; any id
     * other than DIALOG_CHANGE_PASSWORD yields null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_CHANGE_PASSWORD:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
                View view = layoutInflater.inflate(R.layout.update_password_dialog_layout, null);
                final EditText mNewPasswordEditText = (EditText) view.findViewById(R.id.update_password_dialog_new_password_edittext);
                final EditText mNewPasswordAgainEditText = (EditText) view.findViewById(R.id.update_password_dialog_new_password_again_edittext);

                builder.setView(view);
                builder.setTitle(getString(R.string.change_password));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String newPassword = mNewPasswordEditText.getText().toString();
                        String newPasswordAgain = mNewPasswordAgainEditText.getText().toString();
                        // Both fields must match exactly. Two empty fields also match, so an empty
                        // password reaches updatePassword.
                        if (newPassword.equals(newPasswordAgain)) {
                            // The field is set before the task starts, so the success path in
                            // onTaskFinished stores this exact value.
                            mNewPassword = newPasswordAgain;
                            updatePassword();
                        } else {
                            showToast(getString(R.string.password_not_match));
                        }

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    // Cancel does nothing extra, since an AlertDialog button already dismisses the
                    // dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog = builder.create();
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * position is the clicked row, matched against the same constants used to fill the list
     * in init.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case CHANGE_SINA_WEIBO_LOGIN:
                showLoginActivityBySinaWeibo();
                LogUtil.log(TAG, "更换新浪微博登录");
                break;

            case SUPPORT:
                showSupport();
                LogUtil.log(TAG, "支持");
                break;

            case SUGGESTION_FEEDBACK:
                showSuggestionFeedbackActivity();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with code 11 closes settings, whatever the request code; the base class still
        // receives the call afterwards.
        if (resultCode == 11) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSupport() {
        // The support address comes from a string resource and is handed to whichever app handles
        // ACTION_VIEW for it.
        Uri uri = Uri.parse(getString(R.string.support_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void showLoginActivityByFansBook() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // login_way 0 with by_which_activity 5 and request code 10; login_way is the only value
        // that differs from the Sina Weibo path.
        intent.putExtra("login_way", 0);
        intent.putExtra("by_which_activity", 5);
        startActivityForResult(intent, 10);
        LogUtil.log(TAG, "FansBook登录");
    }

    private void showSuggestionFeedbackActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SuggestionFeedbackActivity.class);
        startActivity(intent);
    }

    private void showLoginActivityBySinaWeibo() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // Uses the same extras and request code as the FansBook path except login_way 2. The login
        // screen's result comes back through onActivityResult.
        intent.putExtra("login_way", 2);
        intent.putExtra("by_which_activity", 5);
        startActivityForResult(intent, 10);
        LogUtil.log(TAG, "新浪微博登录");
    }

    private void updatePassword() {
        // The task runs through the base class with this activity as listener, and the reply
        // arrives in onTaskFinished.
        UpdateFansBookPasswordTask updateFansBookPassword = new UpdateFansBookPasswordTask();
        updateFansBookPassword.setUserNewPassword(mNewPassword);
        runBaseTask(updateFansBookPassword, this);
    }

    /**
     * A reply counts as success when its "result" is "ok". Only then is the new password saved to
     * preferences.
     */
    public void onTaskFinished(Object object) {
        BaseTask baseTask = (BaseTask)object;
        JSONObject response = baseTask.getResponseJsonObject();
        // optString gives an empty string for a missing key, so a reply without "result" counts as
        // failure, as does a null response.
        if (response != null && "ok".equals(response.optString("result"))) {
            showToast(getString(R.string.update_password_success));
            LogUtil.log(TAG, "更改密码成功！");
            mAppPreference.storePassword(mNewPassword);
        } else {
            showToast(getString(R.string.update_password_failure));
            LogUtil.log(TAG, "更改密码失败");
        }
    }

    /**
     * Adapts mArrayList for the list view, one text row per label. getCount and getItem treat a
     * null list as empty.
     */
    class ListViewAdapter extends BaseAdapter {

        public int getCount() {
            return mArrayList == null ? 0 : mArrayList.size();
        }

        public String getItem(int position) {
            return mArrayList == null ? null : mArrayList.get(position);
        }

        /**
         * Every row reports id 0, so taps are told apart only by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String mSettingsName = getItem(position);

            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag, so only new rows are
            // inflated and searched for their TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.settings_layout_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mSettingsNameText = (TextView) convertView.findViewById(R.id.settings_layout_settings_name_textview);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mSettingsNameText.setText(mSettingsName);

            return convertView;
        }

        /**
         * Caches the row's TextView so that reused rows skip findViewById.
         */
        class ViewHolder {
            TextView mSettingsNameText;
        }
    }
}
