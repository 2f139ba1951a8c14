/*
 * Hosts the group member list under a toolbar with a back button and a status bar configured
 * through StatusBarUtils. onCreateView places a ChatMemberChildFragment with the same groupId and
 * homeId into R.id.fragment, and onReVisible asks that child to fetch its members again.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

public class ChatMemberFragment extends BaseFragment {

    /**
     * Both arguments are only forwarded to the child; this fragment reads them for nothing else.
     */
    public static ChatMemberFragment newInstance(String groupId, long homeId) {
        Bundle args = new Bundle();
        args.putString("groupId",groupId);
        args.putLong("homeId",homeId);
        ChatMemberFragment fragment = new ChatMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_chat_memeber;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
         initTitleBar(view);
         // The child reads groupId and homeId from its own arguments, so they are copied over
         // here.
         ChatMemberChildFragment chatMemberChildFragment = ChatMemberChildFragment.newInstance(getArguments().getString("groupId"),getArguments().getLong("homeId"));
         // Replaces the child a recreated view gets back from saved state.
         getChildFragmentManager().beginTransaction().replace(R.id.fragment,chatMemberChildFragment).commit();
    }

    /** A member removed from a profile opened here must leave the list shown again. */
    @Override
    protected void onReVisible() {
        ((ChatMemberChildFragment) getChildFragmentManager().findFragmentById(R.id.fragment)).notifyGroup();
    }

    /**
     * The back arrow and its label both call the activity's onBackPressed; the status bar gets
     * colorPrimary with alpha 0.
     */
    private void initTitleBar(View view){
        new ToolbarTitleUtils()
                .setTitle("聊天室成员")
                .setLeftString(getString(R.string.back))
                .setLeftRes(R.drawable.ic_back_arrow)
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
}
