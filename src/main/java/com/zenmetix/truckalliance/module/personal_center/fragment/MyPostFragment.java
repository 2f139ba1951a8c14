/*
 * Hosts the user's posts under three tabs in a ViewPager linked to a TabLayout, with a back button
 * in the title bar. The titles and the child fragments are matched by index, and the pager adapter
 * serves both.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

/**
 * Description :  个人中心-我的帖子
 */
public class MyPostFragment extends BaseFragment {


    /**
     * Must stay the same length as fragments, since getCount takes its value from this array while
     * getItem indexes the other one.
     */
    private String[] titles = new String[]{"主贴", "回帖", "回复我的"};
    /**
     * The three children are built once, when this fragment is constructed, so every call to
     * getItem returns the same instance for a given tab.
     */
    private Fragment[] fragments = new Fragment[]{MyPostByMeFragment.newInstance(), ReplyForumFragment.newInstance(), ReplyToMeFragment.newInstance()};
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static MyPostFragment newInstance() {
        Bundle args = new Bundle();
        MyPostFragment fragment = new MyPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tablayout_viewpager;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        // The adapter must be set before setupWithViewPager, because the tabs are created from its
        // page titles.
        viewPager.setAdapter(getAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.my_post))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves through the host activity's back handling rather than by popping
                        // this fragment directly.
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);
        // The bar colour comes from colorPrimary with alpha 0, the same way the other screens here
        // set it up.
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @NonNull
    private FragmentStatePagerAdapter getAdapter() {
        // Uses the child fragment manager, so the tab fragments belong to this fragment and not to
        // the activity.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
    }
}
