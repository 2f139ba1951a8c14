/*
 * Lists the departments of one region, chosen by an int region ID in the fragment arguments, with
 * the same paged loading flow as the shared base fragment. getRequestCall posts the region ID and
 * page values, isUsableDate and getUnusableTip judge the response, and parseDate maps its rows to
 * DepartmentResponse items. initAdapter binds those items to MainAdapter and shows the region path
 * as a header. Its go-in callback hands the chosen department to IMUtils.goDepartment.
 */
package com.zenmetix.truckalliance.module.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.entity.main.DepartmentResponse;
import com.zenmetix.truckalliance.module.main.adapter.MainAdapter;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatListFragment extends BaseRecyclerViewFragment<DepartmentResponse> {

    private static final String REGIONPID = "REGIONPID";
    /**
     * Has no default value, so it stays null unless setTipAddress is called. In that case the
     * header shows empty text.
     */
    private String tipAddress;

    public void setTipAddress(String tipAddress) {
        this.tipAddress = tipAddress;
    }

    /**
     * The region ID is stored as an int, so a caller holding a string ID must parse it first.
     */
    public static ChatListFragment newInstance(int regionPID) {
        Bundle args = new Bundle();
        args.putInt(REGIONPID, regionPID);
        ChatListFragment fragment = new ChatListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected BaseQuickAdapter initAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.colorDivider).size(1).build());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // swallow layout errors raised while the data set changes during layout
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        // MainAdapter wraps the base class's data list, so pages loaded later show up in the same
        // adapter.
        MainAdapter baseQuickAdapter = new MainAdapter(getmData());
        addTip(baseQuickAdapter);
        recyclerView.setAdapter(baseQuickAdapter);
        // This listener replaces an item click listener. MainAdapter calls onGoIn with the chosen
        // item, and the item is passed along with this fragment to IMUtils.goDepartment.
        baseQuickAdapter.setListener(new MainAdapter.OnGoInListener() {
            @Override
            public void onGoIn(DepartmentResponse departmentResponse) {
                IMUtils.goDepartment(ChatListFragment.this, departmentResponse);
            }
        });
        return baseQuickAdapter;
    }


    private void addTip(BaseQuickAdapter baseQuickAdapter) {
        View tipView = View.inflate(getContext(), R.layout.item_address, null);
        TextView tip = tipView.findViewById(R.id.tv_address);
        // The text is read when initAdapter runs, so setTipAddress must be called before that
        // point or the header shows the value current at that time.
        tip.setText(tipAddress);
        baseQuickAdapter.addHeaderView(tipView);
    }

    @Override
    protected RequestCall getRequestCall(final int page, final int page_size) {
        HashMap hashMap = new HashMap();
        // Sends the region ID as a number under regionPID, along with the page values from the
        // base class.
        hashMap.put("regionPID", getArguments().getInt(REGIONPID));
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);
        // Unlike the region request, this call is tagged with the fragment instance.
        return RetrofitUtils.postRaw().url("indexInterface/v1/getDepartmentList")
                .addBody(JSON.toJSONString(hashMap)).tag(this).build();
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
    protected List<DepartmentResponse> parseDate(String response) {
        // Reads the data.rows array, just as the region list does. Each row is converted to a
        // DepartmentResponse, and a missing data object throws a NullPointerException at this
        // point.
        JSONArray rowsJsonArray = JSON.parseObject(response).getJSONObject("data").getJSONArray("rows");
        List<DepartmentResponse> list = new ArrayList<>();
        list.addAll(JSON.parseArray(rowsJsonArray.toString(), DepartmentResponse.class));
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
