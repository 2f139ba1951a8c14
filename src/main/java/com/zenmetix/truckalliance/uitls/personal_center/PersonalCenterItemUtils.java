/*
 * Fills one menu row of the personal centre with an icon, a title and an optional tip whose colour
 * can be chosen. Setters chain and build applies them to the given view. The constructor defaults
 * make an unset tip hide its view and an unset colour fall back to gray.
 */
package com.zenmetix.truckalliance.uitls.personal_center;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;

/**
 * 个人中心菜单项设置
 */
public class PersonalCenterItemUtils {
    private int iconRes;
    private String title;
    private String tip;
    /**
     * Colour resource id for the tip; 0 marks it as unset.
     */
    private int colorRes;

    public PersonalCenterItemUtils() {
        super();
        iconRes = 0;
        title = "";
        tip = "";
        colorRes = 0;
    }

    public PersonalCenterItemUtils setImageIcon(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public PersonalCenterItemUtils setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    public PersonalCenterItemUtils setTipColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public PersonalCenterItemUtils setTip(@NonNull String tip) {
        this.tip = tip;
        return this;
    }

    public void build(View view) {
        setPersonalItem(view, iconRes, title, tip);
    }

    /**
     * colorRes is read from the field rather than passed in like the other values.
     */
    private void setPersonalItem(View view, @DrawableRes int iconRes, String title, String tip) {
        ImageView imageIcon = view.findViewById(R.id.image_icon);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvTip = view.findViewById(R.id.tv_tip);
        // For example, setTipColor(R.color.colorRed) gives a red tip, while never calling it
        // leaves 0 and gives gray.
        if (colorRes == 0) {
            tvTip.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorGray));
        } else {

            tvTip.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
        imageIcon.setImageResource(iconRes);
        tvTitle.setText(title);
        // An empty tip hides the view and a non-empty one shows it again, so a reused row never
        // keeps a stale tip.
        if (TextUtils.isEmpty(tip)) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);
        }

    }
}
