/*
 * Asks the server for the newest app build and, when it is newer than the installed one, opens
 * UpdateDialogActivity with the release note, update type and file path. Both checkUpdate variants
 * send the same request with the installed version code and type 0, and both hand the response to
 * update. They differ only in the isTip flag they set first. That flag decides whether a
 * non-forced update is shown and whether an "already latest" toast appears.
 */
package com.zenmetix.truckalliance.uitls.common.update;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.module.main.activity.UpdateDialogActivity;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;

import retrofit2.Call;

/**
 * 更新工具类
 */
public class UpdateUtils implements IUpdate{

    /**
     * Written by whichever checkUpdate ran last and read later when the response arrives; true
     * means the user asked, so every outcome is reported.
     */
    private boolean isTip;

    @Override
    public void checkUpdate() {
        isTip = false;
        RetrofitUtils.get().url("indexInterface/v1/appVersion")
                .addParams("build", AppUtils.getAppVersionCode())
                .addParams("type", 0).build()
                .execute(new CustomCallback(null, false, true) {
                    @Override
                    protected void onSuccess(Call call,String response) {
                        update(response);
                    }
                });
    }

    @Override
    public void checkUpdate(Context context) {
        // The flag is set before the request goes out because update and showUpdateDialog read it
        // only in the callback.
        isTip = true;
        RetrofitUtils.get().url("indexInterface/v1/appVersion")
                .addParams("build",  AppUtils.getAppVersionCode())
                .addParams("type", 0).build()
                .execute(new CustomCallback(context, true, true) {
                    @Override
                    protected void onSuccess(Call call,String response) {
                        update(response);
                    }
                });
    }

    /**
     * 更新
     */
    private void update(String response) {
        try {
        JSONObject jsonObject = JSON.parseObject(response);
        JSONObject data = jsonObject.getJSONObject("data");
        int versionBuild = data.getInteger("versionBuild");
        String updateMsg = data.getString("versionReleasenote");//更新说明
        String updateUrl = data.getString("versionFilepath");//更新地址
            int updateType = data.getInteger("versionUpdatetype");//更新类型
            // A build is offered only if the installed version code is strictly lower. For
            // example, installed 12 and server 13 opens the dialog, while server 12 falls to the
            // toast branch, which only shows for a user-requested check.
            if (AppUtils.getAppVersionCode() < versionBuild) {
                showUpdateDialog(updateMsg, updateType, updateUrl);
            } else if (isTip) {
                ToastUtils.showShort("已经是最新版");
            }
        }catch (NullPointerException e){

        }
    }

    @Override
    public void showUpdateDialog(String msg, int type, String url) {
        // In a silent check only type 1 opens the dialog and any other type is dropped; a
        // user-requested check opens it for every type.
        if (!isTip) {
            if (type == 1) {
                UpdateDialogActivity.start(App.getContext(), msg, type, url);
            }
        } else {
            UpdateDialogActivity.start(App.getContext(), msg, type, url);
        }
    }

}
