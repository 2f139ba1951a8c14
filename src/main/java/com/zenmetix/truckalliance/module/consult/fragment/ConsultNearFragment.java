/*
 * Shows the items of one information type as a three-column grid, using the same list endpoint and
 * rows parsing as the list page but sending no user ID. Tapping a cell asks for location and
 * storage permissions and shows a loading dialog. It then gets the current position from
 * LocationUtils and opens BaiduSearchActivity with the cell's title, its content and a
 * "latitude,longitude" string. Both location callbacks dismiss the loading dialog: success goes on
 * to the search screen, and failure logs and shows a toast.
 */
package com.zenmetix.truckalliance.module.consult.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.pritevel.permissionutils.PermissionUtils;
import com.pritevel.permissionutils.RequestPermissionSuccess;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.dialog.LoadingDialogHandler;
import com.zenmetix.truckalliance.module.consult.activity.BaiduSearchActivity;
import com.zenmetix.truckalliance.module.consult.adapter.ConsultNearAdapter;
import com.zenmetix.truckalliance.uitls.common.location.LocationCallback;
import com.zenmetix.truckalliance.uitls.common.location.LocationUtils;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import java.util.HashMap;
import java.util.List;

public class ConsultNearFragment extends BaseRecyclerViewFragment<String> {

    private BaseQuickAdapter adapter;

    /**
     * The type is kept in the arguments and read back when each page is requested.
     */
    public static ConsultNearFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ConsultNearFragment fragment = new ConsultNearFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        // Three columns, matching the span count given to the spacing decoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setClipToPadding(true);
        // 16dp padding on the left, top and right and none at the bottom. With clipToPadding true,
        // cells are clipped at the padded edge while scrolling.
        recyclerView.setPadding(SizeUtils.dp2px(16), SizeUtils.dp2px(16), SizeUtils.dp2px(16), 0);
        addRecyclerViewItemDecoration();
        adapter = new ConsultNearAdapter(getmData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Location permissions are needed for the position fix, and the storage
                // permissions are requested alongside them. The tip shown on denial is set just
                // below.
                String[] perms = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                PermissionUtils.getInstance()
                        .with(getBaseActivity())
                        .withPermission(perms)
                        .withDenyTip("我们需要获取您的当前地址")
                        .todo(new RequestPermissionSuccess() {
                            @Override
                            public void todo() {
                                // Shown once the permissions are granted; only the location
                                // callbacks dismiss it.
                                final AlertDialog loading = new LoadingDialogHandler().showDialog(getBaseActivity());
                                // The callback is attached and the location option set before
                                // startLocation is called, so the result has a receiver when it
                                // arrives.
                                LocationUtils.getInstance().init(getContext()).setCallBack(new LocationCallback() {
                                    @Override
                                    public void onSuccess(AMapLocation aMapLocation) {
                                        loading.dismiss();
                                        // The latitude comes first. For example, latitude 31.2 and
                                        // longitude 121.5 give "31.2,121.5".
                                        String location = aMapLocation.getLatitude() + "," + aMapLocation.getLongitude();
                                        // The captured click position is used to re-read the row
                                        // from the current data when the fix arrives, not when the
                                        // cell was tapped.
                                        JSONObject jsonObject = JSON.parseObject(getmData().get(position));
                                        // The row's "title" becomes the search name and its
                                        // "content" becomes the search text.
                                        String name = jsonObject.getString("title");
                                        String searchContent = jsonObject.getString("content");
                                        BaiduSearchActivity.start(getBaseActivity(), name, searchContent, location);
                                    }

                                    @Override
                                    public void onFail(int code, String info) {
                                        loading.dismiss();
                                        // The failure detail is written only to the debug log, and
                                        // the user sees a short toast.
                                        LogUtils.d(info);
                                        ToastUtils.showShort("定位失败");
                                    }
                                }).setLocationOption().startLocation();
                            }
                        });

            }
        });
        return adapter;
    }

    private void addRecyclerViewItemDecoration() {
        // Cells are 1dp apart with no edge spacing, so the outer margins come from the padding set
        // in initAdapter.
        getRecyclerView().addItemDecoration(new GridSpacingItemDecoration(3, SizeUtils.dp2px(1), false));
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        HashMap hashMap = new HashMap<>();
        // Unlike the list page, the body has no userID, only the type, page and pageSize.
        hashMap.put("informationType", getArguments().getInt("type"));
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);
        return RetrofitUtils.postRaw()
                .url("newsInterface/v2/getInformationList")
                .addBody(JSON.toJSONString(hashMap)).build();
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
        // Each row under data.rows stays a JSON string, which the click handler parses for its
        // title and content.
        return JSON.parseArray(JSON.parseObject(response).getJSONObject("data").getJSONArray("rows").toString(), String.class);
    }

    @Override
    protected View getErrorView() {
        // The error view is inflated with no parent, leaving it to the base class to attach.
        return View.inflate(getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        // The empty view is inflated the same way for a page that returns no rows.
        return View.inflate(getContext(), R.layout.include_normal_empty, null);
    }
}
