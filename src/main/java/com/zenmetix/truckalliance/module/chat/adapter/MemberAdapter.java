package com.zenmetix.truckalliance.module.chat.adapter;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.entity.chat.MemberEntity;

import java.util.List;

/**
 * 聊天室成员的适配器: section heads ("房主", "尊贵会员", "群成员") and member rows, each row's t being
 * the member JSON of IMUtils.getGroupMember.
 */
public class MemberAdapter extends BaseSectionQuickAdapter<MemberEntity, BaseViewHolder> {

    public MemberAdapter(@Nullable List<MemberEntity> data) {
        super(R.layout.item_member, R.layout.item_member_head, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, MemberEntity item) {
        helper.setText(R.id.tv_head, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberEntity item) {
        // Each row's t is parsed again every time the row is bound.
        JSONObject member = JSON.parseObject(item.t);
        helper.setText(R.id.tv_name, member.getString("name"));
        // The badge shows only when isVIP is exactly "会员". Any other value, or a missing one,
        // hides it.
        helper.setGone(R.id.image_vip, "会员".equals(member.getString("isVIP")));
        MemberImageAdapter.loadHead(helper.getView(R.id.image_head), member.getString("imageUrl"));
    }
}
