/*
 * A countdown tied to a send-code button: each tick disables the button and shows the whole
 * seconds left, and on finish it re-enables the button with the resend label. The caller creates
 * it and must call start().
 */
package com.syvovik.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.syvovik.activity.R;

public class TimeCountDownUtil extends CountDownTimer {
	private Button btn_sendCode;

	/**
	 * @param millisInFuture
	 *            倒计时的时间长度
	 * @param countDownInterval
	 *            倒计时的间隔
	 * @param btn_sendCode
	 *            倒计时控件
	 */
	public TimeCountDownUtil(long millisInFuture, long countDownInterval,
			Button btn_sendCode) {
		super(millisInFuture, countDownInterval);
		this.btn_sendCode = btn_sendCode;
	}

	@Override
	public void onFinish() {
		btn_sendCode.setText(R.string.again_send_code);
		btn_sendCode.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Set on each tick, so the button stays disabled for the whole countdown.
		btn_sendCode.setClickable(false);
		// Integer division drops the fraction, so 59500 ms left shows "59秒".
		btn_sendCode.setText(millisUntilFinished / 1000 + "秒");
	}
}
