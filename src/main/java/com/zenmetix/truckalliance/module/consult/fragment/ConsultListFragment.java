/*
 * Shows the posts of one information type as a list of raw JSON strings, paged through
 * BaseRecyclerViewFragment's request, usability, parse and empty or error view hooks. Clicking a
 * row remembers its position and opens ForumDetailActivity with that row's JSON. A ForumListEvent
 * received later through EventBus swaps in the updated JSON if that row still holds the same post.
 * The EventBus registration is made in initAdapter and removed in onDestroy.
 */
package com.zenmetix.truckalliance.module.consult.fragment;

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
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.forum.activity.ForumDetailActivity;
import com.zenmetix.truckalliance.module.forum.adapter.ForumAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsultListFragment extends BaseRecyclerViewFragment<String> {

    /**
     * -1 means no row has been opened yet, and notifyItem ignores every event until a click sets
     * it.
     */
    private int curPosition = -1;
    private BaseQuickAdapter adapter;

    /**
     * The type is kept in the arguments, so getRequestCall can still read it after the fragment is
     * recreated.
     */
    public static ConsultListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ConsultListFragment fragment = new ConsultListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * MAIN thread mode makes the list and adapter update run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(ForumListEvent event) {
        notifyItem(event.getItem());
    }

    /**
     * Replaces the last clicked row with the updated JSON from the event, only while that row
     * still holds the same post: the list may have been reloaded since the click, and every tab
     * gets each event.
     */
    public void notifyItem(String item) {
        // Posts are matched by the long field "iD". For example, if curPosition is 3 and row 3 has
        // iD 42, only an event item with iD 42 replaces it. The size check covers a list that was
        // reloaded shorter after the click.
        if (curPosition != -1 && curPosition < getmData().size()
                && JSON.parseObject(getmData().get(curPosition)).getLongValue("iD")
                == JSON.parseObject(item).getLongValue("iD")) {
            getmData().set(curPosition, item);
            // The new JSON is passed as the change payload for that single row.
            adapter.notifyItemChanged(curPosition, item);
        }
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // Events can arrive only after the adapter exists, and onDestroy removes the registration.
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        // The adapter wraps the same list that getmData returns, so the set call in notifyItem
        // changes what the adapter draws.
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
        HashMap hashMap = new HashMap<>();
        // The body carries informationType from the arguments, the logged-in user ID, the page and
        // pageSize.
        hashMap.put("informationType", getArguments().getInt("type"));
        hashMap.put("userID", LoginModel.getInstance().getUserId());
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);
        return RetrofitUtils.postRaw()
                .url("newsInterface/v2/getInformationList")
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
    protected List<String> parseDate(String response) {
        // The rows under data.rows are kept as JSON strings and not mapped to a class. This lets a
        // row go whole to the detail screen and be replaced by an event string.
        return JSON.parseArray(JSON.parseObject(response).getJSONObject("data").getJSONArray("rows").toString(), String.class);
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
        // Unregistering here matches the registration in initAdapter, so this fragment stops
        // receiving ForumListEvent.
        EventBus.getDefault().unregister(this);
    }
}
