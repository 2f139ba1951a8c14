/*
 * Draws list rows whose four text views switch between a normal and a large type size. setBig
 * flips the mode and redraws every bound row. The go-in text is always 2 sp larger than the other
 * three.
 */
package com.zenmetix.truckalliance.module.personal_center.adapter;

import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;

import java.util.List;

public class WordSizeAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    /**
     * False by default, so rows start at the normal sizes.
     */
    private boolean isBig;

    public void setBig(boolean big) {
        isBig = big;
        // Without the full refresh, rows already on screen would keep their old sizes until they
        // were rebound.
        notifyDataSetChanged();
    }

    public WordSizeAdapter(@Nullable List<String> data) {
        super(R.layout.item_word_size, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvName=helper.getView(R.id.tv_char_name);
        TextView tvNum=helper.getView(R.id.tv_chat_number);
        TextView tvOwner=helper.getView(R.id.tv_chat_owner);
        TextView tvGo=helper.getView(R.id.tv_chat_go_in);
        // Large mode uses 18 sp for the three labels and 20 sp for go-in. Normal mode uses 14 sp
        // and 16 sp.
        if (isBig){
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            tvOwner.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }else {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tvOwner.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        }
    }
}
