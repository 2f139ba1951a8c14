/*
 * Shows one level of a region hierarchy as a paged list and lets the user drill down through it.
 * The shared base fragment drives loading: getRequestCall builds the paged query, isUsableDate and
 * getUnusableTip judge the raw response, and parseDate turns it into AddressResponse rows in the
 * list that getmData returns. initAdapter binds that list and adds header rows. A click below
 * level 2 opens another AddressFragment for the clicked region; from level 2 on it opens
 * ChatListFragment. Each step passes on the path of names picked so far.
 */
package com.zenmetix.truckalliance.module.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.entity.main.AddressResponse;
import com.zenmetix.truckalliance.module.main.adapter.AddressAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressFragment extends BaseRecyclerViewFragment<AddressResponse> {

    /**
     * Keys for the arguments Bundle that newInstance fills and the other methods read back.
     */
    private static String PATENT_ID = "PATENT_ID";
    private static String LEVEL = "LEVEL";
    private static String LOCAL_ADDRESS = "LOCAL_ADDRESS";
    /**
     * Starts empty so that the first click yields just the clicked name. A parent fragment sets it
     * through setTipAddress before showing this one.
     */
    private String tipAddress = "";
    /**
     * Filled from the arguments in addLocalAddress.
     */
    private String localAddress;


    public void setTipAddress(String tipAddress) {
        this.tipAddress = tipAddress;
    }

    /**
     * Passes an empty local address, so addLocalAddress adds no header for fragments built this
     * way.
     */
    public static AddressFragment newInstance(String parentID, int level) {
        return newInstance(parentID, level, "");
    }

    /**
     * Values go into the arguments rather than fields, so getRequestCall, addTip and the click
     * handler read them from getArguments() later.
     */
    public static AddressFragment newInstance(String parentID, int level, String localAddress) {
        Bundle args = new Bundle();
        args.putString(PATENT_ID, parentID);
        args.putInt(LEVEL, level);
        args.putString(LOCAL_ADDRESS, localAddress);
        AddressFragment fragment = new AddressFragment();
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
        // The adapter is built on the same getmData() list that the click handler indexes by
        // position.
        BaseQuickAdapter<AddressResponse, BaseViewHolder> baseQuickAdapter = new AddressAdapter(getmData());
        // Headers appear in the order they are added, so the local address row sits above the tip
        // row.
        addLocalAddress(baseQuickAdapter);
        addTip(baseQuickAdapter);
        recyclerView.setAdapter(baseQuickAdapter);
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Levels below 2 open a deeper AddressFragment; level 2 or higher opens
                // ChatListFragment. A missing LEVEL reads as 0 and so counts as a deeper level.
                if (getArguments().getInt(LEVEL) < 2) {
                    // The path grows by plain concatenation. For example, "" plus "A" gives "A" at
                    // the first level, and the next click gives "A" plus "B", which is "AB".
                    String tipAddress = (AddressFragment.this.tipAddress + getmData().get(position).getName());
                    // The child's level comes from the clicked item's own getLevel() plus one, not
                    // from this fragment's LEVEL argument.
                    AddressFragment fragment = AddressFragment.newInstance(getmData().get(position).getID(),
                            getmData().get(position).getLevel() + 1);
                    fragment.setTipAddress(tipAddress);
                    startFragment(R.id.fragment, fragment);
                } else {
                    String tipAddress = (AddressFragment.this.tipAddress + getmData().get(position).getName());
                    // The region ID arrives as a string and must parse as an int here, or
                    // Integer.parseInt throws NumberFormatException.
                    ChatListFragment fragment = ChatListFragment.newInstance(Integer.parseInt(
                            getmData().get(position).getID()
                    ) );
                    fragment.setTipAddress(tipAddress);
                    startFragment(R.id.fragment,fragment);
                }
            }
        });
        return baseQuickAdapter;
    }

    private void addLocalAddress(BaseQuickAdapter baseQuickAdapter) {
        // The view is inflated every time, but it is added as a header only when the argument
        // holds non-empty text.
        localAddress = getArguments().getString(LOCAL_ADDRESS);
        View localAddressView = View.inflate(getContext(), R.layout.item_location_address, null);
        TextView local = localAddressView.findViewById(R.id.tv_address);
        if (!TextUtils.isEmpty(localAddress)) {
            local.setText(localAddress);
            baseQuickAdapter.addHeaderView(localAddressView);
        }
    }

    private void addTip(BaseQuickAdapter baseQuickAdapter) {
        View tipView = View.inflate(getContext(), R.layout.item_address, null);
        TextView tip = tipView.findViewById(R.id.tv_address);
        // Level 1 shows a fixed label. Level 2 and every other value show the accumulated
        // tipAddress, so the last two branches behave the same.
        switch (getArguments().getInt(LEVEL)) {
            case 1:
                tip.setText("省");
                baseQuickAdapter.addHeaderView(tipView);
                break;
            case 2:
                tip.setText(tipAddress);
                baseQuickAdapter.addHeaderView(tipView);
                break;
            default:
                tip.setText(tipAddress);
                baseQuickAdapter.addHeaderView(tipView);
                break;
        }
    }

    @Override
    protected RequestCall getRequestCall(final int page, final int page_size) {
        // The request body is a JSON object with parentID from the arguments plus the page and
        // pageSize that the base class passes in.
        HashMap hashMap = new HashMap();
        hashMap.put("parentID", getArguments().getString(PATENT_ID));
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);
        return RetrofitUtils.postRaw().url("regionInterface/v1/getRegionList")
                .addBody(JSON.toJSONString(hashMap)).build();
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
    protected List<AddressResponse> parseDate(String response) {
        // Expects a top-level object whose data object holds a rows array. A missing data object
        // makes the chained getJSONArray call throw a NullPointerException. The rows are
        // serialized again and mapped to AddressResponse.
        JSONArray rowsJsonArray = JSON.parseObject(response).getJSONObject("data").getJSONArray("rows");
        List<AddressResponse> list = new ArrayList<>();
        list.addAll(JSON.parseArray(rowsJsonArray.toString(), AddressResponse.class));
        return list;
    }

    @Override
    protected View getErrorView() {
        // A new view is inflated on each call, so no view instance is shared between calls.
        return View.inflate(getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.include_normal_empty, null);
    }


}
