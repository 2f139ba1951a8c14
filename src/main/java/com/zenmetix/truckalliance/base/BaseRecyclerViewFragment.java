/*
 * Generic pull-to-refresh list fragment with paging, in which subclasses supply the adapter, the
 * request for a given page, and how to check and parse a String response into rows of type T. A
 * refresh requests FIRST_PAGE and replaces the rows. Load-more requests curPage + 1 and appends,
 * so curPage names the last page whose rows were added. Each path switches the other off while it
 * runs. Failures and empty results show retry views, either as the adapter's empty view or, when
 * headers exist, as a footer.
 */
package com.zenmetix.truckalliance.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pritevel.retrofitutils.call.RequestCall;
import com.pritevel.retrofitutils.callback.StringCallBack;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.uitls.common.parser.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BaseRecyclerViewFragment<T> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;
    private View empty;
    private View error;
    private View foot_empty;
    private View foot_fail;
    /**
     * Reset to FIRST_PAGE on each successful refresh and raised by one on each non-empty page.
     */
    private int curPage = FIRST_PAGE;
    private List<T> mData = new ArrayList<>();
    /**
     * Only the latest request is kept, so onDestroyView cancels just that one.
     */
    private RequestCall call;
    private static final int PAGE_SIZE = 20;
    private static final int FIRST_PAGE = 1;

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public BaseQuickAdapter getAdapter() {
        return adapter;
    }

    public List<T> getmData() {
        return mData;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_base_recycler_view;
    }

    @Override
    protected void onCreateView(View view, final Bundle savedInstanceState) {
        initView(view);
        adapter = initAdapter();
        initListener();
        // Posted so the first load starts after onCreateView returns and the view is attached,
        // with the adapter and listeners already in place.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getBaseActivity(), R.color.colorPrimary),
                ContextCompat.getColor(getBaseActivity(), R.color.colorYellow),
                ContextCompat.getColor(getBaseActivity(), R.color.colorGray)
        );
        empty = getEmptyView();
        error = getErrorView();
        // Footer views are inflated once and reused whenever a list with headers fails or comes
        // back empty.
        foot_fail = View.inflate(getContext(), R.layout.include_foot_fail, null);
        foot_empty = View.inflate(getContext(), R.layout.include_foot_empty, null);
    }

    @Override
    public void onRefresh() {
        call = getRequestCall(FIRST_PAGE, PAGE_SIZE);
        call.execute(new StringCallBack() {
            @Override
            public void onBefore(Call call) {
                super.onBefore(call);
                setRefresh(true);
                // Clearing before the request means a failed or null refresh leaves an empty list
                // rather than stale rows.
                mData.clear();
                adapter.notifyDataSetChanged();
                // Load-more stays off until onAfter so a page request cannot run alongside the
                // refresh.
                adapter.setEnableLoadMore(false);
                if (adapter.getHeaderLayoutCount() == 0) {
                    // A blank FrameLayout hides any empty or error view left from an earlier
                    // refresh while loading.
                    adapter.setEmptyView(new FrameLayout(getContext()));
                }
                if (adapter.getFooterLayoutCount() != 0) {
                    adapter.removeAllFooterView();
                }
            }

            @Override
            public void onError(Call call, Throwable e) {
                ErrorHandler.handler(call, e, false);
                LogUtils.e("onRefresh " + e.getMessage());
                // With headers, the failure is shown as a footer under them. An existing footer is
                // replaced rather than a second one added.
                if (adapter.getHeaderLayoutCount() > 0) {
                    foot_fail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRefresh();
                        }
                    });
                    if (adapter.getFooterLayoutCount() > 0) {
                        adapter.setFooterView(foot_fail);
                    } else {
                        adapter.addFooterView(foot_fail);
                    }
                } else {
                    // Without headers, the error view fills the list, and tapping it retries the
                    // refresh.
                    error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRefresh();
                        }
                    });
                    adapter.setEmptyView(error);
                }
            }

            @Override
            public void onResponse(Call call, String response) {
                if (isUsableDate(response)) {
                    List<T> data = parseDate(response);
                    // A null parse only logs, which leaves the list cleared by onBefore.
                    if (data == null) {
                        LogUtils.e("onRefresh data is null");
                    } else if (data.size() == 0) {
                        if (adapter.getHeaderLayoutCount() > 0) {
                            foot_empty.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRefresh();
                                }
                            });
                            if (adapter.getFooterLayoutCount() > 0) {
                                adapter.setFooterView(foot_empty);
                            } else {
                                adapter.addFooterView(foot_empty);
                            }
                        } else {
                            empty.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRefresh();
                                }
                            });
                            adapter.setEmptyView(empty);
                        }
                    } else {
                        mData.clear();
                        // Rows are replaced and curPage is reset, so the next load-more asks for
                        // page 2.
                        mData.addAll(parseDate(response));
                        adapter.notifyDataSetChanged();
                        curPage = FIRST_PAGE;
                    }
                } else {
                    // Responses rejected by isUsableDate take the same path as network failures,
                    // with getUnusableTip as the message.
                    onError(call, new RuntimeException(getUnusableTip(response)));
                }
            }

            @Override
            public void onAfter(Call call) {
                super.onAfter(call);
                setRefresh(false);
                // Runs after success and failure alike, so paging is re-enabled after every
                // refresh.
                adapter.setEnableLoadMore(true);
            }
        });

    }

    @Override
    public void onLoadMoreRequested() {
        // For example, with curPage 3 this asks for page 4. curPage only becomes 4 when rows
        // arrive, so a failed page is requested again on retry.
        call = getRequestCall(curPage + 1, PAGE_SIZE);
        call.execute(new StringCallBack() {
            @Override
            public void onBefore(Call call) {
                super.onBefore(call);
                // Pull-to-refresh is blocked while a page loads so the two paths cannot change
                // mData at the same time.
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onError(Call call, Throwable e) {
                ErrorHandler.handler(call, e, true);
                LogUtils.e("onLoadMoreRequested " + e.getMessage());
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(Call call, String response) {
                if (isUsableDate(response)) {
                    List<T> data = parseDate(response);
                    if (data == null) {
                        LogUtils.e("onLoadMoreRequested data is null");
                        // A null parse still completes the load, so the adapter can request more
                        // later.
                        adapter.loadMoreComplete();
                    } else if (data.size() == 0) {
                        // An empty page marks the end of the list and leaves curPage unchanged.
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                        mData.addAll(data);
                        adapter.notifyDataSetChanged();
                        curPage = curPage + 1;
                    }
                } else {
                    onError(call, new RuntimeException(getUnusableTip(response)));
                }
            }

            @Override
            public void onAfter(Call call) {
                super.onAfter(call);
                swipeRefreshLayout.setEnabled(true);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (call != null) {
            // Cancels the pending request so its callbacks do not touch views that are gone.
            call.cancel();
        }
    }

    public void setRefresh(final boolean isRefresh) {
        // Posted to the layout's queue so the change runs on the UI thread after any pending work
        // there, even when called from a request callback.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(isRefresh);
            }
        });
    }

    /**
     * Called once from onCreateView, after initView, so getRecyclerView and getSwipeRefreshLayout
     * are already set.
     */
    protected abstract BaseQuickAdapter initAdapter();

    /**
     * Decides whether a response reaches parseDate; false sends it to onError.
     */
    protected abstract boolean isUsableDate(String response);

    protected abstract String getUnusableTip(String response);

    /**
     * May return null, which is logged and ignored, or an empty list, which is shown as an empty
     * list or as the end of the list.
     */
    protected abstract List<T> parseDate(String response);

    /**
     * page counts from 1; pageSize is always 20.
     */
    protected abstract RequestCall getRequestCall(int page, int pageSize);

    /**
     * Fetched once in initView and reused for every empty result, with a retry click listener set
     * each time.
     */
    protected abstract View getEmptyView();

    protected abstract View getErrorView();
}
