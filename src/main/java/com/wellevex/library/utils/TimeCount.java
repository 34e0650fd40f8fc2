/*
 * Countdown for a button after a verification code is sent: each tick disables the button and
 * shows the remaining seconds, and finishing restores its label and re-enables it. The caller must
 * call start().
 */
package com.wellevex.library.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * @注释 发送验证码后的倒计时器
 *
 */
public class TimeCount extends CountDownTimer {

	private Button checking;
	
	public TimeCount(long millisInFuture, long countDownInterval,Button b) {
		super(millisInFuture, countDownInterval);
		this.checking = b;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		checking.setText("获取验证码");
		checking.setClickable(true);
	}
	
	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		checking.setClickable(false);
		// Integer division drops the fraction, so 59500 ms left shows 59秒.
		checking.setText(millisUntilFinished/1000+"秒");
	}

}
