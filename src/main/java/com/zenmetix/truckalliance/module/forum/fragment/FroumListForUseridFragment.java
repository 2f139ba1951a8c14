/*
 * Hosts a titled screen of one user's posts by building a title bar with a back button and placing
 * a ForumListForUserIdChildFragment for the user ID from its arguments into R.id.fragment.
 */
package com.zenmetix.truckalliance.module.forum.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

public class FroumListForUseridFragment extends BaseFragment {

    /**
     * The user ID is stored in the arguments, so it is still available after the fragment is
     * recreated, and is passed on to the child list.
     */
    public static FroumListForUseridFragment newInstance(String userId) {

        Bundle args = new Bundle();
        args.putString("userId", userId);
        FroumListForUseridFragment fragment = new FroumListForUseridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_forum_list_for_userid;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        ForumListForUserIdChildFragment childFragment = ForumListForUserIdChildFragment.newInstance(getArguments().getString("userId"));
        // This runs on every view creation; the list a rebuilt view gets back from saved state is
        // replaced, so the container holds one list.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, childFragment).commit();
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils().setTitle("他的帖子")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back arrow goes through the activity's back handling rather than
                        // removing this fragment directly.
                        getBaseActivity().onBackPressed();
                    }
                }).build(view);

        new StatusBarUtils().setColor(getContext(), R.color.colorPrimary).setAlpha(0).build(view);
    }
}
