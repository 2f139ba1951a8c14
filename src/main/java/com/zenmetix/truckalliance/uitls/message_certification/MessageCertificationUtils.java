/*
 * Fills a certification status card inside a given view: card image, status line, action button
 * and two title/content blocks. Callers chain the setters and then call build, which passes the
 * stored values to setMessageCertification; that method can also be called directly. The isPass
 * code picks the status text, its colour and icon, and what is visible. Codes 0 and 7 show the
 * button and hide both blocks, while 1 and 2 hide the button and show them.
 */
package com.zenmetix.truckalliance.uitls.message_certification;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;

/**
 * 信息认证Tip工具类
 */
public class MessageCertificationUtils {

    private int resCard;
    private int isPass;
    private String btnString;
    private OnClickCertification onClickCertification;
    private String firstTilte;
    private String firstContent;
    private String secordTitle;
    private String secordContent;
    /**
     * Status text used only for isPass 7; codes 0, 1 and 2 have fixed texts.
     */
    private String warring;

    public MessageCertificationUtils setWarring(String warring) {
        this.warring = warring;
        return this;
    }

    public MessageCertificationUtils setResCard(@DrawableRes int resCard) {
        this.resCard = resCard;
        return this;
    }

    /**
     * If never set, isPass stays 0, the not-yet-started state with the button shown.
     */
    public MessageCertificationUtils setIsPass(@Nullable int isPass) {
        this.isPass = isPass;
        return this;
    }

    public MessageCertificationUtils setBtnString(@Nullable String btnString) {
        this.btnString = btnString;
        return this;
    }

    /**
     * The listener is only attached when a non-empty button label is also set.
     */
    public MessageCertificationUtils setOnClickCertificationListener(@Nullable OnClickCertification onClickCertificationListener) {
        this.onClickCertification = onClickCertificationListener;
        return this;
    }

    public MessageCertificationUtils setFirstTitle(@Nullable String firstTilte) {
        this.firstTilte = firstTilte;
        return this;
    }

    public MessageCertificationUtils setFirstContent(@Nullable String firstContent) {
        this.firstContent = firstContent;
        return this;
    }

    public MessageCertificationUtils setSecordTitle(@Nullable String secordTitle) {
        this.secordTitle = secordTitle;
        return this;
    }

    public MessageCertificationUtils setSecordContent(@Nullable String secordContent) {
        this.secordContent = secordContent;
        return this;
    }

    /**
     * Uses the fields as currently set, so it can be called again on the same view after changing
     * them.
     */
    public void build(View view) {
        setMessageCertification(view, resCard,isPass,btnString,onClickCertification,firstTilte,firstContent,secordTitle,secordContent);
    }

    /**
     * An isPass other than 0, 1, 2 or 7 leaves the status text empty and skips the styling switch,
     * so colour, icon and visibility keep whatever the view already had.
     */
    public void setMessageCertification(View view, int resCard, int isPass, String btnString, OnClickCertification onClickCertification,String firstTilte,String firstContent,String secordTitle,String secordContent) {
        String warring = "";
        switch (isPass) {
            case 0:
                warring = "还未开始认证";
                break;
            case 1:
                warring = "审核中请耐心等待";
                break;
            case 2:
                warring = "认证信息已通过";
                break;
            case 7:
                // The parameters do not carry the code-7 text, so even a direct call takes it from
                // this instance's setWarring value.
                warring = this.warring;
                break;
        }

        ImageView imageCard = view.findViewById(R.id.image_card);
        TextView tvWarring = view.findViewById(R.id.tv_warring);
        Button btnCertification = view.findViewById(R.id.btn_certification);
        TextView tvFirstTitle = view.findViewById(R.id.tv_first_title);
        TextView tvFirstContent = view.findViewById(R.id.tv_first_content);
        TextView tvSecordTitle = view.findViewById(R.id.tv_second_title);
        TextView tvSecordContent = view.findViewById(R.id.tv_second_content);
        LinearLayout llFirst = view.findViewById(R.id.ll_first);
        LinearLayout llSecord = view.findViewById(R.id.ll_secord);


        imageCard.setImageResource(resCard);
        tvWarring.setText(warring);

        switch (isPass) {
            case 0:
                tvWarring.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorGray));
                // Clears an icon left by an earlier state when the same view is filled again.
                tvWarring.setCompoundDrawables(null, null, null, null);
                llFirst.setVisibility(View.GONE);
                llSecord.setVisibility(View.GONE);
                btnCertification.setVisibility(View.VISIBLE);

                break;
            case 1:
                tvWarring.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorYellow));
                Drawable drawableWait = view.getContext().getResources().getDrawable(R.drawable.ic_wait);
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
                // minimum width and height.
                drawableWait.setBounds(0, 0, drawableWait.getMinimumWidth(), drawableWait.getMinimumHeight());
                tvWarring.setCompoundDrawables(drawableWait, null, null, null);
                llFirst.setVisibility(View.VISIBLE);
                llSecord.setVisibility(View.VISIBLE);
                btnCertification.setVisibility(View.GONE);
                break;
            case 2:
                tvWarring.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorGreen));
                Drawable drawablePass = view.getContext().getResources().getDrawable(R.drawable.ic_pass);
                drawablePass.setBounds(0, 0, drawablePass.getMinimumWidth(), drawablePass.getMinimumHeight());
                tvWarring.setCompoundDrawables(drawablePass, null, null, null);
                llFirst.setVisibility(View.VISIBLE);
                llSecord.setVisibility(View.VISIBLE);
                btnCertification.setVisibility(View.GONE);
                break;
            case 7:
                tvWarring.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorRed));
                Drawable drawableWrong = view.getContext().getResources().getDrawable(R.drawable.ic_wrong);
                drawableWrong.setBounds(0, 0, drawableWrong.getMinimumWidth(), drawableWrong.getMinimumHeight());
                tvWarring.setCompoundDrawables(drawableWrong, null, null, null);
                llFirst.setVisibility(View.GONE);
                llSecord.setVisibility(View.GONE);
                btnCertification.setVisibility(View.VISIBLE);
                break;

        }

        // With an empty label the button keeps its text and gets no listener, so setting a
        // listener alone has no effect.
        if (!TextUtils.isEmpty(btnString)){
            btnCertification.setText(btnString);
            btnCertification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets a label be set without any callback.
                    if (onClickCertification!=null)
                    onClickCertification.onClickCertification();

                }
            });
        }

        // Empty strings keep the layout's existing text rather than blanking it; the same holds
        // for the three checks below.
        if (!TextUtils.isEmpty(firstTilte)){
            tvFirstTitle.setText(firstTilte);
        }

        if (!TextUtils.isEmpty(firstContent)){
            tvFirstContent.setText(firstContent);
        }

        if (!TextUtils.isEmpty(secordTitle)){
            tvSecordTitle.setText(secordTitle);
        }

        if (!TextUtils.isEmpty(secordContent)){
            tvSecordContent.setText(secordContent);
        }

    }

    /**
     * 回调接口
     */
    public interface OnClickCertification {
        /**
         * Called from the button's click listener set up in setMessageCertification.
         */
        void onClickCertification();
    }

}
