/*
 * Message centre built on a shared tab-and-pager layout. A FragmentStatePagerAdapter on the child
 * fragment manager serves pages from the fragments array, with tab titles from the titles array.
 * There is only one page, system messages, so the tab bar is hidden but still linked to the pager.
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

public class MyMessageFragment extends BaseFragment {

    public static MyMessageFragment newInstance() {
        Bundle args = new Bundle();
        MyMessageFragment fragment = new MyMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * titles and fragments are parallel arrays. getCount uses titles.length while getItem indexes
     * fragments, so adding a title without a fragment would make getItem throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {"系统消息", };
    /**
     * The page fragments are created once, when this fragment is constructed. getItem hands back
     * these same objects rather than building new ones.
     */
    private Fragment[] fragments = {SystemMessageFragment.newInstance(),};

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

        // The tab bar is only hidden, and the pager still gets its adapter. setupWithViewPager
        // must come after setAdapter, because it builds tabs from the adapter's getPageTitle.
        tabLayout.setVisibility(View.GONE);
        viewPager.setAdapter(getAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.my_message))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);

        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @NonNull
    private FragmentStatePagerAdapter getAdapter() {
        // The child fragment manager makes the page fragments children of this fragment rather
        // than of the activity.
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
