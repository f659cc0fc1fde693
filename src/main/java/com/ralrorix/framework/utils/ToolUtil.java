package com.ralrorix.framework.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralrorix.framework.greendroid.Time;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;

import java.io.File;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text and file helpers shared by the screens. Times from the server have the form
 * "yyyy-MM-dd HH:mm:ss"; a birthday is held as seconds since 1970.
 */
public class ToolUtil {

    private static final String TAG = ToolUtil.class.getSimpleName();
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int TITLE_MAX_LENGTH = 10;
    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String createRandomPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return password.toString();
    }

    /**
     * Shortens a title that does not fit the title bar.
     */
    public static String fixTitleDisplay(String title) {
        if (title != null && title.length() > TITLE_MAX_LENGTH) {
            return title.substring(0, TITLE_MAX_LENGTH) + "...";
        }
        return title;
    }

    /**
     * A distance in kilometres, shown with two decimals.
     */
    public static String fixDistanceDisplay(Context context, String distance) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(distance)) + context.getString(R.string.kilometres);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * How long ago a server time was: minutes, hours or days.
     */
    public static String fixTimeDisplay(String time) {
        Date date = parseServerTime(time);
        if (date == null) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / Time.GD_MINUTE;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        }
        return (minutes / (24 * 60)) + "天前";
    }

    /**
     * A server time without its seconds.
     */
    public static String fixTimeStandardDisplay(String time) {
        Date date = parseServerTime(time);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /**
     * Age in whole years from a birthday in seconds.
     */
    public static String fixAgeDisplay(String birthday) {
        Calendar born = getCalendarInstance(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * A birthday in seconds as year-month-day.
     */
    public static String fixBirthdayDisplay(String birthday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getCalendarInstance(birthday).getTime());
    }

    /**
     * "m" or "f" as the word shown for it.
     */
    public static String fixGenderDisplay(String gender) {
        if ("f".equalsIgnoreCase(gender)) {
            return "女";
        }
        return "男";
    }

    /**
     * The name of a status source, without the link around it.
     */
    public static String formatSource(String source) {
        if (source == null) {
            return "";
        }
        return source.replaceAll("<[^>]*>", "");
    }

    /**
     * A calendar set to a birthday in seconds; today when it cannot be read.
     */
    public static Calendar getCalendarInstance(String birthday) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTimeInMillis(Long.parseLong(birthday) * Time.GD_SECOND);
        } catch (NumberFormatException e) {
            LogUtil.log(TAG, "birthday:" + birthday);
        }
        return calendar;
    }

    /**
     * A birthday (month counted from 1) as seconds since 1970.
     */
    public static String setBirthdayBySeconds(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return String.valueOf(calendar.getTimeInMillis() / Time.GD_SECOND);
    }

    /**
     * A new photo file in the local cache directory, its directory made.
     */
    public static File preparePath() {
        File dir = new File(AppConfig.LOCAL_CACHE_DIR);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    /**
     * Drops the drawables and listeners under a view, so its bitmaps can be freed; null is skipped.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    private static Date parseServerTime(String time) {
        if (isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            LogUtil.log(TAG, "time:" + time);
            return null;
        }
    }
}
