package com.ralrorix.framework.weibo;

/**
 * Which page of a list to fetch; a value left at 0 is not sent, so the server's default applies.
 */
public class Paging {

    int mPage;
    int mCount;
    long mMaxId;

    public Paging() {
    }

    public Paging(int page, int count) {
        mPage = page;
        mCount = count;
    }

    /**
     * Asks for items with an id up to and including maxId.
     */
    public void setMaxId(long maxId) {
        mMaxId = maxId;
    }
}
