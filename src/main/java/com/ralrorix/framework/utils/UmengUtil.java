/*
 * Wraps MobclickAgent analytics to record login, register, API-failure and book-download-failure
 * events, each tagged with a label. It also reports errors and fetches online configuration
 * values. Most helpers take their Context from RalroRixApplication.getContext(), so callers need
 * not pass one. apiCallHandle pulls the method name out of a request URL and logs a failed-call
 * event when the response has no usable return_code.
 */
package com.ralrorix.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengOnlineConfigureListener;
import com.ralrorix.quechao.RalroRixApplication;

import org.json.JSONObject;

/**
 * 统计
 * 
 */
public class UmengUtil {

    public static final String login_event = "login_event"; // log用户登录

    public static final String register_event = "register_event"; // log用户注册

    public static final String api_call_event = "api_call_event"; // log服务调用接口

    public static final String api_call_event_success = "api_call_event_success"; // 服务调用接口成功

    public static final String api_call_event_failed = "api_call_event_failed"; // 服务调用接口失败

    public static final String book_download_failed_event = "book_download_failed_event"; // 书籍下载失败

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        MobclickAgent.onEvent(context, eventId, label, count);
    }

    /**
     * Logs only when the URL carries a method value. A null response, or one whose return_code is
     * missing or JSON null, counts as failed. For example, url a?method=getBook&id=1 with {} logs
     * api_call_event_failed labelled getBook.
     */
    public static void apiCallHandle(String url, JSONObject jsonObj) {
        String method = getApiMethod(url);
        if (!TextUtils.isEmpty(method)) {
            Context context = RalroRixApplication.getContext();
            if (jsonObj == null || jsonObj.isNull("return_code")) {
                onEvent(context, api_call_event_failed, method);
            }
        }
    }

    /**
     * Returns the value from the first &-separated piece whose text contains method and that has
     * exactly one equals sign, or an empty string if there is none. A piece with zero or several
     * equals signs is skipped and the search continues, and a piece such as paymethod=x also
     * matches.
     */
    private static String getApiMethod(String url) {
        String method = "";
        String[] params = url.split("&");
        for (String p : params) {
            if (p.contains("method")) {
                String[] m = p.split("=");
                if (2 == m.length) {
                    method = m[1];
                    break;
                }
            }
        }
        return method;
    }

    public static void onLoginSuccess() {
        onEvent(RalroRixApplication.getContext(), login_event, "success");
    }

    public static void onLoginFailed() {
        onEvent(RalroRixApplication.getContext(), login_event, "failed");
    }

    /**
     * The label is failed: followed by msg, for example failed:timeout.
     */
    public static void onLoginFailed(String msg) {
        Context context = RalroRixApplication.getContext();
        onEvent(context, login_event, "failed:" + msg);
    }

    public static void onRegisterSuccess() {
        onEvent(RalroRixApplication.getContext(), register_event, "success");
    }

    public static void onRegisterFailed() {
        onEvent(RalroRixApplication.getContext(), register_event, "failed");
    }

    public static void onRegisterFailed(String msg) {
        Context context = RalroRixApplication.getContext();
        onEvent(context, register_event, "failed:" + msg);
    }

    /**
     * The label joins the two ids with a hyphen, for example 12-7.
     */
    public static void onBookDownloadFailed(String bookId, String rpid) {
        Context context = RalroRixApplication.getContext();
        onEvent(context, book_download_failed_event, bookId + "-" + rpid);
    }

    public static void reportError(String msg) {
        Context context = RalroRixApplication.getContext();
        MobclickAgent.reportError(context, msg);
    }

    public static void updateOnlineConfig() {
        Context context = RalroRixApplication.getContext();
        MobclickAgent.updateOnlineConfig(context);
        // The listener's onDataReceived does nothing; fetched values are read through
        // getConfigParams.
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject data) {
            }
        });
    }

    /**
     * Unlike the other members this is an instance method, so calling it needs a UmengUtil object.
     */
    public String getConfigParams(String key) {
        Context context = RalroRixApplication.getContext();
        return MobclickAgent.getConfigParams(context, key);
    }
}
