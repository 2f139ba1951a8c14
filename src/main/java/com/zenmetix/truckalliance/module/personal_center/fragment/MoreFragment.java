/*
 * Settings screen. Its rows open the contact-service and word-size fragments or run an update
 * check, a label shows the app version name, and a switch controls a do-not-disturb mute flag kept
 * by MuteModel. The switch shows the stored value when the view is created, and each user toggle
 * writes the new value back. Turning mute on also shows an explanatory dialog, unless the user
 * earlier chose not to see it again. That choice is kept under the key isMuteTip in MuteModel's
 * preferences.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.model.mute.MuteModel;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.common.update.UpdateUtils;

public class MoreFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static MoreFragment newInstance() {
        Bundle args = new Bundle();
        MoreFragment fragment = new MoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RelativeLayout rlLinkAdmin, rlUpadate,rlWordSize;
    private SwitchCompat swNoDisturbing;
    private TextView tvVersion;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_more;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view) {
        rlLinkAdmin = view.findViewById(R.id.rl_link_admin);
        swNoDisturbing = view.findViewById(R.id.sw_no_disturbing);
        rlWordSize =view.findViewById(R.id.rl_word_size);
        rlUpadate =view.findViewById(R.id.rl_update);
        tvVersion =view.findViewById(R.id.tv_version);

        rlLinkAdmin.setOnClickListener(this);
        rlWordSize.setOnClickListener(this);
        rlUpadate.setOnClickListener(this);
        swNoDisturbing.setOnCheckedChangeListener(this);

        tvVersion.setText(AppUtils.getAppVersionName());

        // The switch is set after its listener is attached; setMuteSwitch holds the listener off
        // meanwhile, so the stored state is shown without the tip.
        setMuteSwitch();

    }

    private void setMuteSwitch() {

        boolean isMute=new MuteModel().getStatus();
        // If the listener stayed attached, a stored mute of true would make setChecked call
        // onCheckedChanged, save true again, and could open the tip dialog each time the screen
        // opens.
        swNoDisturbing.setOnCheckedChangeListener(null);
        swNoDisturbing.setChecked(isMute);
        swNoDisturbing.setOnCheckedChangeListener(this);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.ic_personal_more))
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
        switch (v.getId()) {
            case R.id.rl_link_admin:
                startFragment(R.id.fragment, ContactServiceFragment.newInstance());
                break;
            case R.id.rl_word_size:
                startFragment(R.id.fragment, WordSizeFragment.newInstance());
                break;
            case R.id.rl_update:
                // The update check runs against the hosting activity, not this fragment.
                new UpdateUtils().checkUpdate(getBaseActivity());
                break;
        }
    }

    /**
     * The new state is saved first, then the tip is decided. The tip shows only when switching on
     * while isMuteTip reads false, which is also the result when the key was never written.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         new MuteModel().setStatus(isChecked);
         if(isChecked&&!new MuteModel().getSpUtils().getBoolean("isMuteTip")){
             showMuteTip();
         }
    }

    /**
     * The positive button does nothing here, so the tip appears again the next time mute is
     * switched on. Only the negative button sets isMuteTip to true, which keeps the tip from
     * showing after that.
     */
    private void showMuteTip() {
        new TipDialogHandler()
                .setTitle("系统提示")
                .setMessage("现在您收到消息将不在发出提示音和震动")
                .setPosition("知道了", new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {

                    }
                })
                .setNegative("不再提示", new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {

                        new MuteModel().getSpUtils().put("isMuteTip",true);
                    }
                })
                .showDialog(getContext());
    }
}
