/*
 * Shows a plain one-to-one chat. newInstance stores the peer's display name and chat id, and
 * onCreateView builds a back-only title bar from the name and embeds an IMChatFragment set up as a
 * single chat with that id. Unlike ServiceChatFragment it has no end action, and it leaves the
 * static EaseChatPrimaryMenu.isShowVoice flag untouched on creation, yet sets it back to true in
 * onDestroy.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.view.View;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

public class SingleChatFragment extends BaseFragment {

    /**
     * Build this fragment through this factory: "userName" and "userId" are later read from
     * getArguments() without a null check.
     */
    public static SingleChatFragment newInstance(String userName, String userId) {
        Bundle args = new Bundle();
        args.putString("userName", userName);
        args.putString("userId", userId);
        SingleChatFragment fragment = new SingleChatFragment();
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
        args.putInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        args.putString(EaseConstant.EXTRA_USER_ID, this.getArguments().getString("userId"));
        args.putBoolean("isHome", false);
        chatFragment.setArguments(args);
        // The embedded chat's title bar is hidden so that only this screen's toolbar shows.
        chatFragment.hideTitleBar();
        // Replaces the chat a recreated view gets back from saved state.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, chatFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Re-enables voice input for any chat screen opened afterwards, even though this screen
        // never turns it off itself.
        EaseChatPrimaryMenu.isShowVoice = true;
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(this.getArguments().getString("userName"))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(this.getString(R.string.back))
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

}
