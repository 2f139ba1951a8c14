/*
 * Collects an identity-card or driving-licence certification. The type argument, 0 or 1, picks the
 * title, icon, labels and hint. The user types a number and a name and uploads a front and a back
 * picture, and the post button sends all of it as one JSON body. Each picture tap records its slot
 * in imageType and asks for storage permission before a camera-or-gallery dialog opens. The photo
 * helper returns a cropped file to takeSuccess, and updatePicture uploads it, keeps the server id
 * in imageFirstId or imageSecondId, and shows the picture. Posting is refused until both ids are
 * non-zero, so both uploads must finish first.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jph.takephoto.model.CropOptions;
import com.pritevel.permissionutils.PermissionUtils;
import com.pritevel.permissionutils.RequestPermissionSuccess;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.takephoto.TakePhotoCallback;
import com.pritevel.takephoto.TakePhotoUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TokePhotoDialogHandler;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * The fragment is the click listener for the post button and both picture views. It is also the
 * photo helper's callback, so results come back through takeSuccess, takeFail and takeCancel.
 */
public class MessageCertificationPostFragment extends BaseFragment implements View.OnClickListener, TakePhotoCallback {

    /**
     * Bundle key for the certification type. newInstance writes it, and initView, initTitleBar and
     * the post request read it back with getInt, which yields 0 when the key is absent.
     */
    private static String CertificationType = "CertificationType";

    /**
     * Only 0 and 1 are handled by the switches below. Any other value leaves the layout's default
     * labels and builds no toolbar, yet it is still sent as the request's type.
     */
    public static MessageCertificationPostFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(CertificationType, type);
        MessageCertificationPostFragment fragment = new MessageCertificationPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Button mBtnPost;
    private ImageView imageView;
    private TextView tvNumber, tvName, tvTip;
    private EditText edNumber, edName;
    private ImageView imageFirst, imageSecond;
    /**
     * Slot the next photo belongs to: 1 for the front view and 2 for the back view. It stays
     * unchanged when the dialog is cancelled or the photo fails.
     */
    private int imageType;

    /**
     * Server ids of the uploaded front and back pictures. 0 means nothing has been uploaded yet,
     * and the post checks treat that as missing.
     */
    private long  imageFirstId=0,imageSecondId=0;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message_certification_post;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view) {
        mBtnPost = view.findViewById(R.id.btn_post);
        mBtnPost.setOnClickListener(this);
        imageView = view.findViewById(R.id.image_card);
        tvNumber = view.findViewById(R.id.tv_first_title);
        tvName = view.findViewById(R.id.tv_second_title);
        tvTip = view.findViewById(R.id.tv_tip);
        edNumber = view.findViewById(R.id.ed_first_content);
        edName = view.findViewById(R.id.ed_second_content);

        imageFirst = view.findViewById(R.id.image_first);
        imageSecond = view.findViewById(R.id.image_second);

        imageFirst.setOnClickListener(this);
        imageSecond.setOnClickListener(this);

        // A type matching neither case leaves the card image, titles and hint as the layout
        // defines them.
        switch (getArguments().getInt(CertificationType)) {
            case 0:
                imageView.setImageResource(R.drawable.ic_message_certification_id_card);
                tvNumber.setText("身份证号码");
                tvName.setText("姓名");
                tvTip.setText("身份证上传");

                edNumber.setHint("身份证号码");
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_message_certification_drive_card);
                tvNumber.setText("驾驶证号码");
                tvName.setText("姓名");
                tvTip.setText("驾驶证上传");

                edNumber.setHint("驾驶证号码");
                break;
        }

    }

    private void initTitleBar(View view) {
        switch (getArguments().getInt(CertificationType)) {
            case 0:
                new ToolbarTitleUtils()
                        .setTitle(getString(R.string.id_card_certification))
                        .setLeftRes(R.drawable.ic_back_arrow)
                        .setLeftString(getString(R.string.back))
                        .setLeftOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getBaseActivity().onBackPressed();
                            }
                        })
                        .build(view);
                break;

            case 1:
                new ToolbarTitleUtils()
                        .setTitle(getString(R.string.drive_card_certification))
                        .setLeftRes(R.drawable.ic_back_arrow)
                        .setLeftString(getString(R.string.back))
                        .setLeftOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getBaseActivity().onBackPressed();
                            }
                        })
                        .build(view);
                break;
        }
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_post:
                // Checks run in order: number, name, front picture, back picture. The first
                // failure shows a toast and returns before any request is built. Whitespace-only
                // text has non-zero length, so it passes TextUtils.isEmpty.
                if (TextUtils.isEmpty(edNumber.getText().toString())) {
                    ToastUtils.showShort("请输入证件号");
                    return;
                }
                if (TextUtils.isEmpty(edName.getText().toString())) {
                    ToastUtils.showShort("请输入姓名");
                    return;
                }

                if(imageFirstId==0){
                    ToastUtils.showShort("请上传证件的正面照");
                    return;
                }
                if(imageSecondId==0){
                    ToastUtils.showShort("请上传证件的反面照");
                    return;
                }

                // The body holds userID from the login model, the typed name and number, both
                // picture ids and the certification type. fastjson serialises the map, e.g.
                // {"name":"A","cardNum":"123","cardPicID":57,"cardBackPicID":58,"type":1,...}.
                Map<String,Object>map=new HashMap<>();
                map.put("userID", LoginModel.getInstance().getUserId());
                map.put("name",edName.getText().toString());
                map.put("cardNum",edNumber.getText().toString());
                map.put("cardPicID",imageFirstId);
                map.put("cardBackPicID",imageSecondId);

                map.put("cardBackPicID",imageSecondId);
                map.put("type",getArguments().getInt(CertificationType));

                // Only onSuccess is overridden, and it replaces this form with a tip fragment in
                // the activity's fragment container. Nothing in this fragment reacts to a failed
                // post, so the form stays filled in.
                RetrofitUtils.postRaw()
                        .url("userInterface/v1/driverCardCertification")
                        .addBody(JSON.toJSONString(map))
                        .build()
                        .execute(new CustomCallback(getContext(),true,true) {
                            @Override
                            protected void onSuccess(Call call, String response) {
                                startFragment(R.id.fragment, TipMessageFragment.newInstance(R.drawable.ic_right,getString(R.string.already_input_over)));
                            }
                        });
                break;
            case R.id.image_first:
                // Record the target before the dialog, since updatePicture reads imageType when
                // the upload starts.
                imageType=1;
                showTokePhotoDialog();
                break;
            case R.id.image_second:
                imageType=2;
                showTokePhotoDialog();
                break;
        }
    }

    /**
     * The dialog is built inside the permission success callback, so it opens only after both
     * storage permissions are granted.
     */
    private void showTokePhotoDialog() {
        PermissionUtils.getInstance()
                .with(getBaseActivity())
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withDenyTip("需要获得读写存储空间的权限")
                .todo(new RequestPermissionSuccess() {
                    @Override
                    public void todo() {
                        new TokePhotoDialogHandler()
                                .setListener(new TokePhotoDialogHandler.TokePhotoDialogListener() {
                                    @Override
                                    public void tokePhoto() {
                                        // Camera and gallery both request a crop with the same
                                        // options. Both register this fragment as the callback, so
                                        // either path ends in takeSuccess with the file.
                                        TakePhotoUtils
                                                .getInstance()
                                                .with(getBaseActivity())
                                                .setTakePhotoCallback(MessageCertificationPostFragment.this)
                                                .captureWithCrop(new CropOptions.Builder().setWithOwnCrop(false).create());
                                    }

                                    @Override
                                    public void chooseGallery() {
                                        TakePhotoUtils
                                                .getInstance()
                                                .with(getBaseActivity())
                                                .setTakePhotoCallback(MessageCertificationPostFragment.this)
                                                .chooseGalleryWithCrop(new CropOptions.Builder().setWithOwnCrop(false).create());
                                    }

                                    // Cancelling does nothing, so imageType keeps the slot that
                                    // was last tapped.
                                    @Override
                                    public void cancel() {

                                    }
                                })
                                .showDialog(getContext());
                    }
                });
    }

    @Override
    public void takeSuccess(File file) {
        updatePicture(file);

    }

    @Override
    public void takeFail(String errorMessage) {
        // Failures and cancels are only logged, and the slot keeps its previous picture and id.
        LogUtils.e(errorMessage);
    }

    @Override
    public void takeCancel() {
        LogUtils.e("cancel");
    }


    private void updatePicture(final File file) {
        // Copied into a final local for the anonymous callback. For example, an upload started
        // with imageType 1 still fills slot 1 after a later tap on the back picture sets imageType
        // to 2.
        final int slot = imageType;
        RetrofitUtils
                .upload()
                .url("userInterface/v1/upload")
                .addFiles("file", file)
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);

                        // The id comes from data.iD of the JSON response, so a reply of
                        // {"data":{"iD":57}} stores 57.
                        JSONObject jsonObject = JSON.parseObject(response);
                        long imageId = jsonObject.getJSONObject("data").getLong("iD");

                        RequestOptions options = new RequestOptions()
                                .centerCrop();
                        // The slot tapped when the upload started, even if the other slot was
                        // tapped while it ran.
                        switch (slot) {
                            case 1:
                                imageFirstId=imageId;
                                // Glide shows the local file that was uploaded, not a server copy,
                                // centre-cropped into the slot's view.
                                Glide
                                        .with(getContext())
                                        .load(file)
                                        .apply(options)
                                        .into(imageFirst);
                                break;
                            case 2:
                                imageSecondId=imageId;
                                Glide
                                        .with(getContext())
                                        .load(file)
                                        .apply(options)
                                        .into(imageSecond);
                                break;
                        }
                    }
                });
    }
}
