package com.ralrorix.framework.utils;

import android.os.Environment;

/**
 * Storage Util, such as SDCard
 * 
 */
public class StorageUtil {
	/**
	 * Whether Sdcard is avaible to use
	 * 
	 */
	public static boolean isSDCardAvailable() {
		// Only the fully mounted state counts, so a read-only card is reported as unavailable.
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}
}
