package com.ralrorix.module.zone.model;

/**
 * 用户礼物对象
 */
public class UserGifts {

    private String id;

    private String giftUrl;

    /**
     * count defaults to 0 until setCount is called.
     */
    private int count;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the giftUrl
     */
    public String getGiftUrl() {
        return giftUrl;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param giftUrl the giftUrl to set
     */
    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

}
