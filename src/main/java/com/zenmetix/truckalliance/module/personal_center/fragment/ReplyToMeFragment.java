/*
 * Lists, page by page, the forum replies that other users made to the current user, using the same
 * loading hooks from the base class as the own-replies tab. Each row is kept as a raw JSON string.
 * Before opening the comment detail screen, the fragment copies the replier's student name and
 * image into the userName and userImage fields that the detail screen is given. Edits made there
 * come back as CommentListEvent posts on EventBus: the fragment registers while building the
 * adapter and unregisters in onDestroy, and notifyItem replaces the opened row in place.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.entity.event.CommentListEvent;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.forum.activity.ForumCommentDetailActivity;
import com.zenmetix.truckalliance.module.personal_center.adapter.ReplyMeAdapter;
import com.zenmetix.truckalliance.uitls.common.callback.OnCommentListener;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：回复我的
 */
public class ReplyToMeFragment extends BaseRecyclerViewFragment<String> {

    private ReplyMeAdapter adapter;
    // -1 until an item has been opened
    private int curPosition = -1;

    public static ReplyToMeFragment newInstance() {

        Bundle args = new Bundle();

        ReplyToMeFragment fragment = new ReplyToMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread because the handler changes the list and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(CommentListEvent event) {
        notifyItem(event.getItem());
    }

    /**
     * Replaces the last opened row with the edited item sent back from the detail screen, if the
     * list still holds that comment there: both reply tabs receive each event. Header views come
     * before the data rows, so their count is added to get the adapter position.
     */
    public void notifyItem(String item) {
        if(curPosition != -1 && curPosition < getmData().size() && JSON.parseObject(getmData().get(curPosition))
                .getLongValue("iD") == JSON.parseObject(item).getLongValue("iD")) {
            getmData().set(curPosition, item);
            adapter.notifyItemChanged(curPosition + adapter.getHeaderLayoutCount(), item);
        }
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        adapter = new ReplyMeAdapter(getmData());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new OnCommentListener() {
            @Override
            public void onComment(int position) {
                // Stores the tapped position so a later CommentListEvent can be matched to this
                // row.
                curPosition = position;
                String detail = getmData().get(position);
                // A fresh JSONObject is parsed from the stored string, so the added fields go only
                // to the detail screen, and the list entry is left unchanged.
                JSONObject jsonObject = JSON.parseObject(detail);
                JSONObject student = jsonObject.getJSONObject("student");
                String userName = student.getString("name");
                String imageUrl = student.getString("imageUrl");
                // Copies student.name and student.imageUrl into userName and userImage. The detail
                // screen then gets those fields under the same keys as rows from the own-replies
                // tab.
                jsonObject.put("userName", userName);
                jsonObject.put("userImage", imageUrl);
                ForumCommentDetailActivity.start(getContext(), jsonObject.toJSONString());
            }
        });
        return adapter;
    }

    private void addRecyclerViewItemDecoration() {
        getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.colorDivider)
                .sizeResId(R.dimen.dp_10)
                .build());
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        HashMap hashMap = new HashMap();
        hashMap.put("userID", LoginModel.getInstance().getUserId());
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);
        return RetrofitUtils.postRaw()
                .url("forumInterface/v1/replyMe")
                .addBody(JSON.toJSONString(hashMap))
                .build();
    }

    @Override
    protected String getUnusableTip(String response) {
        return JsonParser.getTipMessage(response);
    }

    @Override
    protected boolean isUsableDate(String response) {
        return JsonParser.isUsableDate(response);
    }

    @Override
    protected List<String> parseDate(String response) {
        return JSON.parseArray(JSON
                .parseObject(response)
                .getJSONObject("data")
                .getJSONArray("rows").toString(), String.class);
    }

    @Override
    protected View getErrorView() {
        return View.inflate(getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.include_normal_empty, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
