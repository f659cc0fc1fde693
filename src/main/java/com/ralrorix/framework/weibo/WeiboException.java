package com.ralrorix.framework.weibo;

/**
 * A failed call to the Sina Weibo API: no connection, a refusal, or a reply that is not the JSON
 * asked for.
 */
public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(String message, Throwable cause) {
        super(message, cause);
    }
}
