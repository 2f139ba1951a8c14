/*
 * Builds the home screen: a pull-to-refresh list of chat groups topped by header views for an
 * image carousel, a three-entry navigation grid, a card for the group of the saved location, and a
 * hot-list tip. requestData fires two independent POST requests: one fills the carousel, the other
 * fills the local card and the list and drives the refresh spinner. The chosen city and district
 * live in the "location" SPUtils store, which requestData, the toolbar label and the address
 * screen all read. On creation the fragment asks for location permissions and takes one fix; if it
 * differs from the stored place, a dialog offers to switch, then stores it and reloads. EventBus
 * events for font size and recent-chat count, received between onCreateView and onDestroy, resize
 * the card text and swap the toolbar's right icon.
 */
package com.zenmetix.truckalliance.module.main.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pritevel.permissionutils.PermissionUtils;
import com.pritevel.permissionutils.RequestPermissionSuccess;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.event.RecentEvent;
import com.zenmetix.truckalliance.entity.event.WordSizeEvent;
import com.zenmetix.truckalliance.entity.main.BannerResponse;
import com.zenmetix.truckalliance.entity.main.DepartmentResponse;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.model.wordsize.WordSizeModel;
import com.zenmetix.truckalliance.module.consult.activity.ConsultActivity;
import com.zenmetix.truckalliance.module.forum.activity.ForumActivity;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.module.main.activity.AddressActivity;
import com.zenmetix.truckalliance.module.main.adapter.MainAdapter;
import com.zenmetix.truckalliance.module.news.activity.NewsActivity;
import com.zenmetix.truckalliance.module.personal_center.activity.PersonalCenterActivity;
import com.zenmetix.truckalliance.module.web.activity.WebActivity;
import com.zenmetix.truckalliance.uitls.common.GlideImageLoader;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.location.LocationCallback;
import com.zenmetix.truckalliance.uitls.common.location.LocationUtils;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 主页Fragment
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Carousel entries, refilled in place on each banner response, so the click listener that
     * indexes this list by position always reads the latest data.
     */
    private List<BannerResponse> images = new ArrayList<>();
    /**
     * Font-size setting last applied; onBigChange compares the stored setting against it and
     * re-renders only when the two differ.
     */
    private boolean wordSizeIsBig;
    private Banner banner;
    /**
     * List object handed to MainAdapter in initView; refreshes clear and refill this same object,
     * then notify the adapter.
     */
    private List<DepartmentResponse> mData = new ArrayList<>();
    private MainAdapter mMainAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * First group of the latest localDepartment array; null until a non-empty one arrives, and the
     * join click does nothing while it is null.
     */
    private DepartmentResponse localDepartmentResponse;
    private View localRootView;
    private TextView localTitleTextView;
    private TextView localNumberTextView;
    private TextView localOwnerTextView;
    private TextView localGoinTextView;
    private ImageView localImageview;
    private ToolbarTitleUtils toolbarTitleUtils;
    /**
     * Store named "location" holding the "city" and "district" strings chosen by the user.
     */
    private SPUtils loactionSpUtils;
    /**
     * Root of the fragment view, kept so the toolbar can be rebuilt later from event handlers and
     * callbacks.
     */
    private View rootView;

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main;
    }

    /**
     * Steps run in order: EventBus registration, font setting, location store, toolbar, views,
     * first load, location check.
     */
    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        wordSizeIsBig = new WordSizeModel().getStatus();
        rootView = view;
        // Must be set before requestData and initAddress, both of which read the stored city and
        // district.
        loactionSpUtils = SPUtils.getInstance("location");
        initTitleBar(view);
        // Creates the adapter, the header views and the swipe layout that requestData's callbacks
        // use, so it must run before requestData.
        initView(view);
        requestData();
        initAddress();
        // A pull gesture reruns both requests; the spinner is then stopped in the group request's
        // onAfter.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBigChangeEvent(WordSizeEvent event) {
        onBigChange();
    }

    /**
     * Zero recent chats gives the plain person icon, any other count the unread icon; the toolbar
     * is rebuilt on rootView, and the check skips the rebuild while no toolbar exists yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentChatChange(RecentEvent event) {
        if (toolbarTitleUtils != null) {
            toolbarTitleUtils.setRightRes(IMUtils.RECENT_COUNT == 0 ? R.drawable.ic_personal : R.drawable.ic_personal_un_read).build(rootView);
        }
    }

    /**
     * Re-reads the stored setting and acts only when it differs from wordSizeIsBig. It then stores
     * it, makes the adapter rebind its rows, and resizes the card: large mode uses 18sp text and a
     * 20sp join label, normal mode 14sp and 16sp. A NullPointerException from the card views is
     * ignored.
     */
    public void onBigChange() {
        if (wordSizeIsBig != new WordSizeModel().getStatus()) {
            wordSizeIsBig = new WordSizeModel().getStatus();
            mMainAdapter.notifyDataSetChanged();
            try {
                if (new WordSizeModel().getStatus()) {
                    localTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    localNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    localOwnerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    localGoinTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    localTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    localNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    localOwnerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    localGoinTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Both requests are tagged with this fragment and run independently; the banner request has no
     * link to the refresh spinner.
     */
    public void requestData() {

        RetrofitUtils.postRaw()
                .url("indexInterface/v1/banner")
                .addBody("{}")
                .tag(this)
                .build()
                .execute(new CustomCallback(getBaseActivity(), false, false) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        // The response's "data" array is re-serialized and parsed into
                        // BannerResponse objects.
                        List<BannerResponse> bannerResponseList = JSON.parseArray(JSON.parseObject(response).getJSONArray("data").toString(), BannerResponse.class);

                        // Clearing and refilling keeps the list object the banner click listener
                        // reads.
                        images.clear();
                        images.addAll(bannerResponseList);

                        // The carousel is fully reconfigured and restarted on every response:
                        // Glide loading, auto-play with 3000 ms per slide, centered indicator.
                        banner.setImageLoader(new GlideImageLoader());
                        banner.setImages(images);
                        banner.isAutoPlay(true);
                        banner.setDelayTime(3000);
                        banner.setIndicatorGravity(BannerConfig.CENTER);
                        banner.start();

                    }
                });

        HashMap<String, Object> hashMap = new HashMap<>();
        // SPUtils.getString returns an empty string for a missing key, so this is empty only when
        // neither part is stored; city "A" and district "B" give "AB".
        String locationAddress = loactionSpUtils.getString("city") + loactionSpUtils.getString("district");
        if (TextUtils.isEmpty(locationAddress)) {
            // With nothing stored the server gets an empty department name and the toolbar keeps
            // its current label; otherwise the label is rebuilt from the stored district.
            hashMap.put("departmentName", "");
        } else {
            hashMap.put("departmentName", locationAddress);
            initTitleBarView(loactionSpUtils.getString("district"));
        }

        // Asks for hot groups, first page only, ten rows; nothing here loads further pages.
        hashMap.put("hot", 1);
        hashMap.put("page", 1);
        hashMap.put("pageSize", 10);

        RetrofitUtils.postRaw()
                .url("indexInterface/v1/getDepartmentList")
                .addBody(JSON.toJSONString(hashMap))
                .tag(this)
                .build()
                .execute(new CustomCallback(getBaseActivity(), false, true) {
                    // Setting the spinner is posted to the layout's queue instead of called
                    // directly, so it runs when that queue reaches it.
                    @Override
                    public void onBefore(Call call) {
                        super.onBefore(call);
                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(true);
                            }
                        });
                    }

                    @Override
                    protected void onSuccess(Call call, String response) {
                        // The "data" object carries both the localDepartment array for the card
                        // and the rows array for the list.
                        JSONObject jsonData = JSON.parseObject(response).getJSONObject("data");
                        JSONArray localDepartment = jsonData.getJSONArray("localDepartment");
                        // A non-empty array shows the card and fills it from its first group only;
                        // an empty array hides the whole card.
                        if (localDepartment.size() > 0) {
                            localRootView.setVisibility(View.VISIBLE);
                            List<DepartmentResponse> local = JSON.parseArray(localDepartment.toString(), DepartmentResponse.class);
                            localDepartmentResponse = local.get(0);
                            // Logo is center-cropped to 160 by 160 with the divider color as
                            // placeholder, cached on disk in all forms.
                            RequestOptions options = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.color.colorDivider)
                                    .override(160, 160)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                            Glide.with(getContext()).load(localDepartmentResponse.getDepartment_LogoUrl()).apply(options).into(localImageview);
                            localTitleTextView.setText(localDepartmentResponse.getDepartment_Name());
                            // Member count is shown with the "人" suffix, for example 25 becomes
                            // "25人".
                            localNumberTextView.setText(localDepartmentResponse.getDepartment_Number() + "人");
                            // Shows the founder's name when founder info exists and the name is
                            // non-empty; otherwise the fixed "暂无房主" text.
                            if (localDepartmentResponse.getFounderInfo() != null && !TextUtils.isEmpty(localDepartmentResponse.getFounderInfo().getName())) {
                                localOwnerTextView.setText(localDepartmentResponse.getFounderInfo().getName());
                            } else {
                                localOwnerTextView.setText("暂无房主");
                            }
                            // findViewById on a view returns that view itself when the id matches,
                            // so this wires the join label to the tv_chat_go_in case of onClick.
                            localGoinTextView.findViewById(R.id.tv_chat_go_in).setOnClickListener(MainFragment.this);
                        } else {
                            localRootView.setVisibility(View.GONE);
                        }

                        JSONArray rows = jsonData.getJSONArray("rows");
                        // An empty rows array leaves the previously shown list unchanged instead
                        // of clearing it.
                        if (rows.size() > 0) {
                            List<DepartmentResponse> list = JSON.parseArray(rows.toString(), DepartmentResponse.class);
                            mData.clear();
                            mData.addAll(list);
                            mMainAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onAfter(Call call) {
                        super.onAfter(call);
                        // Stops the spinner that onBefore started.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Carousel auto-play runs only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开始自动轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //停止自动轮播
        banner.stopAutoPlay();
    }

    /**
     * Asks for coarse and fine location plus storage read and write; only after the grant does a
     * single location request start.
     */
    private void initAddress() {
        final String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.getInstance()
                .with(getBaseActivity())
                .withPermission(perms)
                .withDenyTip("我们需要获取您的当前地址")
                .todo(new RequestPermissionSuccess() {
                    @Override
                    public void todo() {
                        LocationUtils.getInstance().init(getContext()).setCallBack(new LocationCallback() {
                            @Override
                            public void onSuccess(AMapLocation aMapLocation) {
                                Log.e("aaa", "onSuccess: " + aMapLocation.getAddress());
                                // The locator is destroyed on the first fix, so each initAddress
                                // call handles at most one result.
                                LocationUtils.getInstance().destroy();
                                // A prompt appears when nothing is stored or the stored value
                                // differs from the fix; stored "XY" against a fix of "X" plus "Z"
                                // gives "XZ", which differs and prompts.
                                String locationAddress = loactionSpUtils.getString("city") + loactionSpUtils.getString("district");
                                if (TextUtils.isEmpty(locationAddress)) {
                                    toastChangeAddressDialog(aMapLocation);
                                } else if (!locationAddress.equals(aMapLocation.getCity() + aMapLocation.getDistrict())) {
                                    toastChangeAddressDialog(aMapLocation);
                                }
                            }

                            @Override
                            public void onFail(int code, String info) {
                                // A failed fix is only logged; the stored location and the toolbar
                                // stay as they were.
                                Log.e("aaa", "onFail: ");
                            }
                        }).setLocationOption().startLocation();
                    }
                });
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; cancel leaves everything as is.
     */
    private void toastChangeAddressDialog(final AMapLocation aMapLocation) {
        new TipDialogHandler()
                .setTitle("系统提示")
                .setMessage("获取到当前位置为\n" + aMapLocation.getCity() + aMapLocation.getDistrict() + "是否切换？")
                .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {

                    }
                })
                .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {
                        // Confirming stores the new city and district first, so the requestData
                        // call below sends them as the department name, then shows the spinner and
                        // relabels the toolbar.
                        loactionSpUtils.put("city", aMapLocation.getCity());
                        loactionSpUtils.put("district", aMapLocation.getDistrict());
                        mSwipeRefreshLayout.setRefreshing(true);
                        requestData();
                        initTitleBarView(aMapLocation.getDistrict());
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .showDialog(getContext());

    }

    /**
     * 主页头部View点击事件
     */
    private void initTitleBarView(String district) {

        // A fresh builder replaces the field each time, so onRecentChatChange rebuilds from the
        // latest label. Left side: address icon and district, opening the address screen. Right
        // side: recent-chat icon, opening the personal center when logged in, otherwise a prompt
        // whose second button opens login and whose first does nothing.
        toolbarTitleUtils = new ToolbarTitleUtils();
        toolbarTitleUtils.setTitle(getString(R.string.truck_alliance))
                .setLeftRes(R.drawable.ic_address)
                .setLeftString(district)
                .setRightRes(IMUtils.RECENT_COUNT == 0 ? R.drawable.ic_personal : R.drawable.ic_personal_un_read)
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toAddress();
                    }
                })
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginModel.getInstance().isLogin()) {
                            toPersonalCenter();
                        } else {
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
                })
                .build(rootView);
    }

    /**
     * 初始化头部
     */
    private void initTitleBar(View view) {

        // Placeholder label shown until a district is known from the store or a confirmed fix.
        initTitleBarView("(地址)");

        // Status bar takes the primary color at alpha 0.
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    /**
     * 添加RecyclerViewItem 分割线
     */
    private void addRecyclerViewItemDecoration() {
        // Divider of size 1 in the divider color, hidden at adapter position 0, with left and
        // right margins from dp_72 and dp_16.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        return position == 0;
                    }
                })
                .colorResId(R.color.colorDivider)
                .size(1)
                .marginResId(R.dimen.dp_72, R.dimen.dp_16)
                .build());
    }

    private void initView(View view) {


        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        addRecyclerViewItemDecoration();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before the add methods below, since each attaches a header to it;
        // headers are added banner, guide, local card, then hot tip.
        mMainAdapter = new MainAdapter(mData);
        mRecyclerView.setAdapter(mMainAdapter);

        addBanner();
        addMainGuide();
        addMainChatForAddress();
        addHotTip();

        mMainAdapter.setListener(new MainAdapter.OnGoInListener() {
            @Override
            public void onGoIn(DepartmentResponse departmentResponse) {
                // A tap on a list row's join action opens that group through IMUtils.
                IMUtils.goDepartment(MainFragment.this, departmentResponse);
            }
        });

    }

    private void addHotTip() {
        // View.inflate with a non-null root attaches the layout to that new FrameLayout and
        // returns the FrameLayout, so the wrapper is what becomes the header.
        View main_chat_for_hot_tip = View.inflate(getContext(), R.layout.include_main_chat_for_hot_tip, new FrameLayout(getContext()));
        mMainAdapter.addHeaderView(main_chat_for_hot_tip);
    }


    /**
     * 添加本地群聊头部
     */
    private void addMainChatForAddress() {
        // localRootView is the wrapping FrameLayout, so the visibility set in requestData shows or
        // hides the whole card.
        localRootView = View.inflate(getContext(), R.layout.include_main_chat_for_address, new FrameLayout(getContext()));
        localImageview = localRootView.findViewById(R.id.image_chat_cover);
        localTitleTextView = localRootView.findViewById(R.id.tv_char_name);
        localNumberTextView = localRootView.findViewById(R.id.tv_chat_number);
        localOwnerTextView = localRootView.findViewById(R.id.tv_chat_owner);
        localGoinTextView = localRootView.findViewById(R.id.tv_chat_go_in);

        // Same sizes as onBigChange: 18sp text and 20sp join label in large mode, otherwise 14sp
        // and 16sp.
        if (new WordSizeModel().getStatus()) {
            localTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            localNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            localOwnerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            localGoinTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            localTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            localNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            localOwnerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            localGoinTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        mMainAdapter.addHeaderView(localRootView);
    }

    private void addMainGuide() {
        View main_guide = View.inflate(getContext(), R.layout.include_main_guide, new FrameLayout(getContext()));
        // The three entries route to this fragment's onClick, keyed by their ids.
        main_guide.findViewById(R.id.fl_main_forum).setOnClickListener(this);
        main_guide.findViewById(R.id.fl_news).setOnClickListener(this);
        main_guide.findViewById(R.id.fl_consult).setOnClickListener(this);
        mMainAdapter.addHeaderView(main_guide);
    }

    /**
     * 添加首页轮播图
     */
    private void addBanner() {
        View bannerRoot = View.inflate(getContext(), R.layout.include_banner, new FrameLayout(getContext()));
        banner = bannerRoot.findViewById(R.id.banner);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Ignores taps before any banner data arrives; the position is otherwise used
                // directly as an index into images.
                if (images == null || images.size() == 0) {
                    return;
                }
                String title = images.get(position).getTitle();
                String url = images.get(position).getPUrl();
                WebActivity.start(getContext(), title, url);
            }
        });

        mMainAdapter.addHeaderView(bannerRoot);
    }

    private void toPersonalCenter() {
        PersonalCenterActivity.start(getContext());
    }

    private void toAddress() {

        // Passes the stored city plus district, or "未获取到定位信息" when neither is stored.
        String locationAddress = loactionSpUtils.getString("city") + loactionSpUtils.getString("district");
        if (TextUtils.isEmpty(locationAddress)) {
            AddressActivity.start(getContext(), "未获取到定位信息");
        } else {
            AddressActivity.start(getContext(), locationAddress);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the three guide entries open their screens, and the join label
        // goes through a login check.
        switch (v.getId()) {
            case R.id.fl_consult:
                //购车顾问
                ConsultActivity.start(getContext());
                break;
            case R.id.fl_main_forum:
                //论坛
                ForumActivity.start(getContext());
                break;
            case R.id.fl_news:
                //资讯
                NewsActivity.start(getContext());
                break;
            case R.id.tv_chat_go_in:
                // Nothing happens until a local group has loaded; logged-in users join it, others
                // get the login prompt whose first button does nothing.
                if (localDepartmentResponse != null) {
                    if (LoginModel.getInstance().isLogin()) {
                        IMUtils.goDepartment(this, localDepartmentResponse);
                    } else {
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
                break;
            default:
                break;
        }
    }


}
