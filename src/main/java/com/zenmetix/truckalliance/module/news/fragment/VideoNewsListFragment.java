/*
 * Lists the videos of one news category as a paged RecyclerView, taking the category id from the
 * fragment arguments. The base class receives the adapter, a request builder for a given page, a
 * success test, a parser, and the error and empty views. Each row stays a raw JSON string, which
 * both the list adapter and the detail screen receive.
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
import com.zenmetix.truckalliance.module.news.activity.VideoNewsDetailActivity;
import com.zenmetix.truckalliance.module.news.adapter.VideoNewsListAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import java.util.HashMap;
import java.util.List;

/**
 * 视频资讯列表 界面
 */

public class VideoNewsListFragment extends BaseRecyclerViewFragment<String> {

    private static final String BUNDLE_NEWS_TYPE = "newsType";

    /**
     * newsType is the category id from the tab; it is stored in arguments so it survives the
     * fragment being recreated.
     */
    public static VideoNewsListFragment newInstance(int newsType) {

        Bundle args = new Bundle();
        args.putInt(BUNDLE_NEWS_TYPE,newsType);

        VideoNewsListFragment fragment = new VideoNewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // Gives the base class's RecyclerView a divider-coloured background and a vertical linear
        // layout before the adapter is attached.
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.colorDivider));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares the list returned by getmData, which the click handler below also
        // indexes.
        BaseQuickAdapter<String,BaseViewHolder> baseQuickAdapter = new VideoNewsListAdapter(getmData());
        recyclerView.setAdapter(baseQuickAdapter);
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked position indexes getmData directly, and that row's JSON string is
                // handed to the detail activity.
                VideoNewsDetailActivity.start(getContext(),getmData().get(position));
            }
        });
        return baseQuickAdapter;
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("type",1);
        // Reads the id stored by newInstance and sends it under the key newsType, alongside type,
        // page and pageSize.
        param.put(BUNDLE_NEWS_TYPE,getArguments().getInt(BUNDLE_NEWS_TYPE));
        param.put("page",page);
        param.put("pageSize",page_size);

        return RetrofitUtils.postRaw().url("newsInterface/v1/getNewsList")
                .addBody(JSON.toJSONString(param)).build();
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
        // Expects a data object holding a rows array. Each row is re-serialised to a JSON string,
        // so a rows array of two objects gives a list of two strings.
        return JSON.parseArray(JSON.parseObject(response).getJSONObject("data").getJSONArray("rows").toString(),
                String.class) ;
    }

    @Override
    protected View getErrorView() {
        return View.inflate(getContext(), R.layout.include_normal_error,null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.include_normal_empty,null);
    }
}
