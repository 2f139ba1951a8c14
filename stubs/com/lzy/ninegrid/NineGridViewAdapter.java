// Stands in for NineGridView (com.lzy.ninegrid): no registry serves a build of it for the support
// libraries. Holds the pictures a NineGridView shows and what a click on one of them does.
package com.lzy.ninegrid;

import android.content.Context;

import java.util.List;

public abstract class NineGridViewAdapter {

    private final List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    /** Called when the picture at {@code index} of the grid is clicked. */
    protected abstract void onImageItemClick(Context context, NineGridView nineGridView, int index,
                                             List<ImageInfo> imageInfo);
}
