/*
 * Dispatches the app's own EVENT_* broadcasts to a Listener, one callback per event, with actions
 * matched ignoring case. It also offers a helper that registers such receivers. Connect events
 * carry mobile and Wi-Fi flags, and low-battery events carry a percentage. Both are read back from
 * extras, falling back to false or 0 when absent.
 */
package cc.zuv.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cc.zuv.android.ZuvConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventReceiver extends BroadcastReceiver implements ZuvConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(EventReceiver.class.getSimpleName());

	public interface Listener {

		void on_net_connect(boolean mstate, boolean wstate);

		void on_net_disconn();

		void on_sys_heartbeat();

		void on_sys_lowbat(int batval);

		void on_app_launch();

		void on_app_quit();

	}

	/**
	 * Registers a receiver of the app's own EVENT_* broadcasts; from Android 13, where the flag
	 * exists, it is not exported, so other apps cannot send them to it.
	 */
	public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private Listener _listener_;

	public EventReceiver(Listener listener) {
		_listener_ = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionname = intent.getAction();
		String datastring = intent.getDataString();
		// Low-battery and heartbeat events are left out of the trace log; every other action is
		// logged on each receipt.
		if (!(EVENT_SYS_LOWBAT.equalsIgnoreCase(actionname) || EVENT_SYS_HEARTBEAT
				.equalsIgnoreCase(actionname))) {
			logger.trace("Action : {}, Data : {}", actionname, datastring);
		}
		if (EVENT_NET_CONNECT.equalsIgnoreCase(actionname)) {
			boolean mobile = intent.getBooleanExtra(EVENT_EXTRA_NAME_MOBILE, false);
			boolean wifi = intent.getBooleanExtra(EVENT_EXTRA_NAME_WIFI, false);
			// The Listener takes mobile first and Wi-Fi second, matching its mstate, wstate
			// parameters.
			_listener_.on_net_connect(mobile, wifi);
		} else if (EVENT_NET_DISCONN.equalsIgnoreCase(actionname)) {
			_listener_.on_net_disconn();
		} else if (EVENT_SYS_HEARTBEAT.equalsIgnoreCase(actionname)) {
			_listener_.on_sys_heartbeat();
		} else if (EVENT_SYS_LOWBAT.equalsIgnoreCase(actionname)) {
			int batval = intent.getIntExtra(EVENT_EXTRA_NAME_BATVAL, 0);
			_listener_.on_sys_lowbat(batval);
		} else if (EVENT_APP_LAUNCH.equalsIgnoreCase(actionname)) {
			_listener_.on_app_launch();
		} else if (EVENT_APP_QUIT.equalsIgnoreCase(actionname)) {
			_listener_.on_app_quit();
		} else {
			// Any unlisted action is ignored apart from this trace line.
			logger.trace("dismiss");
		}
	}
}
