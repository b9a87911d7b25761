/*
 * Starts an Android CountDownTimer lasting second seconds with one-second ticks; for example, 3
 * gives 3000 ms.
 */
package cc.zuv.android.thread;

import android.os.CountDownTimer;

public class UICountDownTimer implements IThreadRender {

	public void startTimer(int second) {
		CountDownTimer timer = new CountDownTimer(1000 * second, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {

			}
		};
		timer.start();
	}
}
