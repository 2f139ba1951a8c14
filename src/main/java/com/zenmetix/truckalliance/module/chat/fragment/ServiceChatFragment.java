/*
 * Shows a one-to-one customer-service chat that the user can end. newInstance stores the peer's
 * display name and chat id, onCreateView builds the title bar and embeds an IMChatFragment for
 * that id, and the title bar's right button leads through a confirm dialog to ending the session.
 * Voice input is switched off through the static EaseChatPrimaryMenu.isShowVoice flag when the
 * view is created and switched back on in onDestroy, so every chat screen shares that flag. Ending
 * deletes the local conversation first, then reports the end to the server, and leaves the screen
 * from the success callback.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.model.customerservice.ServiceModel;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ServiceChatFragment extends BaseFragment {

    /**
     * Build this fragment through this factory: later code reads "userName" and "userId" from
     * getArguments() without a null check, so a fragment made with the bare constructor would fail
     * there.
     */
    public static ServiceChatFragment newInstance(String userName, String userId) {
        Bundle args = new Bundle();
        args.putString("userName", userName);
        args.putString("userId", userId);
        ServiceChatFragment fragment = new ServiceChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_single_chat;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        IMChatFragment chatFragment = new IMChatFragment();
        Bundle args = new Bundle();
        // The embedded chat is a single chat with the peer whose id came from newInstance, the
        // same id later used to delete the conversation and as adminID.
        args.putInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        args.putString(EaseConstant.EXTRA_USER_ID, this.getArguments().getString("userId"));
        args.putBoolean("isHome", false);
        chatFragment.setArguments(args);
        // The embedded chat's own title bar is hidden because initTitleBar builds this screen's
        // toolbar from the same view.
        chatFragment.hideTitleBar();
        EaseChatPrimaryMenu.isShowVoice = false;//隐藏发送语音
        // The chat is a child fragment in the layout's fragment container, so it lives and dies
        // with this screen; it replaces the chat a recreated view gets back from saved state.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, chatFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the static flag cleared in onCreateView so that chat screens opened later show
        // voice input again.
        EaseChatPrimaryMenu.isShowVoice = true;
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(this.getArguments().getString("userName"))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(this.getString(R.string.back))
                .setRightString("结束")
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right "结束" button only opens the confirmation; nothing is deleted or
                        // sent until "确定" is pressed.
                        showEndDialog();
                    }
                })
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                }).build(view);

        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    private void showEndDialog() {
        new TipDialogHandler()
                .setTitle("系统提示")
                .setMessage("咨询结束，结束当前咨询？")
                .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                    // Cancel only dismisses the dialog, leaving the conversation and the service
                    // session as they were.
                    @Override
                    public void onClick() {

                    }
                })
                .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {
                        // 删除当前会话
                        EMClient.getInstance().chatManager()
                                .deleteConversation(getArguments().getString("userId"), true);
                        // The local conversation is already deleted by the time this request is
                        // sent, so it is gone even if the request does not succeed.
                        closeService();
                    }
                })
                .showDialog(getContext());
    }

    private void closeService() {
        Map<String, Object> params = new HashMap<>();
        // userID is the logged-in user and adminID is the service peer's chat id taken from the
        // arguments.
        params.put("userID", LoginModel.getInstance().getUserId());
        params.put("adminID", getArguments().getString("userId"));
        RetrofitUtils.postRaw()
                .url("userInterface/v2/endCustomService")
                .addBody(JSON.toJSONString(params))
                .build()
                .execute(new CustomCallback(getContext(), true, true) {

                    @Override
                    protected void onSuccess(Call call, String response) {
                        // Runs only on a successful response: it sets the service name to empty
                        // and the id to 0, then leaves the screen the same way the back button
                        // does.
                        new ServiceModel().setServiceName("");
                        new ServiceModel().setServiceId(0l);
                        getBaseActivity().onBackPressed();
                    }
                });
    }
}
