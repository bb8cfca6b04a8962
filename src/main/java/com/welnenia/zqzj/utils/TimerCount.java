package com.welnenia.zqzj.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时: while it runs the view is disabled and shows the seconds left ("59s" ... "1s");
 * at the end it shows "获取验证码" again and is enabled, as RegisterActivity's TimerTask did.
 */
public class TimerCount extends CountDownTimer {
	private static final String DEFAULT_TEXT = "获取验证码";

	private TextView mTextView;

	/**
	 * Like the TimerTask, the first tick already shows one step gone (60 s shows "59s" first)
	 * and the text returns when the last second starts, so the timer runs millis - step.
	 * The view is disabled here, before the first tick arrives, so a second tap cannot start a
	 * second countdown.
	 */
	public TimerCount(int millisInFuture, long countDownInterval, TextView textView) {
		super(millisInFuture - countDownInterval, countDownInterval);
		this.mTextView = textView;
		mTextView.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTextView.setEnabled(false);
		// Rounded up, so a tick a few ms late still shows the whole second.
		long seconds = (millisUntilFinished + 999) / 1000;
		mTextView.setText(seconds + "s");
	}

	@Override
	public void onFinish() {
		mTextView.setText(DEFAULT_TEXT);
		mTextView.setEnabled(true);
	}
}
