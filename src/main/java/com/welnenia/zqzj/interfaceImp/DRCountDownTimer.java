/*
 * Callback contract for a countdown: remaining milliseconds on each tick, plus a finish event.
 */
package com.welnenia.zqzj.interfaceImp;

public interface DRCountDownTimer {
    public void onTick(long millisUntilFinished);
    public void onFinish();
}
