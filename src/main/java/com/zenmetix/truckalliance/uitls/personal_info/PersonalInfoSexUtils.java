/*
 * Fills a sex row inside a given view by setting the tv_sex text and showing or hiding the
 * image_check mark. Callers chain setSexString and setIsCheck, then call build; values that are
 * never set stay as empty text and unchecked.
 */
package com.zenmetix.truckalliance.uitls.personal_info;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;

public class PersonalInfoSexUtils {
    /**
     * 性别字符串
     */
    private String sexString="";
    /**
     * 是否进行选择
     */
    private boolean isCheck=false;
    public PersonalInfoSexUtils setSexString(@NonNull String sex){
        this.sexString=sex;
        return this;
    }
    public PersonalInfoSexUtils setIsCheck(@NonNull boolean isCheck){
        this.isCheck=isCheck;
        return this;
    }
    public void build(@NonNull View view){
        setPersonalInfoSex(view,sexString,isCheck);
    }

    private void setPersonalInfoSex(View view, @NonNull String sex,@NonNull boolean check) {
        TextView tvSex=view.findViewById(R.id.tv_sex);
        ImageView ivCheck=view.findViewById(R.id.image_check);
        tvSex.setText(sex);
        if (check){
            ivCheck.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // when the check toggles.
            ivCheck.setVisibility(View.INVISIBLE);
        }
    }
}
