/*
 * Shows a paged list of notices for the logged-in user. The overridden hooks supply the base
 * recycler fragment with the adapter, the request for a given page, the validity check and tip
 * text from JsonParser, the row parser, and the error and empty views. Each row is kept as a raw
 * JSON string. Tapping a row's "watch more" action opens PayDetailActivity with that string.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.personal_center.activity.PayDetailActivity;
import com.zenmetix.truckalliance.module.personal_center.adapter.SystemMessageAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageFragment extends BaseRecyclerViewFragment<String> {

    public static SystemMessageFragment newInstance() {
        Bundle args = new Bundle();
        SystemMessageFragment fragment = new SystemMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // The 10dp top padding, combined with setClipToPadding(false), offsets the first item
        // while letting scrolled items draw through the padding area.
        final RecyclerView recyclerView = getRecyclerView();
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, ConvertUtils.dp2px(10), 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built over the same list returned by getmData. A position reported by the
        // watch-more callback therefore indexes directly into that list.
        SystemMessageAdapter baseQuickAdapter = new SystemMessageAdapter(getmData());
        baseQuickAdapter.setWatchMoreListener(new SystemMessageAdapter.WatchMoreListener() {
            @Override
            public void onWatchMore(int position) {
                PayDetailActivity.start(getContext(),getmData().get(position));
            }
        });

        recyclerView.setAdapter(baseQuickAdapter);
        return baseQuickAdapter;
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        // Builds a JSON body such as {"userID":..,"page":2,"pageSize":20}, posted raw to the
        // notice endpoint. The page numbering scheme is whatever the base class passes in.
        Map<String,Object> map = new HashMap<>();
         map.put("userID", LoginModel.getInstance().getUserId());
         map.put("page", page);
         map.put("pageSize", page_size);

        return RetrofitUtils.postRaw()
                .url("userInterface/v1/myNotice")
                .addBody(JSON.toJSONString(map))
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
        // Expects the response to contain a data object with a rows array. Each element is
        // converted to a String, so an object row becomes its JSON text for the adapter and
        // PayDetailActivity.
        JSONObject jsonObject = JSON.parseObject(response);

        JSONArray rowsJsonArray = jsonObject.getJSONObject("data")
                .getJSONArray("rows");
        List<String> list = new ArrayList<>();
        list.addAll(JSON.parseArray(rowsJsonArray.toString(),String.class));

        return list;
    }

    @Override
    protected View getErrorView() {
        // Inflates a new view with no parent on every call, so the caller gets a detached view it
        // can attach itself.
        return View.inflate(getContext(),R.layout.include_normal_error,null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(),R.layout.include_normal_empty,null);
    }
}
