/*
 * Computes a source rectangle in the input and a destination rectangle in a new bitmap of the
 * fixed size, then draws one into the other with filtering. Only the scale type decides how the
 * two rectangles are shaped.
 */
package com.ralrorix.framework.greendroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView.ScaleType;

/**
 * Draws the bitmap into a new one of the given size: FIT_XY stretches it, CENTER_CROP fills the
 * size and cuts off what sticks out, any other type fits it whole in the middle.
 */
public class ScaleImageProcessor implements ImageProcessor {

    private final int mWidth;
    private final int mHeight;
    private final ScaleType mScaleType;

    public ScaleImageProcessor(int width, int height, ScaleType scaleType) {
        mWidth = width;
        mHeight = height;
        mScaleType = scaleType;
    }

    public Bitmap processImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect src = new Rect(0, 0, width, height);
        RectF dst = new RectF(0, 0, mWidth, mHeight);
        if (mScaleType == ScaleType.CENTER_CROP) {
            // The larger ratio makes the picture cover both sides, and the crop is the output size
            // turned back into source pixels, centred. Example: 200x100 into 100x100 gives scale
            // 1, so a 100x100 crop at left 50, top 0.
            float scale = Math.max(mWidth / (float) width, mHeight / (float) height);
            int cropWidth = Math.round(mWidth / scale);
            int cropHeight = Math.round(mHeight / scale);
            src.offsetTo((width - cropWidth) / 2, (height - cropHeight) / 2);
            src.right = src.left + cropWidth;
            src.bottom = src.top + cropHeight;
        } else if (mScaleType != ScaleType.FIT_XY) {
            // The smaller ratio fits the whole picture, and the destination is inset by half the
            // leftover space on each side. Example: 200x100 into 100x100 gives scale 0.5, so a
            // 100x50 drawing inset 25 from top and bottom.
            float scale = Math.min(mWidth / (float) width, mHeight / (float) height);
            dst.inset((mWidth - width * scale) / 2, (mHeight - height * scale) / 2);
        }
        Bitmap result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the picture when it is scaled up or down.
        new Canvas(result).drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
