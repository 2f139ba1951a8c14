/*
 * Lists places near a given location that match a query and starts navigation to a tapped place.
 * The overrides describe one paged request and how to read its reply: getRequestCall builds the
 * place-search GET, isUsableDate and getUnusableTip read the reply's status and message, and
 * parseDate splits the results array into one JSON string per place. A tap reads that string back
 * from getmData() and opens the first installed map app of two. If neither app is installed, it
 * opens a driving-route web page in WebActivity starting from the search location.
 */
package com.zenmetix.truckalliance.module.consult.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.module.consult.adapter.BaiduNearAdapter;
import com.zenmetix.truckalliance.module.web.activity.WebActivity;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class BaiduSearchListFragment extends BaseRecyclerViewFragment<String> {

    private final String ak = "YOUR_BAIDU_MAP_AK";
    /**
     * Sent as the radius parameter with every page request.
     */
    private final int radius = 5000;

    public static BaiduSearchListFragment newInstance(String query, String location) {
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putString("location", location);
        BaiduSearchListFragment fragment = new BaiduSearchListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // Item clicks look up the tapped place in getmData() by position, the same list handed to
        // the adapter here.
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaiduNearAdapter(this.getmData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject jsonObject = JSON.parseObject(getmData().get(position));
                String addressName = jsonObject.getString("name");
                // The result's "location" object supplies lat and lng as strings, used unchanged
                // in every navigation branch.
                JSONObject location = jsonObject.getJSONObject("location");
                String lat = location.getString("lat");
                String lng = location.getString("lng");
                // Apps are tried in a fixed order: the BAIDU_MAP_APP package first, then
                // GAODE_MAP_APP, and the web page only when neither is installed.
                if (AppUtils.isInstallApp(BAIDU_MAP_APP)) {
                    Intent intent = new Intent();
                    // The destination is passed by name (URL-encoded) and "lat,lng", for example
                    // name:Depot|latlng:39.9,116.4.
                    intent.setData(Uri.parse(BAIDU_MAP_NAVI_URI + "name:" + Uri.encode(addressName) + "|latlng:" + lat + "," + lng));
                    startActivity(intent); //启动调用
                }else if (AppUtils.isInstallApp(GAODE_MAP_APP)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // With lat 39.9, lng 116.4 and name Depot this adds
                    // dlat=39.9&dlon=116.4&dname=Depot; setPackage limits the intent to the
                    // GAODE_MAP_APP package.
                    Uri uri = Uri.parse(GAODE_MAP_NAVI_URI + "dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(addressName) + "&dev=0&t=0");
                    intent.setData(uri);
                    intent.setPackage(GAODE_MAP_APP);
                    startActivity(intent); //启动调用
                }else{
                     // 浏览器打开百度地图网页版的路线规划:http://api.map.baidu.com/direction
                    String startLocation = getArguments().getString("location"); //【location中间用逗号隔开， 纬度,经度】
                    String endLocation = lat + "," + lng;
                    // The result's own "city" field is used as the route's region.
                    String city = jsonObject.getString("city");
                    String httpUrl = "http://api.map.baidu.com/direction?origin=" +
                            startLocation + "&destination="+endLocation+"&mode=driving&region="+city+
                            "&output=html&src=ExampleOrg|" + AppUtils.getAppName();
                    WebActivity.start(getBaseActivity(), "路径规划", httpUrl);
                }

            }
        });
        return adapter;
    }

    private void addRecyclerViewItemDecoration() {
        this.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(this.getContext())
                .colorResId(R.color.colorDivider)
                .size(1)
                .build());
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        // The "truckalliance.place" system property, when set, replaces the default search URL.
        // page_num is page minus one, so page 1 sends page_num 0 and page 3 with page_size 10
        // sends page_num 2.
        return RetrofitUtils.get()
                .url(System.getProperty("truckalliance.place", "http://api.map.baidu.com/place/v2/search"))
                .addParams("query", this.getArguments().getString("query"))
                .addParams("location", this.getArguments().getString("location"))
                .addParams("radius", radius)
                .addParams("output", "json")
                .addParams("page_size", page_size)
                .addParams("page_num", page - 1)
                .addParams("ak", ak)
                .build();
    }

    @Override
    protected String getUnusableTip(String response) {
        // The reply's "message" text is returned as the tip for an unusable reply.
        return JSON.parseObject(response).getString("message");
    }

    @Override
    protected boolean isUsableDate(String response) {
        // A reply counts as usable only when "status" is 0; fastjson's getIntValue also yields 0
        // when status is absent.
        return JSON.parseObject(response).getIntValue("status") == 0;
    }

    @Override
    protected List<String> parseDate(String response) {
        // The results array is serialized again and split into one JSON string per place, which is
        // the form that BaiduNearAdapter and the click handler parse.
        return JSON.parseArray(JSON.parseObject(response)
                        .getJSONArray("results").toString(),
                String.class);
    }

    @Override
    protected View getErrorView() {
        return View.inflate(this.getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(this.getContext(), R.layout.include_normal_empty, null);
    }


    /**
     * Package names checked with AppUtils.isInstallApp to pick which map app, if any, handles
     * navigation.
     */
    private final String BAIDU_MAP_APP = "com.baidu.BaiduMap";
    private final String GAODE_MAP_APP = "com.autonavi.minimap";

    private final String BAIDU_MAP_NAVI_URI = "baidumap://map/direction?destination=";
    private final String GAODE_MAP_NAVI_URI = "androidamap://route/plan/?";
}
