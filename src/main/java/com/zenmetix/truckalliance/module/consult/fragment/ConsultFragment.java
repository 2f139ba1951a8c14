/*
 * Builds the consult screen: after setting up the title and status bar, it posts a request for
 * news types with type 2, drops every entry whose level is 0, and turns the rest into scrollable
 * tabs over a ViewPager. A tab whose type ID is 27 shows a ConsultNearFragment and any other tab
 * shows a ConsultListFragment, and the post button is hidden while a type-27 page is selected.
 * Pressing the post button checks login and then both certification values before opening
 * PostFragment for the current tab. If user info is missing, it is fetched again and the check is
 * retried. tabData is read by the adapter, the page listener and the click handler, so the views
 * are wired only after it is filled.
 */
package com.zenmetix.truckalliance.module.consult.fragment;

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
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.image_news.ImageNewsType;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.forum.fragment.PostFragment;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.MessageCertificationFragment;
import com.zenmetix.truckalliance.uitls.common.parser.ErrorHandler;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ConsultFragment extends BaseFragment {

    /**
     * Filled only by a successful newsType response. The adapter, the page listener and the post
     * button all index into it by page position, so its order and size must match the adapter's
     * pages.
     */
    private List<ImageNewsType> tabData = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View imagePost;

    /**
     * The arguments bundle stays empty because the screen takes no parameters.
     */
    public static ConsultFragment newInstance() {
        Bundle args = new Bundle();
        ConsultFragment fragment = new ConsultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_consult;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        getTabTitle(view);
    }

    /**
     * The root view is captured for the callback so that initView can look up its children after
     * the response arrives.
     */
    private void getTabTitle(final View view) {
        HashMap hashMap = new HashMap<>();
        // The request body serializes to {"type":2}.
        hashMap.put("type", 2);
        RetrofitUtils.postRaw()
                .url("newsInterface/v1/newsType")
                .addBody(JSON.toJSONString(hashMap))
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Throwable throwable) {
                        ErrorHandler.handler(call, throwable, true);
                    }

                    @Override
                    public void onResponse(Call call, String response) {
                        if (JsonParser.isUsableDate(response)) {
                            // The "data" field is serialized back to text and parsed as a list of
                            // ImageNewsType.
                            List<ImageNewsType> data = JSON.parseArray(JSON.parseObject(response).get("data").toString(), ImageNewsType.class);
                            if (data != null && data.size() != 0) {
                                // Walking backwards keeps remove(i) from shifting entries not yet
                                // visited. For example, levels [0,1,0] remove index 2 and then
                                // index 0, which leaves the single level-1 entry.
                                for (int i = data.size() - 1; i >= 0; i--) {
                                    if (data.get(i).getType_Level() == 0)
                                        data.remove(i);
                                }
                                // The old tabs are cleared before the new list is added, so a
                                // repeated response replaces them instead of appending. If every
                                // entry had level 0, tabData ends up empty and the pager is built
                                // with no pages.
                                tabData.clear();
                                tabData.addAll(data);
                                initView(view);
                            } else {
                                // A null or empty list goes through the same onError path as a
                                // network failure.
                                onError(call, new Throwable("数据为空"));
                            }
                        } else {
                            // A response the parser marks unusable is reported with the server's
                            // tip message taken from the response.
                            onError(call, new Throwable(JsonParser.getTipMessage(response)));
                        }
                    }
                });
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        imagePost = view.findViewById(R.id.image_post);
        // Scrollable mode lets any number of type tabs fit in the bar.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The response can arrive after the fragment has been detached. The adapter, which needs
        // the child fragment manager, and the listeners, which call getString, are wired only
        // while the fragment is attached.
        if (isAdded()) {
            viewPager.setAdapter(getAdapter());
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // This uses the same test as getItem, so the button is hidden exactly on the
                    // grid page.
                    if (tabData.get(position).getType_ID() == 27) {
                        imagePost.setVisibility(View.GONE);
                    } else {
                        imagePost.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            imagePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginModel.getInstance().isLogin()) {
                        // The current pager item picks which type's name and ID go to the post
                        // form.
                        toPostForum(tabData.get(viewPager.getCurrentItem()).getType_Name(), tabData.get(viewPager.getCurrentItem()).getType_ID());
                    } else {
                        // The user is not logged in: the negative button has an empty handler, and
                        // the positive button opens LoginActivity.
                        new TipDialogHandler()
                                .setTitle(getString(R.string.tip_system))
                                .setMessage(getString(R.string.tip_login))
                                .setNegative(getString(R.string.tip_watch_again), new TipDialogHandler.OnTipDialogListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                })
                                .setPosition(getString(R.string.tip_go_login), new TipDialogHandler.OnTipDialogListener() {
                                    @Override
                                    public void onClick() {
                                        LoginActivity.start(getBaseActivity());
                                    }
                                })
                                .showDialog(getBaseActivity());
                    }
                }
            });
        }
    }

    /**
     * 跳转到发新帖页面
     */
    private void toPostForum(String title, int type_id) {
        // When the cached user info is null, the first getter call throws NullPointerException.
        // The catch below turns that into a fetch followed by a retry.
        try {
            boolean isIdCerf = false, isDriverCerf = false;
            // A certification counts only when its value equals 2. Any other value, such as 0 or
            // 1, leaves it false.
            if (LoginModel.getInstance().getUserInfo().getIDCardCerf() == 2) {
                isIdCerf = true;
            }
            if (LoginModel.getInstance().getUserInfo().getDriverCardCerf() == 2) {
                isDriverCerf = true;
            }
            // Both certifications are required. If either is missing, a dialog offers to open the
            // certification screen instead.
            if (isIdCerf && isDriverCerf) {
                startFragment(R.id.fragment, PostFragment.newConsultInstance(title, type_id));
            } else {
                new TipDialogHandler()
                        .setMessage(getString(R.string.post_before_tip))
                        .setNegative(getString(R.string.cancel), new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                            }
                        })
                        .setPosition(getString(R.string.go), new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                                startFragment(R.id.fragment, MessageCertificationFragment.newInstance());
                            }
                        })
                        .showDialog(getContext());
            }
        } catch (NullPointerException e) {
            // The user is fetched by the stored user ID, and the result is saved into LoginModel.
            // toPostForum is then called again with the same title and type, so the certification
            // checks run on the fresh data.
            HashMap map = new HashMap<>();
            map.put("userID", LoginModel.getInstance().getUserId());
            RetrofitUtils.postRaw()
                    .url("userInterface/v1/getUserInfo")
                    .addBody(JSON.toJSONString(map))
                    .tag(this)
                    .build()
                    .execute(new CustomCallback(getBaseActivity(), true, true) {
                        @Override
                        protected void onSuccess(Call call, String response) {
                            // The "data" object of the response is mapped onto UserInfo.
                            final UserInfo userInfo = JSON.parseObject(JSON.parseObject(response).getJSONObject("data").toString(), UserInfo.class);
                            LoginModel.getInstance().setUserInfo(userInfo);
                            toPostForum(title, type_id);
                        }
                    });
        }
    }

    /**
     * The back arrow forwards to the activity's back press. The status bar gets colorPrimary with
     * alpha 0.
     */
    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.consult))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The state adapter may destroy off-screen page fragments and keep only their saved state.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Type ID 27 gets the grid page and every other type gets the post list. Both
                // receive the type ID as an argument for their list request.
                return tabData.get(position).getType_ID() == 27 ? ConsultNearFragment.newInstance(tabData.get(position).getType_ID()) : ConsultListFragment.newInstance(tabData.get(position).getType_ID());
            }

            @Override
            public int getCount() {
                return tabData.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager reads these titles to label the tabs.
                return tabData.get(position).getType_Name();
            }
        };
    }
}
