/*
 * Builds a prompt layout with an icon, message, warning, action button and price. build passes the
 * stored values to setVipCenter, which finds each view by fixed id. It shows and fills each view
 * that has non-empty text and hides the rest. The button gets a click handler only when it has a
 * label, and that handler forwards to the optional OnButtonClickListener.
 */
package com.zenmetix.truckalliance.uitls.common.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;

/**
 * 文件描述：页面提示布局工具类
 */
public class TipMessageUtils {

    private OnButtonClickListener onButtonClickListener;
    /**
     * Stays 0 when setResIcon is never called; the value is passed to setImageResource unchanged.
     */
    private int resIcon;
    private String message;
    private String warring;
    private String btnString;
    private String price;



    public TipMessageUtils setResIcon(@DrawableRes int resIcon) {
        this.resIcon = resIcon;
        return this;
    }

    public TipMessageUtils setMessage(@NonNull String message) {
        this.message = message;
        return this;
    }

    public TipMessageUtils setWarring(@NonNull String warring) {
        this.warring = warring;
        return this;
    }

    public TipMessageUtils setBtnString(@NonNull String btnString) {
        this.btnString = btnString;
        return this;
    }

    public TipMessageUtils setPrice(@NonNull String price) {
        this.price = price;
        return this;
    }

    public TipMessageUtils setOnButtonClickListener(@NonNull OnButtonClickListener onButtonClickListener){
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }

    public void build(View view){
        setVipCenter(view, resIcon, message, warring, btnString, price, onButtonClickListener);
    }


    /**
     * vip 中心
     *
     * @param resIcon  提示图标
     * @param message  提示信息
     * @param warring  警告信息
     * @param btnValue 按钮信息
     * @param price    金额
     */
    public void setVipCenter(View view, int resIcon, String message, String warring, String btnValue, String price,
                                    OnButtonClickListener onButtonClickListener) {
        ImageView imageIcon = view.findViewById(R.id.image_icon);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvWarring = view.findViewById(R.id.tv_warring);
        Button btnNext = view.findViewById(R.id.btn_next);
        TextView tvPrice = view.findViewById(R.id.tv_price);

        // The icon is set on every call, whereas each text view is either shown or hidden
        // depending on its value.
        imageIcon.setImageResource(resIcon);
        if (TextUtils.isEmpty(message))
            tvMessage.setVisibility(View.GONE);
        else {
            // Visibility is set in both branches, so rebuilding the same view with new content
            // brings back views hidden by an earlier build.
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }

        if (TextUtils.isEmpty(warring)) {
            tvWarring.setVisibility(View.GONE);
        } else {
            tvWarring.setVisibility(View.VISIBLE);
            tvWarring.setText(warring);
        }

        if (TextUtils.isEmpty(btnValue))
            btnNext.setVisibility(View.GONE);
        else {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(btnValue);
            // The handler uses the listener passed into this call, so a listener set on the
            // builder after build does not reach this button.
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click does nothing.
                    if (onButtonClickListener != null)
                        onButtonClickListener.onClick();
                }
            });
        }

        if (TextUtils.isEmpty(price))
            tvPrice.setVisibility(View.GONE);
        else {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(price);
        }

    }

    /**
     * Callback for the action button; it receives no view or data.
     */
    public interface OnButtonClickListener{
        void onClick();
    }
}
