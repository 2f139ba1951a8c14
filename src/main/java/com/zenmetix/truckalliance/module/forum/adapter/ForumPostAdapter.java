/*
 * Binds the picture grid used when composing a post, one LocalMedia per cell, in a draggable
 * adapter. Cells whose item ForumPostUtils.isEmptyPath accepts act as the add slot. All other
 * cells show the picked image with a shadow and a delete button, whose taps are reported to the
 * OnDeleteListener set through setOnDeleteListener.
 */
package com.zenmetix.truckalliance.module.forum.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.uitls.forum_post.ForumPostUtils;

import java.util.List;

public class ForumPostAdapter extends BaseItemDraggableAdapter<LocalMedia, BaseViewHolder> {
    private OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public ForumPostAdapter(List<LocalMedia> data) {
        super(R.layout.item_forum_post, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, LocalMedia item) {
        // All four views get a visibility in both branches, so a recycled cell that switches
        // between image and add slot keeps no leftovers. setVisible(false) uses INVISIBLE, which
        // keeps each view's space in the cell.
        if(!ForumPostUtils.isEmptyPath(item)) {
            helper.setVisible(R.id.image_post, true);
            helper.setVisible(R.id.image_delete, true);
            helper.setVisible(R.id.image_add, false);
            helper.setVisible(R.id.image_shadow, true);
            // The thumbnail is decoded at 160 by 160 pixels and centre-cropped rather than loaded
            // at the picked file's full size.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider)
                    .override(160, 160)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(helper.itemView.getContext())
                    .load(item.getPath())
                    .apply(options)
                    .into((ImageView) helper.getView(R.id.image_post));

            helper.getView(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onDeleteListener != null) {
                        // The raw adapter position is passed with no header offset, and it is read
                        // at tap time, so it follows drags that reorder the cells.
                        onDeleteListener.onDelete(helper.getAdapterPosition());
                    }
                }
            });
        } else {
            helper.setVisible(R.id.image_post, false);
            helper.setVisible(R.id.image_shadow, false);
            helper.setVisible(R.id.image_delete, false);
            helper.setVisible(R.id.image_add, true);
        }
    }

    /**
     * Callback for the delete button; it receives the adapter position of the tapped cell.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
