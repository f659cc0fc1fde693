package com.ralrorix.framework.greendroid;

import android.graphics.Bitmap;

/**
 * Runs several processors one after the other, each on the result of the one before.
 */
public class ChainImageProcessor implements ImageProcessor {

    private final ImageProcessor[] mProcessors;

    public ChainImageProcessor(ImageProcessor... processors) {
        mProcessors = processors;
    }

    public Bitmap processImage(Bitmap bitmap) {
        for (ImageProcessor processor : mProcessors) {
            bitmap = processor.processImage(bitmap);
        }
        return bitmap;
    }
}
