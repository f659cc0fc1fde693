/*
 * Holds fixed string values for an auth mode, an upload mode and a base web address.
 */
package com.ralrorix.framework.weibo;

public class Constants {
    public static final String X_AUTH_MODE = "client_auth";
    public static final String UPLOAD_MODE = "pic";

    public static final String WEI_BO_ADDRESS = "http://t.sina.com.cn/";

}
