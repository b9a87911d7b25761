package cc.zuv.android.thread;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper that schedules a single delayed TimerTask on a new Timer, which ends once it has run.
 */
public class UITimer implements IThreadRender {

	public void startTimer(int second){
		final Timer timer = new Timer();
		// One-shot delay of second * 1000 ms, e.g. 5 gives 5000 ms; the task only ends its timer.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
			}
		}, second*1000);
	}
}
