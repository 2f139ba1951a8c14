/*
 * Shows one tab of the forum list, paging posts from getNoteList with the tab index from its
 * arguments as hotOrNew, along with the logged-in user's ID. Rows are raw JSON strings; a tap
 * remembers the row position and opens ForumDetailActivity, and a ForumListEvent updates the
 * remembered row. Because every live tab hears the same event, the update is applied only when the
 * event's post ID matches the ID in the remembered row.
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

public class ForumListFragment extends BaseRecyclerViewFragment<String> {

    private BaseQuickAdapter adapter;
    /**
     * Position of the row last opened from this tab; it stays -1 until the first tap, which makes
     * notifyItem ignore events.
     */
    private int curPosition = -1;

    public static ForumListFragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        ForumListFragment fragment = new ForumListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(ForumListEvent event) {
        notifyItem(event.getItem());
    }

    /**
     * Example: if this tab last opened row 3, whose iD is 57, an event carrying iD 57 replaces row
     * 3, while one carrying iD 60 leaves it alone; getLongValue yields 0 when iD is absent.
     */
    public void notifyItem(String item) {
        // Both tabs receive each event: a tab replaces its row only with the same post.
        if (curPosition != -1 && JSON.parseObject(getmData().get(curPosition)).getLongValue("iD")
                == JSON.parseObject(item).getLongValue("iD")) {
            getmData().set(curPosition, item);
            adapter.notifyItemChanged(curPosition, item);
        }
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // Registered here and unregistered in onDestroy; both tabs register, so one event reaches
        // each page that is alive, and notifyItem checks that it is about that page's row.
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        adapter = new ForumAdapter(getmData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Recorded before the detail screen opens; notifyItem later compares this row's iD
                // with the event's.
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
        // Tab index 0 or 1 from ForumFragment's adapter becomes hotOrNew, and that is the only
        // value that tells the two tabs' requests apart.
        params.put("hotOrNew", getArguments().getInt("position"));
        // The user ID is read from LoginModel on every page request, so it reflects the login
        // state at that moment.
        params.put("userID", LoginModel.getInstance().getUserId());
        params.put("page", page);
        params.put("pageSize", page_size);
        return RetrofitUtils.postRaw()
                .url("forumInterface/v1/getNoteList")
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
        // Rows stay as JSON strings, which is what lets notifyItem parse iD out of both the stored
        // row and the event item.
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
