/*
 * A button-like text view for requesting a verification code that locks into a 60-second
 * countdown. A click asks the GetVerifyListener whether to proceed. On true, the CountDownTimer
 * starts, and each tick shows the remaining seconds and disables clicks. When the timer finishes,
 * the clickable 获取验证码 state returns. Detaching from the window cancels the timer.
 */
package com.zenmetix.truckalliance.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.zenmetix.truckalliance.R;

public class VerifyTextView extends AppCompatTextView implements View.OnClickListener {
    private final int totalTime=(60*1000);
    private final int tickTime=500;
    private GetVerifyListener clickListener;
    public void setGetVerifyListener(GetVerifyListener listener){
        clickListener=listener;
    }
    public VerifyTextView(Context context) {
        this(context,null);
    }

    public VerifyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        setTextColor(ContextCompat.getColor(getContext(),R.color.colorWhite));
        usable();
    }
    private void usable(){
        setText("获取验证码");
        setClickable(true);
        setBackgroundResource(R.drawable.bg_verify_usable);
    }
    private void unUsable(int time){
        setText(time+getContext().getString(R.string.second));
        setClickable(false);
        setBackgroundResource(R.drawable.bg_verify_unusable);
    }

    @Override
    public void onClick(View v) {
        setClickable(true);
       if (clickListener!=null){
           // Only a true return starts the countdown, so the listener decides whether the request
           // went out; with no listener set, a click does nothing.
           if (clickListener.getVerifyClick()){//实现点击事件
               countDownTimer.start();
           }
       }

    }
    CountDownTimer countDownTimer=new CountDownTimer(totalTime,tickTime) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so for example 59700 ms left shows as 59.
            unUsable((int)(millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            usable();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further ticks from updating a view that is no longer attached.
        countDownTimer.cancel();
    }

    public interface GetVerifyListener{
        boolean getVerifyClick();
    }
}
