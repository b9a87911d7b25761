/*
 * Turns system battery-change broadcasts into the app's low-battery event whenever the charge is
 * at or below 30 percent.
 */
package cc.zuv.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cc.zuv.android.ZuvConfig;

public class BatteryReceiver extends BroadcastReceiver implements ZuvConfig {

	private static final int LOW_VALUE = 30;

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionname = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED
				.equalsIgnoreCase(actionname)) {
			int currl = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
			// Integer math: level 29 on scale 100 gives 29, which fires the event. Without a scale
			// extra the divisor defaults to 1. Each change at or below the limit sends another
			// event.
			int percent = currl * 100 / total;
			if (percent <= LOW_VALUE) {
				Intent event = new Intent(EVENT_SYS_LOWBAT);
				event.putExtra(EVENT_EXTRA_NAME_BATVAL, percent);
				context.sendBroadcast(event);
			}
		}
	}

}
