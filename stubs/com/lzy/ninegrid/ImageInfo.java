// Stands in for NineGridView (com.lzy.ninegrid): no registry serves a build of it for the support
// libraries. One picture of a grid: the thumbnail shown in the cell and the big image to preview.
package com.lzy.ninegrid;

public class ImageInfo {

    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
