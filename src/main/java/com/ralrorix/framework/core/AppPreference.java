/*
 * Persists user, filter and session values as strings in the app's default SharedPreferences
 * through a shared instance. The paired store and get methods delegate to store and restore with
 * one key constant each. Getters return a default when the key is absent: usually "", but "0" for
 * points and notification counts and "true" for first use. store drops null or empty values, so an
 * entry cannot be blanked that way; clearContents is the only method that removes entries.
 */
package com.ralrorix.framework.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class AppPreference {

    public static final String TEST = "test";

    public static final String USER_ID = "user_id";
    public static final String ACCOUNT_ID = "account_id";

    // email or number
    public static final String USER_NAME = "name";

    public static final String USER_PASSWORD = "password";

    public static final String USER_BIRTHDAY = "birthday";

    public static final String USER_GENDER = "gender";

    public static final String USER_INTRODUCTION = "introduction";

    public static final String FILTER_SEX = "filter_sex";

    public static final String FILTER_DISTANCE = "filter_distance";

    public static final String FILTER_AGE_FROM = "filter_age_from";

    public static final String FILTER_AGE_TO = "filter_age_to";

    public static final String FILTER_STATUS = "filter_status";

    public static final String FILTER_PORTRAIT = "filter_portrait";

    public static final String USER_POINTS = "points";

    public static final String NOTIFICATION_COUNTS = "notification_counts";

    public static final String USER_SINA_WEIBO_ACCOUNT = "sina_weibo_account";
    
    public static final String USER_SINA_WEIBO_PASSWORD = "sina_weibo_password";

    public static final String FIRST_USE = "first_use";
    
    public static final String ACCESS_TOKEN = "accessToken";

    public static final String SINA_USER_ID = "sina_userId";
    
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static AppPreference mInstance;
    /**
     * Static, so constructing a new AppPreference with a non-null context also changes the Context
     * that the shared instance uses.
     */
    private static Context mContext;

    /**
     * A null context leaves mContext as it was, or null if it was never set.
     */
    public AppPreference(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    public static AppPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppPreference(context);
        }
        return mInstance;
    }

    /**
     * Writes and reads the TEST key; get returns "" until store has run.
     */
    public void store() {
        store(TEST, "123");
    }

    public String get() {
        return restore(TEST, "");
    }

    public void storeAccountId(String accountId) {
        store(ACCOUNT_ID, accountId);
    }

    public String getAccountId() {
        return restore(ACCOUNT_ID, "");
    }

    public void storeUserId(String userId) {
        store(USER_ID, userId);
    }

    public String getUserId() {
        return restore(USER_ID, "");
    }

    public void storePassword(String password) {
        store(USER_PASSWORD, password);
    }

    public String getPassword() {
        return restore(USER_PASSWORD, "");
    }

    public void storeName(String name) {
        store(USER_NAME, name);
    }

    public String getName() {
        return restore(USER_NAME, "");
    }

    public void storeSinaWeiboAccount(String sinaWeiboAccount) {
        store(USER_SINA_WEIBO_ACCOUNT, sinaWeiboAccount);
    }

    public String getSinaWeiboAccount() {
        return restore(USER_SINA_WEIBO_ACCOUNT, "");
    }

    public void storeSinaWeiboPassword(String sinaWeiboPassword) {
        store(USER_SINA_WEIBO_PASSWORD, sinaWeiboPassword);
    }

    public String getSinaWeiboPassword() {
        return restore(USER_SINA_WEIBO_PASSWORD, "");
    }
    
    /**
     * An empty value is ignored by store, so this cannot put the flag back to its default.
     */
    public void setFisrtUse(String value)
    {
    	store(FIRST_USE,value);
    }
    
    /**
     * Returns "true" until a non-empty value is stored: after setFisrtUse("false") it returns
     * "false", and after clearContents it returns "true" again.
     */
    public String isFisrtUse()
    {
    	return restore(FIRST_USE,"true");
    }

    public void storeBirthday(String birthday) {
        store(USER_BIRTHDAY, birthday);
    }

    public String getBirthday() {
        return restore(USER_BIRTHDAY, "");
    }

    public void storeGender(String gender) {
        store(USER_GENDER, gender);
    }

    public String getGender() {
        return restore(USER_GENDER, "");
    }

    public void storeIntroduction(String introduction) {
        store(USER_INTRODUCTION, introduction);
    }

    public String getIntroduction() {
        return restore(USER_INTRODUCTION, "");
    }

    public void storeFilterSex(String sex) {
        store(FILTER_SEX, sex);
    }

    public String getFilterSex() {
        return restore(FILTER_SEX, "");
    }

    public void storeFilterDistance(String distance) {
        store(FILTER_DISTANCE, distance);
    }

    public String getFilterDistance() {
        return restore(FILTER_DISTANCE, "");
    }

    public void storeFilterAgeFrom(String ageFrom) {
        store(FILTER_AGE_FROM, ageFrom);
    }

    public String getFilterAgeFrom() {
        return restore(FILTER_AGE_FROM, "");
    }

    public void storeFilterAgeTo(String ageTo) {
        store(FILTER_AGE_TO, ageTo);
    }

    public String getFilterAgeTo() {
        return restore(FILTER_AGE_TO, "");
    }

    public void storeFilterStatus(String status) {
        store(FILTER_STATUS, status);
    }

    public String getFilterStatus() {
        return restore(FILTER_STATUS, "");
    }

    public void storeFilterPortrait(String portrait) {
        store(FILTER_PORTRAIT, portrait);
    }

    public String getFilterPortrait() {
        return restore(FILTER_PORTRAIT, "");
    }

    public void storePoints(String points) {
        store(USER_POINTS, points);
    }

    /**
     * Defaults to "0", not "", when no points have been stored; notification counts below do the
     * same.
     */
    public String getPoints() {
        return restore(USER_POINTS, "0");
    }

    public void storeNotificationCounts(String counts) {
        store(NOTIFICATION_COUNTS, counts);
    }

    public String getNotificationCounts() {
        return restore(NOTIFICATION_COUNTS, "0");
    }
    
    /**
     * Called from AccessToken.setToken; an empty token is not written, so the previous one remains
     * stored.
     */
    public void storeAccessToken(String token)
    {
    	store(ACCESS_TOKEN,token);
    }
    
    public String getAccessToken()
    {
    	return restore(ACCESS_TOKEN,"");
    }
    
    public void storeSina_UserId(String sina_UserId)
    {
    	store(SINA_USER_ID, sina_UserId);
    }
    
    public String getSina_UserId()
    {
    	return restore(SINA_USER_ID,"");
    }

    /**
     * Writes the non-empty values through one editor and one commit, so they change together;
     * empty arguments keep their old entries. For example, storeSignUpInfo("a1", "", "pw") updates
     * account_id and password and leaves user_id unchanged.
     */
    public void storeSignUpInfo(String accountId, String userId, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        if (!TextUtils.isEmpty(accountId)) {
            editor.putString(ACCOUNT_ID, accountId);
        }
        if (!TextUtils.isEmpty(userId)) {
            editor.putString(USER_ID, userId);
        }
        if (!TextUtils.isEmpty(password)) {
            editor.putString(USER_PASSWORD, password);
        }
        editor.commit();
    }

    /**
     * Null or "" values are dropped silently; commit writes synchronously, and its boolean result
     * is ignored.
     */
    private void store(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * The second argument is the default returned for a missing key; nothing is written.
     */
    private String restore(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(key, value);
    }

    /**
     * Removes every key in the default preferences file, including the access token, while a token
     * already held in AccessToken's memory stays.
     */
    public void clearContents() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
}
