/*
 * Runs a countdown on a send-code button. Each tick disables the button and shows the whole
 * seconds left, which truncates, so 59500 ms shows "59s". On finish it re-enables the button and
 * restores its label.
 */
package com.alnonor.fox.engtt.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 计时器
 *
 */

public class CountFoxDownTime extends CountDownTimer {

    private TextView timeBtn;

    public CountFoxDownTime(TextView timeBtn, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.timeBtn = timeBtn;
    }

    //计时完毕时触发
    @Override
    public void onFinish() {
        timeBtn.setClickable(true);
        timeBtn.setText("获取验证码");
        timeBtn.getBackground().setAlpha(100);
    }
    //计时过程中执行
    @Override
    public void onTick(long millisUntilFinished) {
        //停用按钮的点击
        timeBtn.setClickable(false);
        //显示倒计时
        timeBtn.setText(millisUntilFinished/1000+"s");
        // An alpha of 1 out of 255 leaves the background nearly invisible while counting. onFinish
        // raises it back to 100.
        timeBtn.getBackground().setAlpha(1);
    }
}
