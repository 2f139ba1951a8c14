/*
 * Shows the signed-in user's own forum posts as a paged list and lets them open, pin or delete
 * each one. Each row is held as its raw JSON text, and the iD field inside it identifies the post.
 * The base list fragment gets its request, response check, parsing and empty/error views from the
 * overrides here. initAdapter registers on the default EventBus, and onDestroy unregisters. After
 * a successful pin, a ForumListEvent carrying the updated JSON is posted to that bus. onItemChange
 * receives it, and notifyItem swaps the row back in using curPosition, the last row that was
 * opened or pinned.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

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
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.event.ForumListEvent;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.forum.activity.ForumDetailActivity;
import com.zenmetix.truckalliance.module.personal_center.adapter.MyPostByMeAdapter;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Description :  我的帖子-我发出的
 */
public class MyPostByMeFragment extends BaseRecyclerViewFragment<String> {


    /**
     * Kept as a field so that notifyItem can redraw a single row without rebuilding the list.
     */
    private MyPostByMeAdapter adapter;
    /**
     * Index of the row last opened or asked to be pinned; -1 until then, and while -1, update
     * events are ignored.
     */
    private int curPosition = -1;

    /**
     * Takes no arguments; the empty Bundle is attached only so getArguments() is non-null.
     */
    public static MyPostByMeFragment newInstance() {
        Bundle args = new Bundle();
        MyPostByMeFragment fragment = new MyPostByMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread, so notifyItem can touch the list and adapter directly. This
     * receives every ForumListEvent on the default bus, including the one this fragment posts
     * after a pin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(final ForumListEvent event) {
        notifyItem(event.getItem());
    }

    /**
     * Replaces the row at curPosition with the event's JSON string, only while the list still
     * holds the same post there (a refresh may have shrunk or reordered it).
     */
    public void notifyItem(final String item) {
        // For example, with curPosition 2, five rows and row 2 holding iD 77, an item whose iD is
        // 77 replaces row 2 and redraws only that row. With curPosition 2 and only two rows after
        // a refresh, the size check stops it before get() can throw. getLongValue reads a missing
        // iD as 0, so two objects that both lack iD count as the same post.
        if (curPosition != -1 && curPosition < getmData().size() && JSON.parseObject(getmData().get(curPosition))
                .getLongValue("iD") == JSON.parseObject(item).getLongValue("iD")) {
            getmData().set(curPosition, item);
            adapter.notifyItemChanged(curPosition, item);
        }
    }

    /**
     * Besides building the adapter, this registers the fragment for ForumListEvent. Registration
     * happens here rather than at creation, so events posted before the list exists are not
     * received.
     */
    @Override
    protected BaseQuickAdapter initAdapter() {
        //注册监听
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        adapter = new MyPostByMeAdapter(getmData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Recording the row before leaving means a ForumListEvent that arrives later is
                // checked against this row.
                curPosition = position;
                ForumDetailActivity.start(getContext(), getmData().get(position));
            }
        });
        adapter.setOnTopListener(new MyPostByMeAdapter.OnTopListener() {
            @Override
            public void onTop(final int position) {
                // Set before the dialog shows, so the event posted on success is matched against
                // the row being pinned.
                curPosition = position;
                new TipDialogHandler()
                        .setTitle("我的帖子")
                        .setMessage("一个月内只用三次置顶置顶机会，是否置顶")
                        .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                            }
                        })
                        .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                                // The row is parsed when the user confirms, not when the dialog
                                // opens. The request body looks like {"userID":…,"forumID":77} for
                                // a post with iD 77.
                                final JSONObject jsonObject = JSON.parseObject(getmData().get(position));
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("userID", LoginModel.getInstance().getUserId());
                                hashMap.put("forumID", jsonObject.getLongValue("iD"));

                                RetrofitUtils.postRaw().url("forumInterface/v1/sendTop")
                                        .addBody(JSON.toJSONString(hashMap))
                                        .build()
                                        .execute(new CustomCallback(getContext(), true, true) {
                                            @Override
                                            protected void onSuccess(Call call, String response) {
                                                // The flag is set on the parsed copy, not on the
                                                // list. The event then carries the whole updated
                                                // JSON back through onItemChange, and notifyItem
                                                // writes it into the list only if curPosition still
                                                // points at the same iD.
                                                jsonObject.put("isTop", 1);
                                                //发一个通知置顶的事件
                                                EventBus.getDefault().post(new ForumListEvent(jsonObject.toJSONString()));
                                            }

                                            @Override
                                            public void onError(Call call, Throwable throwable) {
                                                // The base error handling runs first. The dialog
                                                // that follows is the same for every failure,
                                                // whatever its cause.
                                                super.onError(call, throwable);
                                                new TipDialogHandler().setTitle("置顶失败！").setMessage("您当月的置顶次数（3次）剩余0次").setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                                                    @Override
                                                    public void onClick() {
                                                    }
                                                }).showDialog(getContext());
                                            }
                                        });
                            }
                        })
                        .showDialog(getContext());
            }
        });
        adapter.setOnDeleteListener(new MyPostByMeAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position) {
                new TipDialogHandler()
                        .setTitle("我的帖子")
                        .setMessage("是否确定删除当前帖子？")
                        .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                            }
                        })
                        .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                                // Only the post's iD is sent, in the same userID/forumID body
                                // shape as the pin request.
                                JSONObject jsonObject = JSON.parseObject(getmData().get(position));
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("userID", LoginModel.getInstance().getUserId());
                                hashMap.put("forumID", jsonObject.getLongValue("iD"));

                                RetrofitUtils.postRaw().url("forumInterface/v1/deleteForum")
                                        .addBody(JSON.toJSONString(hashMap))
                                        .build()
                                        .execute(new CustomCallback(getContext(), true, true) {
                                            @Override
                                            protected void onSuccess(Call call, String response) {
                                                // The whole list is reloaded instead of removing one
                                                // row. curPosition keeps its old index, and
                                                // notifyItem's iD check stops a later event from
                                                // landing on a different post.
                                                onRefresh();
                                            }
                                        });
                            }
                        })
                        .showDialog(getContext());
            }
        });
        return adapter;
    }

    /**
     * Draws a horizontal divider between rows, with its colour and thickness taken from resources.
     */
    private void addRecyclerViewItemDecoration() {
        getRecyclerView()
                .addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                        .colorResId(R.color.colorDivider)
                        .sizeResId(R.dimen.dp_10)
                        .build());
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        // The base class passes in page and page_size. This only builds the mySendForum call; it
        // does not run it.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userID", LoginModel.getInstance().getUserId());
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);

        return RetrofitUtils.postRaw().url("forumInterface/v1/mySendForum")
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
        // Expects data.rows in the response, and a response without data fails with a
        // NullPointerException. Each element is turned into its JSON text; for example, rows
        // [{"iD":5}] become the one string {"iD":5}.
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
        // Pairs with the register call in initAdapter, so no ForumListEvent reaches a destroyed
        // fragment.
        super.onDestroy();
        //反注册
        EventBus.getDefault().unregister(this);
    }
}
