package com.ralrorix.framework.greendroid;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of the bitmap with the given radius; a radius of zero or less leaves it as it
 * is.
 */
public class MaskImageProcessor implements ImageProcessor {

    private final float mRadius;

    public MaskImageProcessor(float radius) {
        mRadius = radius;
    }

    public Bitmap processImage(Bitmap bitmap) {
        if (bitmap == null || mRadius <= 0) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), mRadius, mRadius, paint);
        return result;
    }
}
