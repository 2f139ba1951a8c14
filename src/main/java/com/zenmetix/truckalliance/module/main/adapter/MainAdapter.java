/*
 * Renders department rooms as chat rows: a cropped logo loaded by Glide, the name, the member
 * count with 人 appended, and the founder's name or a 暂无房主 fallback, all sized by the stored
 * font-size setting. A tap on the row's go-in label passes the bound department to the
 * OnGoInListener that was set, if any.
 */
package com.zenmetix.truckalliance.module.main.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.entity.main.DepartmentResponse;
import com.zenmetix.truckalliance.model.wordsize.WordSizeModel;

import java.util.List;

/**
 * Department rows, drawn like MainFragment's local chat header; "进入" goes to the listener.
 */
public class MainAdapter extends BaseQuickAdapter<DepartmentResponse, BaseViewHolder> {
    /**
     * Stays null until setListener is called; taps before that are ignored.
     */
    private OnGoInListener listener;

    public MainAdapter(@Nullable List<DepartmentResponse> data) {
        super(R.layout.item_main_chat, data);
    }

    public void setListener(OnGoInListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final DepartmentResponse item) {
        // Logos are cropped to fill, decoded at 160×160 and cached on disk both as source and as
        // resized result; the divider colour shows while loading.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider)
                .override(160, 160)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(helper.itemView.getContext()).load(item.getDepartment_LogoUrl()).apply(options)
                .into((ImageView) helper.getView(R.id.image_chat_cover));
        helper.setText(R.id.tv_char_name, item.getDepartment_Name());
        // The count is concatenated, so 12 becomes "12人".
        helper.setText(R.id.tv_chat_number, item.getDepartment_Number() + "人");
        // The owner falls back when there is no founder object or its name is null or empty.
        if (item.getFounderInfo() != null && !TextUtils.isEmpty(item.getFounderInfo().getName())) {
            helper.setText(R.id.tv_chat_owner, item.getFounderInfo().getName());
        } else {
            helper.setText(R.id.tv_chat_owner, "暂无房主");
        }
        // The setting is read on every bind, so MainFragment's notifyDataSetChanged after a change
        // resizes the rows; the sizes are the header's (18/18/18/20 big, 14/14/14/16 normal).
        int size = new WordSizeModel().getStatus() ? 18 : 14;
        ((TextView) helper.getView(R.id.tv_char_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        ((TextView) helper.getView(R.id.tv_chat_number)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        ((TextView) helper.getView(R.id.tv_chat_owner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        TextView goIn = helper.getView(R.id.tv_chat_go_in);
        goIn.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 2);
        // A new click listener is set on each bind because view holders are recycled; capturing
        // the final item makes the tap report the department now shown in that row.
        goIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoIn(item);
                }
            }
        });
    }

    public interface OnGoInListener {
        void onGoIn(DepartmentResponse department);
    }
}
