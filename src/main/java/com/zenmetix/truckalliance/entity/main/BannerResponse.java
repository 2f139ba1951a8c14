package com.zenmetix.truckalliance.entity.main;

/**
 * A banner of indexInterface/v1/banner: the picture, its title and the page it opens.
 */
public class BannerResponse {
    private String title;
    /**
     * The accessors are getPUrl/setPUrl. Fields never set stay null, so check pUrl before opening
     * a page.
     */
    private String pUrl;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPUrl() {
        return pUrl;
    }

    public void setPUrl(String pUrl) {
        this.pUrl = pUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
