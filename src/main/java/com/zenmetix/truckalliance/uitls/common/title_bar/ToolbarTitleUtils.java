/*
 * Records a toolbar's title, left and right texts, left and right icons and click listeners, then
 * writes them into a toolbar view in build. It looks up the child views by fixed ids, so build
 * expects every one of those ids to exist under the view passed in. Each text or icon left unset
 * hides its view. Click listeners are attached only when given, so without one the side area keeps
 * whatever listener it already had.
 */
package com.zenmetix.truckalliance.uitls.common.title_bar;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;

/**
 * @Description 用于对 toolbar 进行赋值
 */

public class ToolbarTitleUtils {

    /**
     * Null means not set; build hides the matching view rather than clearing its content.
     */
    private String title = null;

    private String leftString = null;

    private String rightString = null;

    private Integer leftRes = null;

    private Integer rightRes = null;

    private View.OnClickListener leftOnClick = null;

    private View.OnClickListener rightClick = null;

    public ToolbarTitleUtils setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    public ToolbarTitleUtils setLeftString(@NonNull String leftString) {
        this.leftString = leftString;
        return this;
    }

    public ToolbarTitleUtils setRightString(@NonNull String rightString) {
        this.rightString = rightString;
        return this;
    }

    /**
     * Integer rather than int so that null can mean no icon; the value is a drawable resource id
     * handed to setImageResource.
     */
    public ToolbarTitleUtils setLeftRes(@NonNull Integer leftRes) {
        this.leftRes = leftRes;
        return this;
    }

    public ToolbarTitleUtils setRightRes(@NonNull Integer rightRes) {
        this.rightRes = rightRes;
        return this;
    }

    public ToolbarTitleUtils setLeftOnClick(@NonNull View.OnClickListener leftOnClick) {
        this.leftOnClick = leftOnClick;
        return this;
    }

    public ToolbarTitleUtils setRightClick(View.OnClickListener rightClick) {
        this.rightClick = rightClick;
        return this;
    }

    public void build(@NonNull View toolbar) {
        setTitleBar(toolbar, title, leftString, rightString, leftRes, rightRes, leftOnClick, rightClick);
    }

    //设置 toolbar 上所有属性
    private void setTitleBar(@NonNull View toolbar, String title, String leftString, String rightString,
                             Integer leftRes, Integer rightRes, View.OnClickListener leftOnClick, View.OnClickListener rightClick) {

        // Each helper looks up and touches its own child views, so the order of these calls does
        // not change the result.
        setTitle(toolbar, title);
        setLeftString(toolbar, leftString);
        setRightString(toolbar, rightString);
        setLeftImage(toolbar, leftRes);
        setRightImage(toolbar, rightRes);
        setLeftCallback(toolbar, leftOnClick);
        setRightCallback(toolbar, rightClick);
    }


    //设置标题
    private void setTitle(View toolbar, String title) {
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        // TextUtils.isEmpty treats both null and "" as empty, so setTitle("") hides the title just
        // as leaving it unset does.
        if (TextUtils.isEmpty(title))
            tvTitle.setVisibility(View.GONE);
        else
            tvTitle.setText(title);
    }

    //设置左边显示标题
    private void setLeftString(View toolbar, String leftString) {
        TextView tvLeft = toolbar.findViewById(R.id.toolbar_left_textview);
        if (TextUtils.isEmpty(leftString))
            tvLeft.setVisibility(View.GONE);
        else
            tvLeft.setText(leftString);
    }

    //设置右边显示标题
    private void setRightString(View toolbar, String rightString) {
        TextView tvRight = toolbar.findViewById(R.id.toolbar_right_textview);
        if (TextUtils.isEmpty(rightString))
            tvRight.setVisibility(View.GONE);
        else
            tvRight.setText(rightString);
    }

    private void setLeftImage(View toolbar, Integer imageRes) {
        ImageView leftImage = toolbar.findViewById(R.id.toolbar_left_image);
        // Only null hides the image; any other integer, including 0, is passed straight to
        // setImageResource.
        if (imageRes == null)
            leftImage.setVisibility(View.GONE);
        else
            leftImage.setImageResource(imageRes);
    }

    private void setRightImage(View toolbar, Integer imageRes) {
        ImageView rightImage = toolbar.findViewById(R.id.toolbar_right_image);
        if (imageRes == null)
            rightImage.setVisibility(View.GONE);
        else
            rightImage.setImageResource(imageRes);
    }

    private void setLeftCallback(View toolbar, View.OnClickListener onClickListener) {
        // The listener goes on the toolbar_left container, not on the text or image, so a tap
        // anywhere in that side area triggers it.
        if (onClickListener != null)
            toolbar.findViewById(R.id.toolbar_left).setOnClickListener(onClickListener);
    }

    private void setRightCallback(View toolbar, View.OnClickListener onClickListener) {
        if (onClickListener != null)
            toolbar.findViewById(R.id.toolbar_right).setOnClickListener(onClickListener);
    }
}
