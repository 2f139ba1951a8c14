/*
 * Shows the account security screen: a row with the bound phone number, a masked password row and
 * an exit button. Tapping either row opens a dialog asking for the login password. The typed text
 * is MD5-hashed and compared with the stored password in LoginModel. On a match, a fragment for
 * changing the password or phone is started in the R.id.fragment container. Exit clears the local
 * login and restarts MainActivity. If an IM session is flagged in IMUtils.isLogin, that only
 * happens after the asynchronous IM logout succeeds.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hyphenate.EMCallBack;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.InputDialogHandler;
import com.zenmetix.truckalliance.dialog.LoadingDialogHandler;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.login.fragment.ForgetPasswordFragment;
import com.zenmetix.truckalliance.module.login.fragment.ForgetPasswordResetFragment;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.common.ui.TextTextArrowItemUtils;

public class SafeSettingFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Kept as a field, unlike the password row, because onHiddenChanged rebuilds this row's
     * content after initView has assigned it.
     */
    private View includePhone;

    /**
     * The argument bundle is empty; the fragment reads everything it shows from LoginModel
     * instead.
     */
    public static SafeSettingFragment newInstance() {
        Bundle args = new Bundle();

        SafeSettingFragment fragment = new SafeSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_safe_setting;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the phone is re-read from LoginModel and the
        // row rebuilt. A number changed while this screen was hidden is then shown without
        // recreating the view.
        if (!hidden) {
            new TextTextArrowItemUtils()
                    .setTitle("已绑定手机号")
                    .setContent(LoginModel.getInstance().getUserInfo().getPhone())
                    .build(includePhone);
        }
    }

    /**
     * Registers this fragment as the click listener for the two rows and the exit button, so their
     * IDs must match the cases in onClick. The password row shows a fixed mask, never the stored
     * value.
     */
    private void initView(View v) {
        includePhone = v.findViewById(R.id.include_phone);
        RelativeLayout includePassword = v.findViewById(R.id.include_password);
        includePhone.setOnClickListener(this);
        includePassword.setOnClickListener(this);
        v.findViewById(R.id.btn_exit).setOnClickListener(this);

        new TextTextArrowItemUtils()
                .setTitle("已绑定手机号")
                .setContent(LoginModel.getInstance().getUserInfo().getPhone())
                .build(includePhone);

        new TextTextArrowItemUtils()
                .setTitle("修改密码")
                .setContent("**********")
                .build(includePassword);
    }

    /**
     * The back arrow delegates to the activity's back handling; the status bar is given
     * colorPrimary at alpha 0.
     */
    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.safe_setting))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);

        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @Override
    public void onClick(View v) {
        // Both rows go through an identical password prompt and differ only in the action run on
        // success.
        switch (v.getId()) {
            case R.id.include_password:
                new InputDialogHandler()
                        .setTitle("系统提示")
                        .setMessage("请输入登录密码")
                        .setNegative("取消", new InputDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick(String str) {

                            }
                        })
                        .setPosition("确定", new InputDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick(String password) {
                                // The input is hashed to hex, lowercased and compared with
                                // getPassWord. A match therefore requires the stored value to be
                                // lowercase MD5 hex; otherwise only a toast is shown and the
                                // dialog's result is dropped.
                                if (EncryptUtils.encryptMD5ToString(password).toLowerCase().equals(LoginModel.getInstance().getUserInfo().getPassWord())) {
                                    editPassword();
                                } else {
                                    ToastUtils.showShort("登录密码输入不正确");
                                }

                            }
                        })
                        .showDialog(getBaseActivity());
                break;
            case R.id.include_phone:
                new InputDialogHandler()
                        .setTitle("系统提示")
                        .setMessage("请输入登录密码")
                        .setNegative("取消", new InputDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick(String str) {

                            }
                        })
                        .setPosition("确定", new InputDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick(String password) {
                                if (EncryptUtils.encryptMD5ToString(password).toLowerCase().equals(LoginModel.getInstance().getUserInfo().getPassWord())) {
                                    editPhone();
                                } else {
                                    ToastUtils.showShort("登录密码输入不正确");
                                }

                            }
                        })
                        .showDialog(getBaseActivity());
                break;
            case R.id.btn_exit:
                // With an IM session, local logout waits for the IM logout callback, and a loading
                // dialog covers the wait.
                if (IMUtils.isLogin) {
                    AlertDialog dialog = new LoadingDialogHandler().showDialog(getBaseActivity());
                    IMUtils.logoutIM(new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showShort("退出成功");
                            LoginModel.getInstance().loginOut();
                            MainActivity.start(getBaseActivity());
                            IMUtils.isLogin = false;
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(int code, String error) {
                            LogUtils.e("code" + code + ":::error" + error);
                            ToastUtils.showShort(error);
                            dialog.dismiss();
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    });
                } else {
                    // No IM session, so the same local logout steps run at once without a loading
                    // dialog.
                    ToastUtils.showShort("退出成功");
                    LoginModel.getInstance().loginOut();
                    MainActivity.start(getBaseActivity());
                    IMUtils.isLogin = false;
                }
                break;
        }
    }

    /**
     * Passes the currently bound phone to the reset screen, so the user does not have to enter it.
     */
    private void editPassword() {
        startFragment(R.id.fragment, ForgetPasswordResetFragment.newInstance(LoginModel.getInstance().getUserInfo().getPhone()));
    }

    /**
     * Reuses the forgot-password flow with its flag set to true to change the phone number.
     */
    private void editPhone() {
        startFragment(R.id.fragment, ForgetPasswordFragment.newInstance(true));
    }
}
