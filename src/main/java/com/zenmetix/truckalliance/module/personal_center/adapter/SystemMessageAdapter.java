/*
 * Binds system-message rows in a list. Each item is a JSON object text carrying createTime, price,
 * title and content. convert parses the item, fills in the time and title, and then picks one of
 * two layouts depending on whether price is empty: a plain message showing its content, or a
 * payment notice showing the amount. The link at the bottom of each row reports that row's
 * position to a listener set by the owning screen.
 */
package com.zenmetix.truckalliance.module.personal_center.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class SystemMessageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Set by the owning screen. While it is null, taps on the link do nothing.
     */
    private WatchMoreListener watchMoreListener;

    public void setWatchMoreListener(WatchMoreListener watchMoreListener) {
        this.watchMoreListener = watchMoreListener;
    }

    public SystemMessageAdapter(@Nullable List<String> data) {
        super(R.layout.item_system_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Each item must be a JSON object text. A missing key comes back as a null string rather
        // than failing here.
        JSONObject jsonObject = JSON.parseObject(item);
        String createTime = jsonObject.getString("createTime");
        String price = jsonObject.getString("price");
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        helper.setText(R.id.tv_time, createTime);
        helper.setText(R.id.tv_title, title);
        // The date line parses createTime again with TimeUtils' default pattern and keeps only
        // month and day, so a time on 5 March shows as 03月05日.
        helper.setText(R.id.tv_content_time, TimeUtils.date2String(TimeUtils.string2Date(createTime), new SimpleDateFormat("MM月dd日")));
        // A null or "" price means a plain message: the content text is shown, and the payment
        // block and the go-in row are hidden.
        if (TextUtils.isEmpty(price)) {
            helper.setGone(R.id.tv_content, true);
            helper.setGone(R.id.ll_pay_root, false);
            helper.setText(R.id.tv_content, content);
            helper.setText(R.id.tv_go_in, "查看详情>>");
            helper.setGone(R.id.ll_go_in, false);
        } else {
            // A price means a payment notice: the content text is hidden and the amount shows with
            // the yuan suffix, so price "50" gives "50元".
            helper.setGone(R.id.tv_content, false);
            helper.setGone(R.id.ll_pay_root, true);
            helper.setText(R.id.tv_pay_message, "支付金额");
            helper.setText(R.id.tv_pay_price, price + "元");
            helper.setText(R.id.tv_go_in, "查看充值明细>>");
            helper.setGone(R.id.ll_go_in, true);
        }
        // Rows are recycled, so the listener is set again on every bind. It reads the holder's
        // position at tap time instead of capturing it at bind time, so inserts or removals above
        // the row do not make it report a stale index.
        helper.getView(R.id.tv_go_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchMoreListener != null) {
                    watchMoreListener.onWatchMore(helper.getAdapterPosition());
                }

            }
        });
    }

    public interface WatchMoreListener {
        void onWatchMore(int position);
    }
}
