/*
 * Contract that takes an original Bitmap and returns a processed Bitmap.
 */
package com.ralrorix.framework.greendroid;

import android.graphics.Bitmap;

public interface ImageProcessor {
	Bitmap processImage(Bitmap original);
}
