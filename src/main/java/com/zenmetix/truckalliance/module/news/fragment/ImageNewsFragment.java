/*
 * Loads the image-news categories from the server, drops those whose level is 0, and shows one tab
 * and one pager page per remaining category. Each page is an ImageNewsListFragment for that
 * category's ID. The request starts when the view is created. The pager is only set up after a
 * usable response arrives, so tabData and the tabs stay empty until then.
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

public class ImageNewsFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled once by the response. The pager adapter reads it live by position for page count,
     * titles and IDs.
     */
    private List<ImageNewsType> tabData = new ArrayList<>();

    public static ImageNewsFragment newInstance() {
        Bundle args = new Bundle();
        ImageNewsFragment fragment = new ImageNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tablayout_viewpager_without_title;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        // Skips the request if the fragment is no longer attached when its view is built.
        if (isAdded()) {
            getTabTitle(view);
        }
    }

    private void getTabTitle(final View view) {
        HashMap<String, Object> map = new HashMap<>();
        // Request body is {"type":0}, the same type value the news list request sends.
        map.put("type", 0);
        RetrofitUtils.postRaw().url("newsInterface/v1/newsType").addBody(JSON.toJSONString(map))
                .build().execute(new StringCallBack() {
            @Override
            public void onError(Call call, Throwable throwable) {
                ErrorHandler.handler(call, throwable, true);
            }

            @Override
            public void onResponse(Call call, String data) {
                // A usable response has its data field parsed into categories. Otherwise the tip
                // message from the response is reported through onError.
                if (JsonParser.isUsableDate(data)) {
                    List<ImageNewsType> types = JSON.parseArray(JSON.parseObject(data).get("data").toString(), ImageNewsType.class);
                    if (types == null || types.size() == 0) {
                        // A null or empty category list is reported as an error, with the same
                        // handling as a failed request.
                        onError(call, new Throwable("数据为空"));
                    } else {
                        // 筛选出二级数据
                        for (int i = types.size() - 1; i >= 0; i--) {
                            // Walking from the end keeps remove(i) from shifting entries not yet
                            // checked. For example, levels [0,1,0,2] leave [1,2]. If every entry
                            // is level 0, tabData ends up empty and the pager shows no pages,
                            // without any error.
                            if (types.get(i).getType_Level() == 0) {
                                types.remove(i);
                            }
                        }
                        // Cleared before filling so a repeated response cannot double the tabs.
                        tabData.clear();
                        tabData.addAll(types);
                        // Uses the view captured when the request started, since the response
                        // arrives later.
                        initView(view);
                    }
                } else {
                    onError(call, new Throwable(JsonParser.getTipMessage(data)));
                }
            }
        });
    }

    private void initView(View view) {
        // 选项卡
        tabLayout = view.findViewById(R.id.tab_layout);

        // 选项卡对应内容
        viewPager = view.findViewById(R.id.view_pager);

        // 设置tab
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // 设置适配器
        if (isAdded()) {
            // Pages are child fragments of this fragment. The check skips pager setup when the
            // response comes back after the fragment has left its activity.
            viewPager.setAdapter(getAdapter());

            // 与tab联动
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @NonNull
    private FragmentStatePagerAdapter getAdapter() {
        // The state adapter destroys pages that scroll far off screen and keeps their saved state,
        // so getItem can be called again for a position.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Builds a new list fragment for the category's ID each time the adapter needs the
                // page.
                return ImageNewsListFragment.newInstance(tabData.get(position).getType_ID());
            }

            @Override
            public int getCount() {
                return tabData.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // The tab label is the category name at the same position.
                return tabData.get(position).getType_Name();
            }
        };
    }
}
