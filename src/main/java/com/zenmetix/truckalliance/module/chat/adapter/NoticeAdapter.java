package com.zenmetix.truckalliance.module.chat.adapter;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;

import java.util.List;

/**
 * 群公告列表的适配器: the notice card of NoticeDetailFragment, one per notice JSON.
 */
public class NoticeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public NoticeAdapter(@Nullable List<String> data) {
        super(R.layout.include_notice_content, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        JSONObject notice = JSON.parseObject(item);
        helper.setText(R.id.tv_title, notice.getString("title"));
        // The author's name and the creation time share one line, separated by a space. Each
        // notice needs a student object holding the name.
        helper.setText(R.id.tv_name_time, notice.getJSONObject("student").getString("name") + " "
                + notice.getString("createTime"));
        helper.setText(R.id.tv_content, notice.getString("content"));
    }
}
