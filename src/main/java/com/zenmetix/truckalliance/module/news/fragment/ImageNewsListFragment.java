/*
 * Shows a paged list of image-news items for one category, using hooks of
 * BaseRecyclerViewFragment. getRequestCall builds the request for a page, isUsableDate and
 * getUnusableTip judge a response, and parseDate extracts the rows. The error and empty views are
 * also supplied here. Items stay raw JSON strings: the adapter parses them for display, and a
 * click passes them unchanged to the detail screen.
 */
package com.zenmetix.truckalliance.module.news.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.module.news.activity.ImageNewsDetailActivity;
import com.zenmetix.truckalliance.module.news.adapter.ImageNewsListAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import java.util.HashMap;
import java.util.List;

public class ImageNewsListFragment extends BaseRecyclerViewFragment<String> {
    /**
     * Shared by newInstance and getRequestCall, so the category ID stored at creation is what each
     * page request sends.
     */
    private static final String BUNDLE_NEWS_TYPE = "newsType";

    public static ImageNewsListFragment newInstance(int newsType) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_NEWS_TYPE, newsType);
        ImageNewsListFragment fragment = new ImageNewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        // Gives the list the divider colour behind its rows.
        recyclerView.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.colorDivider));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given the getmData list, the same list the click handler reads, so a
        // clicked position maps to the item shown there.
        BaseQuickAdapter<String, BaseViewHolder> imageNewsListAdapter = new ImageNewsListAdapter(getmData());
        recyclerView.setAdapter(imageNewsListAdapter);
        imageNewsListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen with the clicked item's raw JSON string.
                ImageNewsDetailActivity.start(getContext(), getmData().get(position));
            }
        });
        return imageNewsListAdapter;
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", 0);
        // Category ID from the arguments, set by newInstance.
        map.put("newsType", getArguments().getInt(BUNDLE_NEWS_TYPE));
        // page and page_size are sent exactly as the caller passes them.
        map.put("page", page);
        map.put("pageSize", page_size);
        return RetrofitUtils.postRaw().url("newsInterface/v1/getNewsList")
                .addBody(JSON.toJSONString(map)).build();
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
        // Expects a response of the form {"data":{"rows":[...]}}. Each row object becomes its JSON
        // text, which is what the adapter and detail screen parse later.
        return JSON.parseArray(JSON.parseObject(data).getJSONObject("data").getJSONArray("rows").toString(), String.class);
    }

    @Override
    protected View getErrorView() {
        // A new view is inflated on every call, with no parent.
        return View.inflate(getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.include_normal_empty, null);
    }
}
