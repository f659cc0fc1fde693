package com.ralrorix.framework.weibo.http;

/**
 * One name and value sent to the Sina Weibo API; a null value is left out of the request.
 */
public class PostParameter {

    private final String mName;
    private final String mValue;

    public PostParameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
