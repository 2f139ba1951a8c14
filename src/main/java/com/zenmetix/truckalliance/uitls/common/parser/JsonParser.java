package com.zenmetix.truckalliance.uitls.common.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JsonParser {

    /**
     * 检测是否数据是否可用
     * @param response 返回的json数据
     * @return 是否可用
     */
    public static boolean isUsableDate(String response){
        boolean usable;
        try{
            // Only a wh_code of exactly 60000 counts as usable; a missing code reads as 0 and
            // fails.
            usable = JSON.parseObject(response).getIntValue("wh_code") == 60000;
        }catch (JSONException | NullPointerException e){
            // Malformed JSON, or an empty body that parses to null, is treated as unusable rather
            // than propagated.
            usable = false;
        }
        return usable;
    }

    public static String getTipMessage(String response){
        String message;
        try{
            message = JSON.parseObject(response).getString("message");
        }catch (JSONException | NullPointerException e){
            // Unparseable or empty responses still yield a non-null message so the error toast has text.
            message = "json解析异常";
        }
        return message;
    }
}
