/*
 * Checks the receivers: BatteryReceiver and ConnectReceiver turn system broadcasts into EVENT_*
 * broadcasts, EventReceiver maps those events onto its Listener, and DemonReceiver runs its
 * subclass hooks for wake-up actions. Each onReceive is called directly with the test application.
 * What a receiver sends is read back from the shadow application's broadcast log by lastBroadcast.
 */
package cc.zuv.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The last broadcast of the EVENT_* kind the receivers send. */
	private Intent lastBroadcast() {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Walks the log in send order and keeps the latest EVENT_ broadcast; the result is
			// null when there is none.
			last = intent.getAction().startsWith("EVENT_") ? intent : last;
		}
		return last;
	}

	@Test
	public void batteryAt30PercentOrBelowSendsLowBattery() {
		Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
		changed.putExtra(BatteryManager.EXTRA_SCALE, 200);
		// 62 of 200 is 31 percent, which sends nothing.
		changed.putExtra(BatteryManager.EXTRA_LEVEL, 62);
		new BatteryReceiver().onReceive(app, changed);
		assertEquals(null, lastBroadcast());

		// 60 of 200 is exactly 30 percent, which does send; BATVAL carries the percentage, 30, not
		// the raw level of 60.
		changed.putExtra(BatteryManager.EXTRA_LEVEL, 60);
		new BatteryReceiver().onReceive(app, changed);
		assertEquals("EVENT_SYS_LOWBAT", lastBroadcast().getAction());
		assertEquals(30, lastBroadcast().getIntExtra("BATVAL", -1));
	}

	@Test
	public void connectivitySendsDisconnOrConnectWithNetworkKinds() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		new ConnectReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A null active network is enough for EVENT_NET_DISCONN.
		assertEquals("EVENT_NET_DISCONN", lastBroadcast().getAction());

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Wi-Fi is active and connected while mobile is disconnected, so the connect event carries
		// WIFI true and MOBILE false.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		new ConnectReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent connect = lastBroadcast();
		assertEquals("EVENT_NET_CONNECT", connect.getAction());
		assertTrue(connect.getBooleanExtra("WIFI", false));
		// Because the default is true, this check fails unless MOBILE is present and false.
		assertFalse(connect.getBooleanExtra("MOBILE", true));
	}

	@Test
	public void eventReceiverDispatchesEachEvent() {
		final List<String> calls = new ArrayList<String>();
		EventReceiver receiver = new EventReceiver(new EventReceiver.Listener() {
			@Override
			public void on_net_connect(boolean mstate, boolean wstate) {
				calls.add("connect " + mstate + " " + wstate);
			}

			@Override
			public void on_net_disconn() {
				calls.add("disconn");
			}

			@Override
			public void on_sys_heartbeat() {
				calls.add("heartbeat");
			}

			@Override
			public void on_sys_lowbat(int batval) {
				calls.add("lowbat " + batval);
			}

			@Override
			public void on_app_launch() {
				calls.add("launch");
			}

			@Override
			public void on_app_quit() {
				calls.add("quit");
			}
		});
		// Only MOBILE is set; the missing WIFI extra arrives as false.
		receiver.onReceive(app, new Intent("EVENT_NET_CONNECT").putExtra("MOBILE", true));
		receiver.onReceive(app, new Intent("EVENT_NET_DISCONN"));
		// A lower-case action is dispatched too.
		receiver.onReceive(app, new Intent("event_sys_heartbeat"));
		receiver.onReceive(app, new Intent("EVENT_SYS_LOWBAT").putExtra("BATVAL", 12));
		receiver.onReceive(app, new Intent("EVENT_APP_LAUNCH"));
		receiver.onReceive(app, new Intent("EVENT_APP_QUIT"));
		// An unknown EVENT_ action calls no listener method.
		receiver.onReceive(app, new Intent("EVENT_OTHER"));
		assertEquals(Arrays.asList("connect true false", "disconn", "heartbeat", "lowbat 12", "launch", "quit"), calls);
	}

	/** An app's receiver, as it subclasses DemonReceiver. */
	static class AppDemonReceiver extends DemonReceiver {
		/**
		 * Records each hook, with the action name that start_demon received.
		 */
		final List<String> hooks = new ArrayList<String>();

		@Override
		protected void start_demon(Context context, String actionname, String datastring) {
			hooks.add("demon " + actionname);
		}

		@Override
		protected void start_pusher(Context context, String actionname, String datastring) {
			hooks.add("pusher");
		}

		@Override
		protected void start_extra(Context context, String actionname, String datastring) {
			hooks.add("extra");
		}

		/**
		 * The test sends APP.wake, so this name is matched without regard to case.
		 */
		@Override
		protected String get_extra_name() {
			return "app.WAKE";
		}
	}

	@Test
	public void demonReceiverRunsItsHooksForWakeUpActionsOnly() {
		AppDemonReceiver receiver = new AppDemonReceiver();
		// Each wake-up action runs the three hooks in the order demon, pusher, extra, and
		// start_demon gets the action name.
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		receiver.onReceive(app, new Intent("APP.wake"));
		receiver.onReceive(app, new Intent("cc.zuv.android.action.pusherservice.message"));
		// An unrelated action and an intent with no action run no hook.
		receiver.onReceive(app, new Intent("other"));
		receiver.onReceive(app, new Intent());
		assertEquals(Arrays.asList("demon " + Intent.ACTION_BOOT_COMPLETED, "pusher", "extra", "demon APP.wake", "pusher",
				"extra", "demon cc.zuv.android.action.pusherservice.message", "pusher", "extra"), receiver.hooks);
	}
}
