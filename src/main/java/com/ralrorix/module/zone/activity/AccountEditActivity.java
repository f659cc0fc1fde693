/*
 * Lets the user edit their name, gender, birthday and introduction, then sends all of them as one
 * profile update. Stored values are loaded from mAppPreference into four string fields and shown
 * in labels. Tapping a label opens a dialog, and its callback writes both the field and the label.
 * The done button builds a ProfileUpdateTask from the fields and runs it with this activity as the
 * listener. onTaskFinished writes the fields back to preferences and closes the screen only when
 * the reply counts as a success, so until then the edits exist only in this activity.
 */
package com.ralrorix.module.zone.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.task.ProfileUpdateTask;
import com.ralrorix.quechao.R;

import java.util.Calendar;

import org.json.JSONObject;

public class AccountEditActivity extends CommonBaseActivity {

	private static final String TAG = AccountEditActivity.class.getSimpleName();

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; each must be distinct
	 * from the others.
	 */
	private final int DIALOG_SETTING_NAME = 0;
	private final int DIALOG_SETTING_GENDER = 1;
	private final int DIALOG_SETTING_BIRTHDAY = 2;
	private final int DIALOG_SETTING_INTRODUCTION = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit_layout);
		initTitlebar(getString(R.string.account_setting));
		init();
	}

	private void init() {
		findViews();
		setListeners();
		initTextViews();
	}

	/**
	 * Working copies of the profile. The dialogs change these, and they are what gets sent and
	 * stored. Gender holds the code "m" or "f". Birthday holds the raw form that
	 * ToolUtil.fixBirthdayDisplay turns into label text.
	 */
	private String mUserName;
	private String mUserBirthday;
	private String mUserGender;
	private String mUserIntroduction;


	/**
	 * An empty stored value leaves its label with the text the layout gives it. The matching field
	 * stays empty, and doProfileUpdateTask skips it.
	 */
	private void initTextViews() {
		mUserName = mAppPreference.getName();
		mUserGender = mAppPreference.getGender();
		mUserBirthday = mAppPreference.getBirthday();
		mUserIntroduction = mAppPreference.getIntroduction();

		if(!ToolUtil.isEmpty(mUserName)){
			mUserNameTextView.setText(mUserName);
		}
		if(!ToolUtil.isEmpty(mUserGender)){
			mUserGenderTextView.setText(ToolUtil.fixGenderDisplay(mUserGender));
		}
		if(!ToolUtil.isEmpty(mUserBirthday)){
			mUserBirthdayTextView.setText(ToolUtil.fixBirthdayDisplay(mUserBirthday));
		}
		if(!ToolUtil.isEmpty(mUserIntroduction)){
			mUserIntroductionTextView.setText(mUserIntroduction);
		}
	}

	private void setListeners() {
		mUserNameTextView.setOnClickListener(this);
		mUserGenderTextView.setOnClickListener(this);
		mUserBirthdayTextView.setOnClickListener(this);
		mUserIntroductionTextView.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);
	}

	private TextView mUserNameTextView;
	private TextView mUserGenderTextView;
	private TextView mUserBirthdayTextView;
	private TextView mUserIntroductionTextView;
	private Button mDoneButton;

	private void findViews() {
		mUserNameTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_name_textview);
		mUserGenderTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_gender_textview);
		mUserBirthdayTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_birthday_textview);
		mUserIntroductionTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_introduction_textview);
		mDoneButton = (Button) findViewById(R.id.account_edit_layout_done_button);
	}

	/**
	 * Each of the four labels opens its own dialog, and the done button sends the update. Other
	 * ids reach the empty default after super.onClick has received them.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.account_edit_layout_personal_detail_name_textview: {
			showDialog(DIALOG_SETTING_NAME);
			break;
		}
		case R.id.account_edit_layout_personal_detail_gender_textview: {
			showDialog(DIALOG_SETTING_GENDER);
			break;
		}
		case R.id.account_edit_layout_personal_detail_birthday_textview: {
			showDialog(DIALOG_SETTING_BIRTHDAY);
			break;
		}
		case R.id.account_edit_layout_personal_detail_introduction_textview: {
			showDialog(DIALOG_SETTING_INTRODUCTION);
			break;
		}
		case R.id.account_edit_layout_done_button: {
			doProfileUpdateTask();
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * A field is put on the task only when it is non-empty and differs from the
	 * R.string.no_content text. Unset or placeholder values are left off the request instead of
	 * being sent.
	 */
	private void doProfileUpdateTask(){
		ProfileUpdateTask updateAccountTask = new ProfileUpdateTask();
		if (!ToolUtil.isEmpty(mUserName)&&!mUserName.equals(getString(R.string.no_content))){
			updateAccountTask.setName(mUserName);
		}
		if (!ToolUtil.isEmpty(mUserBirthday)&&!mUserBirthday.equals(getString(R.string.no_content))){
			updateAccountTask.setBirthday(mUserBirthday);
		}
		if (!ToolUtil.isEmpty(mUserGender)&&!mUserGender.equals(getString(R.string.no_content))){
			updateAccountTask.setGender(mUserGender);
		}
		if (!ToolUtil.isEmpty(mUserIntroduction)&&!mUserIntroduction.equals(getString(R.string.no_content))){
			updateAccountTask.setIntroduction(mUserIntroduction);
		}
		runBaseTask(updateAccountTask, this);
	}
	
	/**
	 * Android calls this only the first time an id is shown and then reuses that dialog. So the
	 * editor text and the checked gender are read from the labels once, when the dialog is first
	 * created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		case DIALOG_SETTING_NAME: {
			alertDialog = new AlertDialog.Builder(this).create();
			final EditText editText = new EditText(this);
			editText.setText(mUserNameTextView.getText());
			alertDialog.setView(editText);
			alertDialog.setTitle(getString(R.string.settings)+ " "+ getString(R.string.name_label));
			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK copies the edited text into both the field and the label; cancel changes
					// nothing.
					mUserName = editText.getText().toString();
					mUserNameTextView.setText(mUserName);
				}
			});
			alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		}
		case DIALOG_SETTING_GENDER: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String[] items = { getString(R.string.male),  getString(R.string.female) };
			// Male (index 0) is preselected unless the label shows exactly the female string. For
			// example, a label equal to R.string.female gives checkItem 1.
			int checkItem = 0;
			if (mUserGenderTextView.getText().equals(getString(R.string.female))){
				checkItem = 1;
			}
			builder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 maps to the code "m" and any other index to "f". The label gets the
					// localized item text, not the code.
					if (which == 0){
						mUserGender = "m";
					} else {
						mUserGender = "f";
					}
					mUserGenderTextView.setText(items[which]);
					dialog.dismiss(); // 销毁选择框
				}
			});
			alertDialog = builder.create();
			alertDialog.setTitle(getString(R.string.settings)+ " "+ getString(R.string.gender));
			break;
		}
		case DIALOG_SETTING_BIRTHDAY: {
			int year = 0;
			int month = 0;
			int day = 0;
			// If the label shows the no-content text, the picker opens on today's date. Otherwise
			// it opens on the date parsed from mUserBirthday.
			if (mUserBirthdayTextView.getText().equals(getString(R.string.no_content))){
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR); // 获取年
				month = cal.get(Calendar.MONTH); // 获取月份
				day = cal.get(Calendar.DATE); // 获取日
			} else {
				String text = (String) mUserBirthdayTextView.getText();
				Calendar cal = ToolUtil.getCalendarInstance(mUserBirthday);
				year = cal.get(Calendar.YEAR); // 获取年
				month = cal.get(Calendar.MONTH); // 获取月份
				day = cal.get(Calendar.DATE); // 获取日
			}
			// Calendar.MONTH counts from 0, like the picker's month, so month is passed unchanged.
			alertDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The picker gives months counted from 0, so one is added. Picking 5 March
					// arrives as monthOfYear 2 and is passed on as month 3.
					mUserBirthday = ToolUtil.setBirthdayBySeconds(year, monthOfYear+1, dayOfMonth);
					mUserBirthdayTextView.setText(ToolUtil.fixBirthdayDisplay(mUserBirthday));
				}
			}, year, month, day);
			break;
		}
		case DIALOG_SETTING_INTRODUCTION: {
			alertDialog = new AlertDialog.Builder(this).create();
			final EditText editText = new EditText(this);
			// Same edit-and-confirm flow as the name dialog, but it writes the introduction field
			// and label.
			editText.setText(mUserIntroductionTextView.getText());
			alertDialog.setView(editText);
			alertDialog.setTitle(getString(R.string.settings) + " " + getString(R.string.personal_introduction_label));
			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mUserIntroduction = editText.getText().toString();
					mUserIntroductionTextView.setText(mUserIntroduction);
				}
			});
			alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		}
		
		}
		return alertDialog;
	}
	

	@Override
	public void onTaskFinished(Object object) {
		BaseTask baseTask = (BaseTask) object;
		JSONObject response = baseTask.getResponseJsonObject();
		// Only task id 8 is handled. Success means the reply's "result" is "ok".
		// On success all four fields are saved to preferences, unchanged ones included, result
		// code 4 is set for the caller and the screen closes. Otherwise a failure toast appears
		// and the edits stay on screen.
		switch (baseTask.getTaskId()) {
		case TaskID.TASK_PROFILE_UPDATE:{
			if (response != null&&"ok".equals(response.optString("result"))) {
				showToast(getString(R.string.update_success));
				mAppPreference.storeName(mUserName);
				mAppPreference.storeBirthday(mUserBirthday);
				mAppPreference.storeGender(mUserGender);
				mAppPreference.storeIntroduction(mUserIntroduction);
				setResult(ZoneActivity.ACCOUNT_EDIT_FINISH);
				LogUtil.log(TAG, response.toString());
				finish();
			} else {
				showToast(getString(R.string.update_failure));
				LogUtil.log(TAG, "response is null");
			}
			break;
		}
		}
	}

}
