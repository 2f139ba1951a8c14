/*
 * Shows a group's notices in a paged list built on BaseRecyclerViewFragment. The base class is
 * supplied with the request for each page by getRequestCall, a usability check and tip for the
 * response text, the parsing of a response into rows, and the views for error and empty states.
 * Each row stays a JSON string, and tapping a row hands that string to NoticeDetailFragment.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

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
import com.zenmetix.truckalliance.module.chat.adapter.NoticeAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatNoticeListChildFragment extends BaseRecyclerViewFragment<String> {

    /**
     * The department id is stored under the "groupId" key, and getRequestCall sends it as
     * departmentID.
     */
    public static ChatNoticeListChildFragment newInstance(boolean isHome , String departmentId) {
        Bundle args = new Bundle();
        args.putBoolean("isHome",isHome);
        args.putString("groupId",departmentId);
        ChatNoticeListChildFragment fragment = new ChatNoticeListChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        // Bound to getmData() itself, so the rows the base class puts in that list are what the
        // adapter shows and what the click handler reads by position.
        NoticeAdapter adapter = new NoticeAdapter(getmData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startFragment(R.id.fragment, NoticeDetailFragment.newInstance(getmData().get(position)));
            }
        });
        return adapter;
    }

    private void addRecyclerViewItemDecoration() {
        getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.colorDivider).sizeResId(R.dimen.dp_10)
                .build());
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        // The request body is a JSON object: for page 2 with page_size 10 it holds departmentID
        // plus "page":2 and "pageSize":10, posted raw to the notice list endpoint.
        Map<String, Object> map = new HashMap<>();
        map.put("departmentID",getArguments().getString("groupId"));
        map.put("page",page);
        map.put("pageSize", page_size);
        return RetrofitUtils.postRaw().url("departmentInterface/v1/getDepartmentNoticeList")
                .addBody(JSON.toJSONString(map))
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
        // The response must hold an object "data" with an array "rows".
        JSONObject jsonObject = JSON.parseObject(data).getJSONObject("data");
        String rows = jsonObject.getJSONArray("rows").toString();
        // Re-serializing rows and parsing them as String gives one JSON text per notice object,
        // which is the form the adapter and NoticeDetailFragment receive.
        return JSON.parseArray(rows,String.class);
    }

    @Override
    protected View getErrorView() {
        // Each call inflates a new view with no parent.
        return View.inflate(getContext(), R.layout.include_normal_error,null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(),R.layout.include_normal_empty,null);
    }
}
