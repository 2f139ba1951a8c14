/*
 * A container screen for the bill list: it sets up the title bar and places a PayListChildFragment
 * into its R.id.fragment container. The list itself, with its paging and loading, lives in that
 * child.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

/**
 * Description :  账单
 */
public class PayListFragment extends BaseFragment {


    public static PayListFragment newInstance() {
        Bundle args = new Bundle();
        PayListFragment fragment = new PayListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        // The layout must contain R.id.fragment, because onCreateView puts the child list there.
        return R.layout.fragment_pay_list;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        // Replaces the child a recreated view gets back from saved state.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment,PayListChildFragment.newInstance()).commit();
    }


    private void initTitleBar(View view) {
        // Reuses the pay_detail title string. Back goes through the host activity's onBackPressed,
        // as on the other personal-center screens.
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.pay_detail))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);
        // The status bar uses colorPrimary with alpha 0, as on the detail page.
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }
}
