/*
 * Checks UDemonService and UPusherService on the Robolectric application. Creation registers the
 * event, connectivity, battery and heartbeat receivers and schedules a heartbeat alarm. Enough
 * heartbeats send keep-alive broadcasts. Destroy cancels the alarm, unregisters the receivers and
 * later broadcasts a restart message. RecordingService logs its phone, data and network hooks.
 * heartbeats feeds heartbeat broadcasts through the main looper, while awaitBroadcast polls the
 * log in real time for broadcasts that idling the looper does not produce.
 */
package cc.zuv.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.zuv.android.receiver.BatteryReceiver;
import cc.zuv.android.receiver.ConnectReceiver;
import cc.zuv.android.receiver.EventReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class UDemonServiceTest {

	/** An app's service that records the phone and event hooks. */
	public static class RecordingService extends UDemonService {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void on_data_connect() {
			calls.add("data_connect");
		}

		@Override
		public void on_data_disconn() {
			calls.add("data_disconn");
		}

		@Override
		public void on_phone_ringing() {
			calls.add("ringing");
		}

		@Override
		public void on_phone_offhook() {
			calls.add("offhook");
		}

		@Override
		public void on_phone_idle() {
			calls.add("idle");
		}

		@Override
		public void on_net_disconn() {
			calls.add("net_disconn");
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	static boolean hasReceiver(Class<?> type) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Matches by class, so an instance of a subclass also counts.
			if (type.isInstance(wrapper.getBroadcastReceiver())) {
				return true;
			}
		}
		return false;
	}

	static boolean hasHeartbeatReceiver() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// The heartbeat receiver is found by the action in its filter, not by its type.
			if (wrapper.getIntentFilter().hasAction("EVENT_SYS_HEARTBEAT")) {
				return true;
			}
		}
		return false;
	}

	/** Waits on the real clock for a broadcast sent from a timer thread. */
	static boolean awaitBroadcast(String action, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			// The log is copied before it is walked because it may grow from another thread while
			// it is read.
			for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
				if (action.equals(intent.getAction())) {
					return true;
				}
			}
			// Polls every 50 ms until the deadline, so false comes back only after the full wait.
			Thread.sleep(50);
		}
		return false;
	}

	static void heartbeats(int count) {
		for (int i = 0; i < count; i++) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("EVENT_SYS_HEARTBEAT"));
		}
		// Idling delivers the queued broadcasts, so the service has counted all of them when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createRegistersReceiversListenersAndHeartbeatAlarm() throws Exception {
		// create runs only onCreate; the controller is kept so the service can be fetched later
		// for its log.
		ServiceController<RecordingService> controller = Robolectric.buildService(RecordingService.class).create();
		assertTrue(hasReceiver(EventReceiver.class));
		assertTrue(hasReceiver(ConnectReceiver.class));
		assertTrue(hasReceiver(BatteryReceiver.class));
		assertTrue(hasHeartbeatReceiver());
		// the app's own events are taken from no other app
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Both the heartbeat receiver and the quit receiver must be registered with
			// RECEIVER_NOT_EXPORTED.
			if (wrapper.getIntentFilter().hasAction("EVENT_SYS_HEARTBEAT") || wrapper.getIntentFilter().hasAction("EVENT_APP_QUIT")) {
				assertEquals(Context.RECEIVER_NOT_EXPORTED, wrapper.flags);
			}
		}
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next alarm's PendingIntent carries EVENT_SYS_HEARTBEAT, the action the heartbeat
		// receiver listens for.
		assertEquals("EVENT_SYS_HEARTBEAT",
				shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction());

		RecordingService service = controller.get();
		app.sendBroadcast(new Intent("EVENT_NET_DISCONN"));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Each state set here is passed to the call listener the service registered and is logged
		// as ringing, offhook and idle.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "100");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "100");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "100");
		// the shadow tells data state changes to no listener: hand them to the one the service
		// registered, as the system would
		Method registered = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		registered.setAccessible(true);
		for (Object data : (Iterable<?>) registered.invoke(shadowOf(tm), PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)) {
			((PhoneStateListener) data).onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
			((PhoneStateListener) data).onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
		}
		// the call listener hears the current state (idle) when it is registered
		assertEquals(Arrays.asList("idle", "net_disconn", "ringing", "offhook", "idle", "data_connect", "data_disconn"), service.calls);
	}

	@Test
	public void keepAliveBroadcastsGoOutAfterMoreThan60Heartbeats() throws Exception {
		Robolectric.buildService(RecordingService.class).create();
		// 61 heartbeats send no keep-alive within 1.5 seconds; the 62nd does within 3 seconds,
		// along with the heartbeat message.
		heartbeats(61);
		assertFalse(awaitBroadcast("cc.zuv.android.action.demonservice.message", 1500));
		heartbeats(1);
		assertTrue(awaitBroadcast("cc.zuv.android.action.demonservice.message", 3000));
		// A short wait is enough because the heartbeat message is expected to be in the log
		// already.
		assertTrue(awaitBroadcast("cc.zuv.android.action.heartbeat.message", 100));
	}

	@Test
	public void executorsRunSubmittedTasks() throws Exception {
		RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
		final CountDownLatch latch = new CountDownLatch(3);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				latch.countDown();
			}
		};
		// Each of the three executors must run the task once for the latch of 3 to reach zero
		// within 5 seconds.
		service.submitCaller(task);
		service.submitFlowCaller(task);
		service.submitSchdCaller(task, 0);
		assertTrue(latch.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void destroyCancelsAlarmUnregistersAndRestartsItself() throws Exception {
		Robolectric.buildService(RecordingService.class).create().destroy();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(hasReceiver(EventReceiver.class));
		assertFalse(hasHeartbeatReceiver());
		// The restart broadcast is absent for the first half second and present within the next 3
		// seconds, so it goes out after a delay.
		assertFalse(awaitBroadcast("cc.zuv.android.action.demonservice.message", 500));
		assertTrue(awaitBroadcast("cc.zuv.android.action.demonservice.message", 3000));
	}

	@Test
	public void pusherServiceBeatsKeepsAliveAndRestartsItself() throws Exception {
		ServiceController<UPusherService> controller = Robolectric.buildService(UPusherService.class).create();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The pusher service also schedules an alarm when it is created.
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
		heartbeats(62);
		assertTrue(awaitBroadcast("cc.zuv.android.action.pusherservice.message", 3000));

		// Cleared so that the wait after destroy sees only the restart broadcast and not the
		// keep-alive sent above.
		shadowOf(app).clearBroadcastIntents();
		controller.destroy();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(hasHeartbeatReceiver());
		assertTrue(awaitBroadcast("cc.zuv.android.action.pusherservice.message", 3000));
	}
}
