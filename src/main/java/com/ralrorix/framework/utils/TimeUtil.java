package com.ralrorix.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the times of Sina Weibo statuses and comments.
 */
public class TimeUtil {

    public static String getTimeStr(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
    }
}
