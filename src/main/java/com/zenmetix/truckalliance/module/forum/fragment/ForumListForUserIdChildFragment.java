/*
 * Shows the posts sent by one user as a paged list, using the user ID from its arguments in each
 * mySendForum request. Its base-class hooks build a page request, check a reply with JsonParser,
 * turn it into raw JSON strings and supply error and empty views. When a row is tapped, its
 * position is remembered and its JSON opens ForumDetailActivity. A later ForumListEvent on the
 * EventBus then puts the event's item into that remembered row.
 */
package com.zenmetix.truckalliance.module.forum.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.entity.event.ForumListEvent;
import com.zenmetix.truckalliance.module.forum.activity.ForumDetailActivity;
import com.zenmetix.truckalliance.module.forum.adapter.ForumAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForumListForUserIdChildFragment extends BaseRecyclerViewFragment<String> {

    private BaseQuickAdapter adapter;
    /**
     * Index of the last row opened; -1 means none yet, so events that arrive before any tap change
     * nothing.
     */
    private int curPosition = -1;

    public static ForumListForUserIdChildFragment newInstance(String userId) {

        Bundle args = new Bundle();
        args.putString("userId", userId);
        ForumListForUserIdChildFragment fragment = new ForumListForUserIdChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(ForumListEvent event) {
        notifyItem(event.getItem());
    }

    /**
     * Replaces the remembered row with the event's JSON and redraws only that row, passing the
     * item as the change payload.
     */
    public void notifyItem(String item) {
        if (curPosition != -1) {
            getmData().set(curPosition, item);
            adapter.notifyItemChanged(curPosition, item);
        }
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // Registration happens here and is undone in onDestroy, so the fragment receives
        // ForumListEvent from the moment the adapter is created until it is destroyed.
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        adapter = new ForumAdapter(getmData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                curPosition = position;
                ForumDetailActivity.start(getContext(), getmData().get(position));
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
        HashMap<String, Object> params = new HashMap<>();
        // Each page request sends the same user ID, read from the arguments set by newInstance,
        // plus the page number and size passed in.
        params.put("userID", getArguments().getString("userId"));
        params.put("page", page);
        params.put("pageSize", page_size);
        return RetrofitUtils.postRaw()
                .url("forumInterface/v1/mySendForum")
                .addBody(JSON.toJSONString(params))
                .build();
    }

    @Override
    protected String getUnusableTip(String data) {
        return JsonParser.getTipMessage(data);
    }

    @Override
    protected boolean isUsableDate(String data) {
        return JsonParser.isUsableDate(data);
    }

    @Override
    protected List<String> parseDate(String data) {
        // Each element of data.rows is kept as its JSON text, not mapped to a class, so rows pass
        // unchanged to the adapter, to ForumDetailActivity and to notifyItem.
        return JSON.parseArray(JSON.parseObject(data).getJSONObject("data").getJSONArray("rows").toString(), String.class);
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
