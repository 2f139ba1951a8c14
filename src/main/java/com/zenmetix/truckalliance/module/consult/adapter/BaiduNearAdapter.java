/*
 * Binds nearby-place search results to item_baidu_near rows, where each result is kept as a raw
 * JSON object string.
 */
package com.zenmetix.truckalliance.module.consult.adapter;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;

import java.util.List;

public class BaiduNearAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public BaiduNearAdapter(@Nullable List<String> data) {
        super(R.layout.item_baidu_near, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Each row parses its string again, and its "name" and "address" fields fill the title and
        // address views.
        JSONObject jsonObject = JSON.parseObject(item);
        String name = jsonObject.getString("name");
        String address = jsonObject.getString("address");

        helper.setText(R.id.tv_title, name);
        helper.setText(R.id.tv_address, address);
    }

}
