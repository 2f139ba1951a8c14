/*
 * Binds payment records, one raw JSON string per row, showing the date part of createTime, the
 * reason and the amount, with rows striped by position.
 */
package com.zenmetix.truckalliance.module.personal_center.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;

import java.util.List;

/**
 * 支付记录的适配器
 */

public class PayAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PayAdapter(@Nullable List<String> data) {
        super(R.layout.item_pay, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {

        JSONObject jsonObject = JSON.parseObject(item);

        String createTime = jsonObject.getString("createTime");
        String money = jsonObject.getString("money");
        String content = jsonObject.getString("payReason");

        // Keeps only the text before the first space, so a time with a date and a clock part shows
        // just the date. A createTime with no space is shown whole.
        helper.setText(R.id.tv_time, createTime.split(" ")[0]);
        helper.setText(R.id.tv_content, content);
        helper.setText(R.id.tv_price, money);

        // Even adapter positions get the divider colour and odd ones white. Both branches set a
        // colour, so a recycled row never keeps the wrong stripe.
        if (helper.getAdapterPosition() % 2 == 0) {
            helper.itemView.setBackgroundColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorDivider));
        } else {
            helper.itemView.setBackgroundColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorWhite));
        }
    }
}
