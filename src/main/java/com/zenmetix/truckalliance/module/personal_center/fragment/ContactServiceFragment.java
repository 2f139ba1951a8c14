/*
 * Shows the contact-service screen with three rows: in-app chat with a service account, a phone
 * call, and feedback. All three clicks land in onClick, which opens the feedback fragment, starts
 * the chat, or opens the dialer. Starting the chat uses the service account id held by
 * ServiceModel when it is non-zero. Otherwise it asks the server for the account, stores the id
 * and name through ServiceModel, and then opens the chat, so later taps can take the direct
 * branch.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.model.customerservice.ServiceModel;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.chat.activity.SingleChatActivity;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

public class ContactServiceFragment extends BaseFragment implements View.OnClickListener {


    private RelativeLayout rlServiceIM;
    private RelativeLayout rlServicePhone;
    private RelativeLayout rlServiceFeedback;

    /**
     * The arguments are an empty Bundle; the fragment takes no input.
     */
    public static ContactServiceFragment newInstance() {

        Bundle args = new Bundle();

        ContactServiceFragment fragment = new ContactServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_contact_service_fragment;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    /**
     * The layout must contain all three rows, and each row routes its click to this fragment's
     * onClick.
     */
    private void initView(View view) {
        rlServiceIM = view.findViewById(R.id.rl_service_im);
        rlServicePhone = view.findViewById(R.id.rl_service_phone);
        rlServiceFeedback = view.findViewById(R.id.rl_service_feedback);
        rlServiceIM.setOnClickListener(this);
        rlServicePhone.setOnClickListener(this);
        rlServiceFeedback.setOnClickListener(this);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.link_service))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow hands off to the host activity's own back handling.
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);
        new StatusBarUtils()
                .setColor(getContext(),R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_service_feedback:
                // The feedback screen opens in the host container R.id.fragment.
                startFragment(R.id.fragment, FeedBackFragment.newInstance());
                break;
            case R.id.rl_service_im:
                getService();
                break;
            case R.id.rl_service_phone:
                // ACTION_DIAL only puts the service_phone number into the dialer; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getService() {
        // An id of 0 means no service account is known yet. Any other value is reused, so repeat
        // taps skip the request.
        if (new ServiceModel().getServiceId() != 0) {
            // Passes chat type 1 and the id as a decimal string, so 1024 becomes "1024".
            SingleChatActivity.start(getBaseActivity(),1, new ServiceModel().getServiceName(), new ServiceModel().getServiceId() + "");
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userID", LoginModel.getInstance().getUserId());
            // The body is the map as JSON text, holding only the logged-in user's id.
            RetrofitUtils.postRaw().url("userInterface/v2/getCustomService").addBody(JSON.toJSONString(params)).build().execute(new CustomCallback(getContext(), true, true) {
                @Override
                protected void onSuccess(Call call, String response) {
                    // The response must hold a data object with name and iD. The id is stored
                    // before the chat opens, so the next tap takes the direct branch above.
                    JSONObject data = JSON.parseObject(response).getJSONObject("data");
                    String userName = data.getString("name");
                    long userId = data.getLong("iD");
                    new ServiceModel().setServiceId(userId);
                    new ServiceModel().setServiceName(userName);
                    SingleChatActivity.start(getBaseActivity(), 1,userName, userId + "");
                }
            });

        }
    }
}
