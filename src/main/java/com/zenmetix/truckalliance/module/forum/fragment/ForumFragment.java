/*
 * Shows the forum screen: a two-tab pager whose pages are ForumListFragment instances, each given
 * its tab index, plus a post button guarded by login and certification checks. A tap on the post
 * button first asks LoginModel whether a user is logged in, and if not, a dialog offers to open
 * LoginActivity. For a logged-in user, toPostForum opens PostFragment only when both
 * card-certification values in the cached user info equal 2, and otherwise offers
 * MessageCertificationFragment. When that cached user info is missing, it is fetched from the
 * server, stored in LoginModel and the check runs again.
 */
package com.zenmetix.truckalliance.module.forum.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.MessageCertificationFragment;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

/**
 * 论坛
 */
public class ForumFragment extends BaseFragment {

    /**
     * Tab titles; the array length sets the page count, and each index is both the title position
     * and the value passed to ForumListFragment.newInstance, which that list sends to the server
     * as hotOrNew.
     */
    private String[] titles = {"最新热帖", "最新帖子"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView imagePost;

    /**
     * Creates the fragment with an empty argument Bundle; nothing is read back from it in this
     * class.
     */
    public static ForumFragment newInstance() {

        Bundle args = new Bundle();

        ForumFragment fragment = new ForumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_forum;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        imagePost = view.findViewById(R.id.image_post);
        // Setting the adapter before setupWithViewPager lets the TabLayout build its two tabs from
        // getPageTitle straight away.
        viewPager.setAdapter(getAdapter());
        tabLayout.setupWithViewPager(viewPager);
        imagePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on each click, not once at setup, so after logging in through
                // the dialog's LoginActivity the next tap goes straight to toPostForum.
                if (LoginModel.getInstance().isLogin()) {
                    toPostForum();
                } else {
                    new TipDialogHandler().setTitle(getString(R.string.tip_system))
                            .setMessage(getString(R.string.tip_login))
                            .setNegative(getString(R.string.tip_watch_again), new TipDialogHandler.OnTipDialogListener() {
                                // The negative choice runs no code, leaving the user on the forum.
                                @Override
                                public void onClick() {
                                }
                            }).setPosition(getString(R.string.tip_go_login), new TipDialogHandler.OnTipDialogListener() {
                        @Override
                        public void onClick() {
                            LoginActivity.start(getBaseActivity());
                        }
                    }).showDialog(getBaseActivity());
                }
            }
        });
    }

    private void toPostForum() {
        try {
            // Both values are read through getUserInfo(); if that returns null, the dereference
            // throws NullPointerException, which sends control to the fetch-and-retry branch below
            // instead of a dialog. Example: IDCardCerf 2 and DriverCardCerf 1 give false, so the
            // certification dialog shows.
            boolean isIdCerf = LoginModel.getInstance().getUserInfo().getIDCardCerf() == 2;
            boolean isDriverCerf = LoginModel.getInstance().getUserInfo().getDriverCardCerf() == 2;
            if (isIdCerf && isDriverCerf) {
                startFragment(R.id.fragment, PostFragment.newForumInstance());
            } else {
                new TipDialogHandler().setMessage(getString(R.string.post_before_tip))
                        .setNegative(getString(R.string.cancel), new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                            }
                        }).setPosition(getString(R.string.go), new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {
                        startFragment(R.id.fragment, MessageCertificationFragment.newInstance());
                    }
                }).showDialog(getContext());
            }
        } catch (NullPointerException e) {
            // user info not loaded yet: fetch it, then try again
            HashMap<String, Object> params = new HashMap<>();
            // The request needs only the stored user ID, which the click handler has already
            // confirmed by checking login before calling this method.
            params.put("userID", LoginModel.getInstance().getUserId());
            RetrofitUtils.postRaw()
                    .url("userInterface/v1/getUserInfo")
                    .addBody(JSON.toJSONString(params))
                    .tag(this)
                    .build().execute(new CustomCallback(getBaseActivity(), true, true) {
                @Override
                protected void onSuccess(Call call, String response) {
                    // The user object sits under the response's data key; it is re-serialized,
                    // mapped to UserInfo and cached in LoginModel, so the retried toPostForum
                    // reads it instead of throwing again.
                    UserInfo userInfo = JSON.parseObject(JSON.parseObject(response).getJSONObject("data").toString(), UserInfo.class);
                    LoginModel.getInstance().setUserInfo(userInfo);
                    toPostForum();
                }
            });
        }
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils().setTitle(getString(R.string.forum))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBaseActivity().onBackPressed();
                    }
                }).build(view);

        new StatusBarUtils().setColor(getContext(), R.color.colorPrimary).setAlpha(0).build(view);
    }

    @NonNull
    private FragmentStatePagerAdapter getAdapter() {
        // Pages are created through getChildFragmentManager, so they are nested in this fragment
        // rather than in the activity.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Page index i goes straight into the list fragment, so page 0 and page 1 each
                // request their own list.
                return ForumListFragment.newInstance(i);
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
