package com.ralrorix.framework.greendroid;

/**
 * Constant values for time
 */
public class Time {
	/**
	 * Represent a second, 1000ms
	 */
	public static final long GD_SECOND = 1000;

	/**
	 * Represent a minute, 60000ms (1 min = 1000ms x 60)
	 */
	public static final long GD_MINUTE = 60000;

	/**
	 * Represent an hour, 3600000ms (1 h = 60000ms x 60)
	 */
	public static final long GD_HOUR = 3600000;

	/**
	 * Represent a day, 86400000ms (1 d = 3600000ms x 24 = 24h)
	 */
	public static final long GD_DAY = 86400000;

	/**
	 * Represent a week, 604800000ms (1 w = 86400000ms x 7 = 7d)
	 */
	public static final long GD_WEEK = 604800000;
}
