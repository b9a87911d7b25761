/*
 * A lighter service with the same lifecycle as the demon service. onCreate registers a heartbeat
 * receiver and starts a repeating alarm. onDestroy cancels both, then broadcasts keep-alive
 * actions one second later, and onStartCommand returns START_STICKY. It has no thread pools and no
 * phone or network listeners. Its heartbeat counter re-sends the pusher and heartbeat broadcasts
 * about every 60 beats.
 */
package cc.zuv.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.receiver.EventReceiver;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UPusherService extends Service implements ZuvConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(UPusherService.class.getSimpleName());

	@Override
	public IBinder onBind(Intent intent) {
		logger.trace("bind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		logger.trace("unbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		logger.trace("create");
		initial();
		register();
		startup();
	}

	@Override
	public void onDestroy() {
		logger.trace("destory");
		shutdown();
		unregister();
		// Runs after shutdown and unregister, so the delayed broadcasts go out after this service
		// is gone.
		self_restart();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.trace("start-command");
		restart();
		return START_STICKY;
	}

	public class PusherBinder extends Binder {
		public void init() {
			logger.trace("init");
		}
	}

	public UPusherService() {
		logger.info("construct");
	}

	private void self_restart() {
		logger.trace("self_restart");
		start_pusher();
	}

	/**
	 * Sends ACTION_PUSHER_SERVICE_MESSAGE, which DemonReceiver accepts, then the heartbeat action,
	 * both one second later. The timer cancels itself after the single run.
	 */
	private void start_pusher() {
		logger.trace("start_pusher");
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				logger.trace("start_pusher-run");
				Intent intent = new Intent(ACTION_PUSHER_SERVICE_MESSAGE);
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent);
				Intent iheartbeat = new Intent(ACTION_HEART_BEAT_MESSAGE);
				iheartbeat.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(iheartbeat);
				timer.cancel();
			}
		}, 1000);
	}

	protected void initial() {
		logger.info("initial");
	}

	protected void register() {
		logger.info("register");
		IntentFilter if_beat = new IntentFilter();
		if_beat.addAction(EVENT_SYS_HEARTBEAT);
		// Goes through EventReceiver.register, so from Android 13 it is not exported; the alarm's
		// EVENT_SYS_HEARTBEAT broadcast is what it waits for.
		EventReceiver.register(this, m_heartbeat_receiver, if_beat);
	}

	protected void unregister() {
		logger.info("unregister");
		unregisterReceiver(m_heartbeat_receiver);
	}

	protected void startup() {
		logger.info("startup");
		startup_heartbeat();
	}

	protected void shutdown() {
		logger.info("shutdown");
		shutdown_heartbeat();
	}

	protected void restart() {
		logger.info("restart");
	}

	private BroadcastReceiver m_heartbeat_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			on_sys_heartbeat();
		}
	};

	/**
	 * Kept so that shutdown_heartbeat cancels the same alarm that startup_heartbeat set.
	 */
	private AlarmManager _am_;
	private PendingIntent _pi_;

	public void startup_heartbeat() {
		_am_ = (AlarmManager) getSystemService(ALARM_SERVICE);
		_pi_ = PendingIntent.getBroadcast(this, 0, new Intent(
				EVENT_SYS_HEARTBEAT), PendingIntent.FLAG_UPDATE_CURRENT);
		long interval = 1000;
		// The first beat comes one second after startup rather than two, then roughly every
		// second.
		long trigger = SystemClock.elapsedRealtime() + interval;
		_am_.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger,
				interval, _pi_);
	}

	public void shutdown_heartbeat() {
		if (_am_ != null && _pi_ != null) {
			_am_.cancel(_pi_);
		}
	}

	private int heartbeat = 0;

	public void on_sys_heartbeat() {
		// re-send the keep-alive broadcasts after about 60 heartbeats
		if (heartbeat++ > 60) {
			// Reached on the 62nd call after a reset, when the old counter value 61 exceeds 60.
			start_pusher();
			heartbeat = 0;
		}
	}

}
