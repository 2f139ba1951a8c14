/*
 * Shows video news as scrollable tabs, one page per category. Once the view is created it posts a
 * request for the category list. The success callback drops categories whose Type_Level is 0,
 * copies the rest into tabData, and only then wires the ViewPager and TabLayout. The pager adapter
 * reads tabData for its count, its titles and each page's category id, so the list must be filled
 * before the adapter is set.
 */
package com.zenmetix.truckalliance.module.news.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.callback.StringCallBack;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.image_news.ImageNewsType;
import com.zenmetix.truckalliance.uitls.common.parser.ErrorHandler;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 资讯信息 界面
 */

public class VideoNewsFragment extends BaseFragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The network callback fills this list and the pager adapter reads it. It stays the same
     * instance, so the adapter always sees the current contents.
     */
    private List<ImageNewsType> tabData = new ArrayList<>();

    public static VideoNewsFragment newInstance() {

        Bundle args = new Bundle();

        VideoNewsFragment fragment = new VideoNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tablayout_viewpager_without_title;
    }

    @Override
    protected void onCreateView(final View view, @Nullable Bundle savedInstanceState) {
        // The request starts only while the fragment is attached. The root view is passed along so
        // the callback can look up the tab views once the data arrives.
        if (isAdded()){
            getTabTitle(view);
        }
    }

    private void getTabTitle(final View view) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("type",1);
        RetrofitUtils.postRaw().url("newsInterface/v1/newsType")
                .addBody(JSON.toJSONString(param)).build().execute(new StringCallBack() {
            @Override
            public void onError(Call call, Throwable throwable) {
                ErrorHandler.handler(call,throwable,true);
            }

            @Override
            public void onResponse(Call call, String response) {
                if (JsonParser.isUsableDate(response)){
                    List<ImageNewsType> data =
                            JSON.parseArray(JSON.parseObject(response).get("data").toString(),ImageNewsType.class);
                    // A missing or empty array goes through onError, so it gets the same handling
                    // as a failed request and no tabs are built.
                    if (data == null || data.size() == 0){
                        onError(call,new Throwable("数据为空"));
                        return;
                    }
                    // Walks backwards so each removal shifts only items already checked. For
                    // levels [0, 2, 0] it removes index 2, keeps index 1, then removes index 0,
                    // leaving one tab.
                    for (int i = data.size() - 1; i >= 0; i--){
                        if (data.get(i).getType_Level() == 0){
                            data.remove(i);
                        }
                    }
                    // Clearing first means a repeated response replaces the categories instead of
                    // appending duplicate tabs.
                    tabData.clear();
                    tabData.addAll(data);
                    initView(view);
                }else{
                    onError(call,new Throwable(JsonParser.getTipMessage(response)));
                }
            }
        });
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The answer can come after the fragment is detached, when it has no child fragment
        // manager for the adapter.
        if (isAdded()) {
            // The adapter must be set first, because setupWithViewPager builds its tabs from the
            // adapter's page titles.
            viewPager.setAdapter(getAdapter());
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @NonNull
    private FragmentStatePagerAdapter getAdapter() {
        // Uses the child fragment manager because the pages live inside this fragment. The state
        // adapter may destroy off-screen pages and keep only their saved state.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return VideoNewsListFragment.newInstance(tabData.get(position).getType_ID());
            }

            @Override
            public int getCount() {
                return tabData.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabData.get(position).getType_Name();
            }
        };
    }
}
