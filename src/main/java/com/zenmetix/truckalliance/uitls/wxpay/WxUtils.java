/*
 * Starts a WeChat payment in two steps. pay posts the user id, amount and attach to the backend's
 * prepay path. On success it copies the returned data object into a PayReq, registers the app id
 * with a WeChat API object and sends the request. The app id is kept in a static field because
 * WXPayEntryActivity reads it later to build its own API object when WeChat returns the result.
 */
package com.zenmetix.truckalliance.uitls.wxpay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;

import java.util.HashMap;

import retrofit2.Call;

/**
 * 微信支付: the backend makes the prepay order, WeChat pays it and answers WXPayEntryActivity.
 */
public class WxUtils {

    /**
     * App id of the last prepay order, which WXPayEntryActivity hands WeChat's answer to.
     */
    public static String appId;

    /**
     * totalFee in fen; attach goes back to the backend with WeChat's payment notice.
     */
    public static void pay(int totalFee, String attach) {
        // The map is sent as JSON text, e.g. totalFee 100 for one yuan, together with the
        // signed-in user's id and the attach as given.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userID", LoginModel.getInstance().getUserId());
        params.put("totalFee", totalFee);
        params.put("attach", attach);
        RetrofitUtils.postRaw()
                .url("payInterface/v1/wxPrepay")
                .addBody(JSON.toJSONString(params))
                .build()
                .execute(new CustomCallback(App.getContext(), false, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        // The prepay fields sit under data with WeChat's lowercase key names, and
                        // each one is copied into the PayReq field of the same meaning.
                        JSONObject data = JSON.parseObject(response).getJSONObject("data");
                        // The id is stored before the request is sent, so WXPayEntryActivity
                        // already has it when WeChat answers.
                        appId = data.getString("appid");
                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = data.getString("partnerid");
                        req.prepayId = data.getString("prepayid");
                        req.packageValue = data.getString("package");
                        req.nonceStr = data.getString("noncestr");
                        req.timeStamp = data.getString("timestamp");
                        req.sign = data.getString("sign");
                        IWXAPI api = WXAPIFactory.createWXAPI(App.getContext(), appId);
                        api.registerApp(appId);
                        // When sendReq reports false, nothing reached WeChat and no result will
                        // come back to WXPayEntryActivity, so the toast is the only sign the user
                        // gets.
                        if (!api.sendReq(req)) {
                            ToastUtils.showShort("无法打开微信支付");
                        }
                    }
                });
    }
}
