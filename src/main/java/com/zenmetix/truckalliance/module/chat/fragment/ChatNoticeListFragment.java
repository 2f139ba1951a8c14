/*
 * Frames a group's notice list with a toolbar on top and a ChatNoticeListChildFragment in
 * R.id.fragment below it. The childFragment field keeps that child so onHiddenChanged can make it
 * reload whenever this fragment is shown again. When isHome is true, the toolbar's right button
 * opens NoticePostFragment for the same group; otherwise the right text is empty and no click
 * listener is set.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

public class ChatNoticeListFragment extends BaseFragment {

    /**
     * Set in onCreateView; onHiddenChanged needs it to be the fragment placed in the container.
     */
    private ChatNoticeListChildFragment childFragment;

    public static ChatNoticeListFragment newInstance(boolean isHome,String departmentId) {
        Bundle args = new Bundle();
        args.putBoolean("isHome",isHome);
        args.putString("groupId",departmentId);
        ChatNoticeListFragment fragment = new ChatNoticeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_chat_notice_list;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        childFragment = ChatNoticeListChildFragment.newInstance(getArguments().getBoolean("isHome"),getArguments().getString("groupId"));
        // Replaces the child a recreated view gets back from saved state, so childFragment is the one shown.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment,childFragment).commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The reload happens only when the fragment becomes visible, not when it is hidden, so the
        // list is fetched again each time the user comes back to it.
        if (!hidden) {
            childFragment.onRefresh();
        }
    }

    private void initTitleBar(View view){
        // isHome controls both the right label and its listener, so non-owners get neither.
        boolean isHome = getArguments().getBoolean("isHome");
        new ToolbarTitleUtils()
                .setTitle("群公告")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setRightString(isHome ? "发公告" : "")
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .setRightClick(isHome ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(R.id.fragment,NoticePostFragment.newInstance(getArguments().getString("groupId")));
                    }
                } :null)
                .build(view);
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }
}
