/*
 * Receives WeChat's result intent and passes it to an API object built with WxUtils.appId, which
 * calls onResp. A paid result posts a VipMessageEvent on the default EventBus, any other result
 * shows a toast, and the activity closes in both cases.
 */
package com.zenmetix.truckalliance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmetix.truckalliance.entity.event.VipMessageEvent;
import com.zenmetix.truckalliance.uitls.wxpay.WxUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this activity (its name is WeChat's convention) with the result of a payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WxUtils.appId is static and set by WxUtils.pay, so a pay call must have run earlier in
        // this process.
        api = WXAPIFactory.createWXAPI(this, WxUtils.appId);
        // If the handler does not accept the intent, there is nothing to show, so the activity
        // closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a PayResp with ERR_OK counts as paid. ERR_USER_CANCEL gets the cancel toast, and
        // every other case gets the failure toast.
        if (baseResp instanceof PayResp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new VipMessageEvent());
        } else {
            ToastUtils.showShort(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
        }
        finish();
    }
}
