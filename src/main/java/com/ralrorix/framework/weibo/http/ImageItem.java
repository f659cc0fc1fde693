package com.ralrorix.framework.weibo.http;

/**
 * A picture sent with a status: the form field name ("pic") and the image bytes.
 */
public class ImageItem {

    private final String mName;
    private final byte[] mContent;

    public ImageItem(String name, byte[] content) {
        mName = name;
        mContent = content;
    }

    public String getName() {
        return mName;
    }

    public byte[] getContent() {
        return mContent;
    }
}
