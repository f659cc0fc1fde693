package com.ralrorix.framework.greendroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralrorix.framework.http.HttpUtil;
import com.ralrorix.framework.utils.LogUtil;

import java.io.InputStream;

/**
 * An ImageView that shows the picture at a URL: from the shared image cache when it is there,
 * otherwise loaded on a worker thread, put in the cache and shown on the main thread. Until then,
 * and for an empty URL, it shows its default image (the one it was given in its layout).
 */
public class AsyncImageView extends ImageView {

    private static final String TAG = AsyncImageView.class.getSimpleName();

    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Drawable mDefaultDrawable;
    private ImageProcessor mImageProcessor;
    private String mUrl;
    private String mLoadingUrl;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDefaultDrawable = getDrawable();
    }

    /**
     * Applied to each picture before it is shown; null shows pictures as loaded.
     */
    public void setImageProcessor(ImageProcessor imageProcessor) {
        mImageProcessor = imageProcessor;
    }

    public void setUrl(String url) {
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(mDefaultDrawable);
            return;
        }
        final ImageCache cache = GDUtils.getImageCache(getContext());
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            showBitmap(bitmap);
            return;
        }
        setImageDrawable(mDefaultDrawable);
        if (url.equals(mLoadingUrl)) {
            return;
        }
        mLoadingUrl = url;
        final String loadUrl = url;
        GDUtils.getExecutor(getContext()).execute(new Runnable() {
            public void run() {
                final Bitmap loaded = load(loadUrl);
                cache.put(loadUrl, loaded);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (loadUrl.equals(mLoadingUrl)) {
                            mLoadingUrl = null;
                        }
                        if (loaded != null && loadUrl.equals(mUrl)) {
                            showBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private void showBitmap(Bitmap bitmap) {
        if (mImageProcessor != null) {
            bitmap = mImageProcessor.processImage(bitmap);
        }
        setImageBitmap(bitmap);
    }

    private static Bitmap load(String url) {
        InputStream in = HttpUtil.executeHttpGetRequest(url, null);
        if (in == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            LogUtil.log(TAG, "not a picture: " + url);
        }
        return bitmap;
    }
}
