/*
 * Exposes a fixed version string through a static getter.
 */
package com.ralrorix.framework.weibo;

public class Version {
    private static final String TITLE = "Weibo4J";
    private static final String VERSION = "1.2.1";

    public static String getVersion() {
        return VERSION;
    }
}
