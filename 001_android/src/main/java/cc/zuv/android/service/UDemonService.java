/*
 * Background service that gathers connectivity, battery, app-event and phone-state callbacks in
 * one place, keeps a heartbeat alarm running and offers thread pools for subclass work. onCreate
 * runs initial, register and startup in that order, because register needs the receivers and
 * TeleMan built by initial. onDestroy undoes this with shutdown and unregister, then broadcasts
 * keep-alive actions one second later so a receiver such as DemonReceiver can start services
 * again. The alarm fires EVENT_SYS_HEARTBEAT, and a dedicated receiver turns it into
 * on_sys_heartbeat. About every 60 beats, that method sends the same keep-alive broadcasts again.
 */
package cc.zuv.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.listener.PhoneCallListener;
import cc.zuv.android.listener.PhoneDataListener;
import cc.zuv.android.listener.PhoneListener;
import cc.zuv.android.manager.TeleMan;
import cc.zuv.android.receiver.BatteryReceiver;
import cc.zuv.android.receiver.ConnectReceiver;
import cc.zuv.android.receiver.EventReceiver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UDemonService extends Service implements ZuvConfig,
		PhoneListener, EventReceiver.Listener {

	private static final Logger logger = LoggerFactory
			.getLogger(UDemonService.class.getSimpleName());

	/**
	 * This is the application context, set in initial; it stays null until onCreate runs.
	 */
	protected Context _context_;
	private TeleMan m_teleman;
	private BroadcastReceiver m_event_receiver;
	private BroadcastReceiver m_connect_receiver;
	private BroadcastReceiver m_battery_receiver;
	private PhoneStateListener m_phonedata_listener;
	private PhoneStateListener m_phonecall_listener;

	/**
	 * The pools are created in the constructor, so they exist before onCreate. They are shut down
	 * in onDestroy, after which the executors reject new submissions.
	 */
	protected ExecutorService m_flow_exec_srv;
	protected ExecutorService m_mult_exec_srv;
	protected ScheduledExecutorService m_schd_exec_srv;

	/**
	 * Returns null, so binding gives clients no interface; DemonBinder is never handed out here.
	 */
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
		log_start(EVENT_STEPTAG_SRV_CREATE);
		initial();
		register();
		startup();
		log_finish(EVENT_STEPTAG_SRV_CREATE);
	}

	@Override
	public void onDestroy() {
		log_start(EVENT_STEPTAG_SRV_DESTROY);
		shutdown();
		unregister();
		self_restart();
		log_finish(EVENT_STEPTAG_SRV_DESTROY);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log_start(EVENT_STEPTAG_SRV_RESTART);
		restart();
		log_finish(EVENT_STEPTAG_SRV_RESTART);
		return START_STICKY;
	}

	public class DemonBinder extends Binder {
		public void init() {
			logger.trace("init");
		}
	}

	public UDemonService() {
		log_start(EVENT_STEPTAG_SRV_CONSTRUCT);
		m_flow_exec_srv = Executors.newSingleThreadExecutor();
		// Two threads run submitCaller tasks in parallel. The single-thread pool runs
		// submitFlowCaller tasks one at a time, in submission order.
		m_mult_exec_srv = Executors.newFixedThreadPool(2);
		m_schd_exec_srv = Executors.newScheduledThreadPool(2);
		log_finish(EVENT_STEPTAG_SRV_CONSTRUCT);
	}

	/**
	 * Log lines take the form "[" + tag + suffix + "]", a tab, then the message; the one-argument
	 * forms pass an empty message.
	 */
	protected void log_start(String steptag) {
		log_start(steptag, "");
	}

	protected void log_finish(String steptag) {
		log_finish(steptag, "");
	}

	protected void log_start(String steptag, String message) {
		logger.info("[" + steptag + EVENT_STEPTAG_START + "] \t" + message);
	}

	protected void log_finish(String steptag, String message) {
		logger.info("[" + steptag + EVENT_STEPTAG_FINISH + "] \t" + message);
	}

	protected void log_error(String steptag, String message) {
		logger.error("[" + steptag + EVENT_STEPTAG_ERROR + "] \t" + message);
	}

	protected void log_trace(String steptag, String message) {
		logger.trace("[" + steptag + EVENT_STEPTAG_DEBUG + "] \t" + message);
	}

	protected void log_info(String steptag, String message) {
		logger.info("[" + steptag + EVENT_STEPTAG_DEBUG + "] \t" + message);
	}

	protected void log_debug(String steptag, String message) {
		logger.debug("[" + steptag + EVENT_STEPTAG_DEBUG + "] \t" + message);
	}

	private void self_restart() {
		log_start(EVENT_STEPTAG_SRV_SELFRESTART);
		start_demon();
		log_finish(EVENT_STEPTAG_SRV_SELFRESTART);
	}

	/**
	 * Sends the demon and heartbeat actions once, one second later, on a new Timer thread, then
	 * cancels the timer so that thread ends. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in
	 * stopped apps get them.
	 */
	private void start_demon() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				log_trace(EVENT_STEPTAG_SRV_SELFRESTART, "start_demon-run");
				Intent intent = new Intent(ACTION_DEMON_SERVICE_MESSAGE);
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent);
				Intent iheartbeat = new Intent(ACTION_HEART_BEAT_MESSAGE);
				iheartbeat.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(iheartbeat);
				timer.cancel();
			}
		}, 1000);
	}

	/**
	 * Builds the objects that register and unregister use; EventReceiver and both phone listeners
	 * call back into this service.
	 */
	protected void initial() {
		log_start(EVENT_STEPTAG_SRV_INITIAL);
		_context_ = getApplicationContext();
		m_teleman = new TeleMan(_context_);
		m_event_receiver = new EventReceiver(this);
		m_connect_receiver = new ConnectReceiver();
		m_battery_receiver = new BatteryReceiver();
		m_phonedata_listener = new PhoneDataListener(this);
		m_phonecall_listener = new PhoneCallListener(this);
		log_finish(EVENT_STEPTAG_SRV_INITIAL);
	}

	public void submitCaller(Runnable caller) {
		m_mult_exec_srv.submit(caller);
	}

	public void submitFlowCaller(Runnable caller) {
		m_flow_exec_srv.submit(caller);
	}

	/**
	 * Delays and periods for all three scheduling methods are in seconds.
	 */
	public void submitSchdCaller(Runnable caller, long delays) {
		m_schd_exec_srv.schedule(caller, delays, TimeUnit.SECONDS);
	}

	/**
	 * At a fixed rate, start times stay on a fixed grid. With a fixed delay, each period counts
	 * from the end of the previous run.
	 */
	public void submitSchdRateCaller(Runnable caller, long delays, long periods) {
		m_schd_exec_srv.scheduleAtFixedRate(caller, delays, periods,
				TimeUnit.SECONDS);
	}

	public void submitSchdDelayCaller(Runnable caller, long delays, long periods) {
		m_schd_exec_srv.scheduleWithFixedDelay(caller, delays, periods,
				TimeUnit.SECONDS);
	}

	/**
	 * The event and heartbeat receivers go through EventReceiver.register, so from Android 13 they
	 * are not exported; the connectivity and battery receivers use the plain call.
	 * ACTION_BATTERY_CHANGED is sticky, so the battery receiver also gets the current state at
	 * once. Heartbeat has its own receiver, because the event filter lacks EVENT_SYS_HEARTBEAT.
	 */
	protected void register() {
		log_start(EVENT_STEPTAG_SRV_REGISTER);
		IntentFilter if_conn = new IntentFilter();
		if_conn.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(m_connect_receiver, if_conn);
		IntentFilter if_batt = new IntentFilter();
		if_batt.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(m_battery_receiver, if_batt);
		IntentFilter if_event = new IntentFilter();
		if_event.addAction(EVENT_NET_CONNECT);
		if_event.addAction(EVENT_NET_DISCONN);
		if_event.addAction(EVENT_SYS_LOWBAT);
		if_event.addAction(EVENT_APP_LAUNCH);
		if_event.addAction(EVENT_APP_QUIT);
		EventReceiver.register(this, m_event_receiver, if_event);
		IntentFilter if_beat = new IntentFilter();
		if_beat.addAction(EVENT_SYS_HEARTBEAT);
		EventReceiver.register(this, m_heartbeat_receiver, if_beat);
		m_teleman.listen(m_phonedata_listener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		m_teleman.listen(m_phonecall_listener,
				PhoneStateListener.LISTEN_CALL_STATE);
		log_finish(EVENT_STEPTAG_SRV_REGISTER);
	}

	/**
	 * Must follow register, since unregistering a receiver that was never registered throws
	 * IllegalArgumentException. LISTEN_NONE stops both phone listeners.
	 */
	protected void unregister() {
		log_start(EVENT_STEPTAG_SRV_UNREGIST);
		unregisterReceiver(m_event_receiver);
		unregisterReceiver(m_connect_receiver);
		unregisterReceiver(m_battery_receiver);
		unregisterReceiver(m_heartbeat_receiver);
		m_teleman.listen(m_phonedata_listener,
				PhoneStateListener.LISTEN_NONE);
		m_teleman.listen(m_phonecall_listener, PhoneStateListener.LISTEN_NONE);
		log_finish(EVENT_STEPTAG_SRV_UNREGIST);
	}

	protected void startup() {
		log_start(EVENT_STEPTAG_SRV_STARTUP);
		startup_heartbeat();
		log_finish(EVENT_STEPTAG_SRV_STARTUP);
	}

	/**
	 * Cancels the alarm before stopping the pools. shutdown lets already queued tasks finish but
	 * accepts no new ones.
	 */
	protected void shutdown() {
		log_start(EVENT_STEPTAG_SRV_SHUTDOWN);
		shutdown_heartbeat();
		m_mult_exec_srv.shutdown();
		m_flow_exec_srv.shutdown();
		m_schd_exec_srv.shutdown();
		log_finish(EVENT_STEPTAG_SRV_SHUTDOWN);
	}

	/**
	 * Called on every onStartCommand; here it only logs, and subclasses can override it.
	 */
	protected void restart() {
		log_debug(EVENT_STEPTAG_SRV_RESTART, "restart");
	}

	/**
	 * The field initializer runs at construction, so this receiver exists before register uses it.
	 */
	private BroadcastReceiver m_heartbeat_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			on_sys_heartbeat();
		}
	};

	private AlarmManager _am_;
	private PendingIntent _pi_;

	/**
	 * The first beat comes after 2 seconds, then roughly every second. Inexact repeating lets the
	 * system shift or batch beats, and the wakeup type fires even while the device sleeps. Request
	 * code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling this again replaces the
	 * alarm rather than adding one.
	 */
	public void startup_heartbeat() {
		_am_ = (AlarmManager) getSystemService(ALARM_SERVICE);
		_pi_ = PendingIntent.getBroadcast(this, 0, new Intent(
				EVENT_SYS_HEARTBEAT), PendingIntent.FLAG_UPDATE_CURRENT);
		long interval = 1000;
		long trigger = SystemClock.elapsedRealtime() + interval * 2;
		_am_.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger,
				interval, _pi_);
	}

	/**
	 * Does nothing if startup_heartbeat has not run, because both fields are still null.
	 */
	public void shutdown_heartbeat() {
		if (_am_ != null && _pi_ != null) {
			_am_.cancel(_pi_);
		}
	}

	/**
	 * Counts beats since the last keep-alive broadcast.
	 */
	private int heartbeat = 0;

	@Override
	public void on_sys_heartbeat() {
		// re-send the keep-alive broadcasts after about 60 heartbeats
		if (heartbeat++ > 60) {
			// Reached when the counter read 61 before the increment, on the 62nd call after a
			// reset. At about one beat a second, that is roughly a minute.
			start_demon();
			heartbeat = 0;
		}
	}

	/**
	 * This and the remaining callbacks are empty; subclasses override the ones they need.
	 */
	@Override
	public void on_net_connect(boolean mstate, boolean wstate) {

	}

	@Override
	public void on_net_disconn() {

	}

	@Override
	public void on_sys_lowbat(int batval) {

	}

	@Override
	public void on_app_launch() {

	}

	@Override
	public void on_app_quit() {

	}

	@Override
	public void on_data_connect() {

	}

	@Override
	public void on_data_disconn() {

	}

	@Override
	public void on_phone_ringing() {

	}

	@Override
	public void on_phone_offhook() {

	}

	@Override
	public void on_phone_idle() {

	}

}
