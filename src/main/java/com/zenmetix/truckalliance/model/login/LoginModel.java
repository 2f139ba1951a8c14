package com.zenmetix.truckalliance.model.login;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;

/**
 * The logged-in user, kept in the "login" preferences (keys token, userId, userInfo) so a login
 * survives a restart.
 */
public class LoginModel {
    private static final LoginModel instance = new LoginModel();
    /** The stored user info as last parsed, shared by every caller until it is stored again. */
    private UserInfo userInfo;
    private String userInfoJson;

    private LoginModel() {
    }

    public static LoginModel getInstance() {
        return instance;
    }

    private SPUtils sp() {
        return SPUtils.getInstance("login");
    }

    public boolean isLogin() {
        // Only a non-empty token counts; a stored userId alone does not.
        return !TextUtils.isEmpty(sp().getString("token"));
    }

    public void loginIn(String token, long userId) {
        sp().put("token", token);
        sp().put("userId", userId);
    }

    /** Forgets token, user id and user info. */
    public void loginOut() {
        // Clears the whole "login" file, user info included, so getUserInfo then returns null.
        sp().clear();
    }

    /** 0 when nobody is logged in. */
    public long getUserId() {
        return sp().getLong("userId", 0);
    }

    /**
     * The stored user info, or null until setUserInfo; after changing it, store it again with
     * setUserInfo.
     */
    public UserInfo getUserInfo() {
        String json = sp().getString("userInfo");
        // Reparses only when the stored text has changed, so callers share one object until the
        // next setUserInfo. An empty value gives null.
        if (!json.equals(userInfoJson)) {
            userInfoJson = json;
            userInfo = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfo.class);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        sp().put("userInfo", JSON.toJSONString(userInfo));
    }
}
