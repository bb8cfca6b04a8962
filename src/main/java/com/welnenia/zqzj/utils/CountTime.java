/*
 * Extends CountDownTimer and forwards every tick and the final finish call to the DRCountDownTimer
 * passed to its constructor.
 */
package com.welnenia.zqzj.utils;

import android.os.CountDownTimer;

import com.welnenia.zqzj.interfaceImp.DRCountDownTimer;

/**
 * 计时器
 *
 */
public class CountTime extends CountDownTimer {

	/**
	 * This must not be null, since both callbacks call it without a check.
	 */
	private DRCountDownTimer timer;

	public CountTime(long millisInFuture, long countDownInterval,
                     DRCountDownTimer timer) {
		super(millisInFuture, countDownInterval);
		this.timer = timer;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		timer.onTick(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		timer.onFinish();
	}
}
