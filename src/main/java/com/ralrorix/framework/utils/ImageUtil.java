package com.ralrorix.framework.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    /**
     * Scales a bitmap down so that its longer side is at most maxLength; smaller ones are kept.
     */
    public static Bitmap resizeBitmapByLongside(Bitmap bitmap, int maxLength) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxLength) {
            return bitmap;
        }
        float scale = (float) maxLength / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
