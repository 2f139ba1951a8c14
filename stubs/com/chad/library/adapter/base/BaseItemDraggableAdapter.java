// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseItemDraggableAdapter (no registry serves
// a support-library build). Its only caller, ForumPostAdapter, uses just the constructor and the
// BaseQuickAdapter surface, so that is all this is.
package com.chad.library.adapter.base;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
