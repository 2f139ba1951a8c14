package com.zenmetix.truckalliance.uitls.common.update;

import android.content.Context;

/**
 * App更新接口
 */
public interface IUpdate {

    /**
     * 静默检查更新
     */
    void checkUpdate();

    /**
     * 提示更新
     *
     * @param context 上下文
     */
    void checkUpdate(Context context);

    /**
     * 更新提示框
     *
     * @param msg 更新说明
     * @param type 更新类型
     * @param url 更新地址
     */
    void showUpdateDialog(String msg,int type,String url);
}
