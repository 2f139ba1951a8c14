/*
 * Shows a full-screen result message whose icon resource and text come from the fragment
 * arguments. Both the on-screen button and the title-bar back arrow call onBtnClick, which starts
 * MainActivity instead of popping the back stack. The title always uses the rechange_ok string,
 * whatever tip is passed.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.common.ui.TipMessageUtils;

public class TipMessageFragment extends BaseFragment {

    /**
     * Both fields are overwritten from the arguments in initView. The "" default for tip is
     * therefore replaced, even by null when the fragment was not created through newInstance.
     */
    private int resid;
    private String tip="";

    public static TipMessageFragment newInstance(int resid, String tip) {
        Bundle args = new Bundle();
        args.putInt("resid", resid);
        args.putString("tip", tip);
        TipMessageFragment fragment = new TipMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tip_message;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view) {
        // getArguments() is non-null only when the fragment was built with newInstance, which
        // always sets both keys.
        resid = getArguments().getInt("resid");
        tip = getArguments().getString("tip");
        new TipMessageUtils()
                .setResIcon(resid)
                .setMessage(tip)
                .setBtnString("返回首页")
                .setOnButtonClickListener(new TipMessageUtils.OnButtonClickListener() {
                    @Override
                    public void onClick() {
                        onBtnClick();
                    }
                })
                .build(view);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.rechange_ok))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBtnClick();
                    }
                })
                .build(view);

        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    /**
     * Uses getContext() to start MainActivity, so it must run while the fragment is attached.
     */
    private void onBtnClick() {
        MainActivity.start(getContext());
    }
}
