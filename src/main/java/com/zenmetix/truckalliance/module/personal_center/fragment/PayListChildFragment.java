/*
 * Supplies the base list fragment with paged payment records for the signed-in user and a
 * PayAdapter to show them. Each record is held as its raw JSON text, and the other overrides give
 * the response check, the error message and the empty/error views.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.personal_center.adapter.PayAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description :  账单
 */
public class PayListChildFragment extends BaseRecyclerViewFragment<String> {


    public static PayListChildFragment newInstance() {
        Bundle args = new Bundle();
        PayListChildFragment fragment = new PayListChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        // With clipping off, rows can scroll into the RecyclerView's padding instead of being cut
        // at its edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PayAdapter baseQuickAdapter = new PayAdapter(getmData());
        // The child-click listener is registered but does nothing.
        baseQuickAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        recyclerView.setAdapter(baseQuickAdapter);
        return baseQuickAdapter;
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        // The body looks like {"userID":…,"page":1,"pageSize":10} for whatever page and size the
        // base class asks for; this call is built but not run here.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userID", LoginModel.getInstance().getUserId());
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);

        return RetrofitUtils.postRaw().url("userInterface/v1/payRecord")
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
        // data.rows must be present; if data is absent, the chained getJSONArray call throws.
        JSONArray rowsJsonArray = JSON.parseObject(response).getJSONObject("data").getJSONArray("rows");
        List<String> list = new ArrayList<>();

        // Each record becomes its JSON text and is copied into a new ArrayList that the caller is
        // free to change.
        list.addAll(JSON.parseArray(rowsJsonArray.toString(), String.class));
        return list;
    }

    @Override
    protected View getErrorView() {
        return View.inflate(getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.include_normal_empty, null);
    }
}
