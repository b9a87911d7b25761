/*
 * A base preferences screen with the same lifecycle frame as the list screen: it stores the
 * launching intent's data, action, scheme and referer, and subscribes to network, heartbeat,
 * battery, launch and quit broadcasts. Setup runs through prev, find, bind and rend from onCreate,
 * and post runs on the first resume and afterwards only when refreshUiOnResume is true. Pausing
 * reports the elapsed page time and can cancel loading through cancel_loaddata. Starting another
 * activity stamps this class name as the referer, and SafeHandler forwards messages only while its
 * activity is still reachable.
 */
package cc.zuv.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewRenderPreferenceActivity extends PreferenceActivity implements IViewRender, EventReceiver.Listener {

	private static final Logger logger = LoggerFactory.getLogger(ViewRenderPreferenceActivity.class.getSimpleName());

	protected Activity _container_;
	protected Context _context_;
	protected String _datastr_;
	protected String _action_;
	/**
	 * Filled from the referer extra that the startActivity overrides in these base screens attach;
	 * it is null for screens launched any other way.
	 */
	protected String _referer_;
	protected String _scheme_;
	/**
	 * Null when the intent has no data URI; _datastr_ holds the same data as a string.
	 */
	protected Uri _datauri_;
	/**
	 * Stored so that onDestroy can unregister the exact instance registered in onCreate.
	 */
	private BroadcastReceiver _recevier_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.trace("onCreate");
		super.onCreate(savedInstanceState);

		_container_ = this;
		// The application context outlives this activity, so holding it does not keep the screen
		// in memory.
		_context_ = this.getApplicationContext();
		_datastr_ = this.getIntent().getDataString();
		_action_ = this.getIntent().getAction();
		_referer_ = this.getIntent().getStringExtra(EXTRA_REFERER);
		_scheme_ = this.getIntent().getScheme();
		_datauri_ = this.getIntent().getData();

		_recevier_ = new EventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ZuvConfig.EVENT_NET_CONNECT);
		filter.addAction(ZuvConfig.EVENT_NET_DISCONN);
		filter.addAction(ZuvConfig.EVENT_SYS_HEARTBEAT);
		filter.addAction(ZuvConfig.EVENT_SYS_LOWBAT);
		filter.addAction(ZuvConfig.EVENT_APP_LAUNCH);
		filter.addAction(ZuvConfig.EVENT_APP_QUIT);
		// This registration is paired with the unregister in onDestroy; events arrive through the
		// Listener callbacks below.
		EventReceiver.register(this, _recevier_, filter);

		// Called after the fields and receiver are ready, so the setup hooks can rely on both.
		_create(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		logger.trace("onDestroy");

		if (_recevier_ != null) {
			this.unregisterReceiver(_recevier_);
		}

		_destroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		logger.trace("finish");
		super.finish();
	}

	/**
	 * True only between _create and the next onResume or onPause, which marks the first resume
	 * after creation.
	 */
	private boolean _create_ = false;

	@Override
	public void _create(Bundle savedInstanceState) {
		_create_ = true;
		this.prev(savedInstanceState);
		this.find();
		this.bind();
		this.rend();
	}

	/**
	 * Timestamp of the most recent start, restart or resume, used by onPause; 0 until the first of
	 * these runs.
	 */
	private long _remain_ = 0;

	@Override
	protected void onRestart() {
		logger.trace("onRestart");
		_remain_ = System.currentTimeMillis();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		logger.trace("onStart");
		_remain_ = System.currentTimeMillis();
		super.onStart();
	}

	@Override
	protected void onResume() {
		logger.trace("onResume");
		_remain_ = System.currentTimeMillis();
		super.onResume();
		this.on_restore_state();
		// Example: with setRefreshUiOnResume(true), every resume calls post; with it false, only
		// the resume right after onCreate does.
		if (_create_ || isRefreshUiOnResume()) {
			this.post();
			_create_ = false;
		}
	}

	/**
	 * override this to enable count the page stayed times.
	 * 
	 * @param remain milliseconds since the page was last started or resumed
	 */
	protected void on_page_remain(long remain) {}

	@Override
	protected void onPause() {
		logger.trace("onPause");
		super.onPause();
		// Skips the report when no timestamp exists or the clock moved backwards. Example: a stamp
		// of 2000 and a pause at 2750 reports 750 ms.
		if (_remain_ > 0 && System.currentTimeMillis() - _remain_ > 0) {
			this.on_page_remain(System.currentTimeMillis() - _remain_);
		}
		this.on_save_state();
		// With stopLoadDataOnPause false, the default, loading continues while the screen is
		// paused.
		if (isStopLoadDataOnPause()) {
			this.cancel_loaddata();
		}
		// Prevents a resume that follows this pause from being treated as the first one.
		_create_ = false;
	}

	@Override
	protected void onStop() {
		logger.trace("onStop");
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		logger.trace("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.trace("onSaveInstanceState");
		this.on_save_state(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		logger.trace("onRestoreInstanceState");
		this.on_restore_state(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private String TAG_STATE = "state";
	/**
	 * The value -1 stays unless onRestoreInstanceState finds a saved entry under the "state" key.
	 */
	private int state = -1;// using ui state to indicate of page, or others state.

	protected void on_save_state(Bundle outState) {
		outState.putInt(TAG_STATE, state);
	}

	protected void on_restore_state(Bundle savedInstanceState) {
		// Ignores a missing bundle or key, so state keeps its current value.
		if (null != savedInstanceState && savedInstanceState.containsKey(TAG_STATE)) {
			state = savedInstanceState.getInt(TAG_STATE);
		}
	}

	/**
	 * These run on every pause and every resume, unlike the bundle-based versions.
	 */
	protected void on_save_state() {}

	protected void on_restore_state() {}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Attaches this class name under EXTRA_REFERER, replacing any earlier value, so the next
		// screen can tell where it came from.
		intent.putExtra(EXTRA_REFERER, this.getClass().getName());
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra(EXTRA_REFERER, this.getClass().getName());
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(int id) {
		try {
			return (T) findViewById(id);
		} catch (ClassCastException e) {
			logger.error("fail find view : {}", e.getMessage());
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(View view, int id) {
		try {
			return (T) view.findViewById(id);
		} catch (ClassCastException e) {
			logger.error("fail find view : {}", e.getMessage());
			throw e;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		on_low_memory();
	}

	protected void on_low_memory() {}

	/**
	 * adds or clears the full screen window flag.
	 * 
	 * @param fullscreen
	 */
	protected void toggleFullScreen(boolean fullscreen) {
		if (fullscreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * hides the title bar; the window feature must be requested before the
	 * content view is set.
	 * 
	 * @param visiable
	 */
	@SuppressLint("InlinedApi")
	protected void toggleTitleVisible(boolean visiable) {
		// Only hides the title; the window feature must be requested before the content view is
		// set, and passing true has no effect.
		if (!visiable) requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * locks the screen to portrait orientation.
	 */
	protected void setScreenPortait() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * locks the screen to landscape orientation.
	 */
	protected void setScreenLandscape() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Each toast overload delegates to UIToast for a short toast, with or without a gravity.
	 */
	protected void toast(String message) {
		UIToast.showToastShort(this, message);
	}

	protected void toast(int resid) {
		UIToast.showToastShort(this, resid);
	}

	protected void toast(String message, final int gravity) {
		UIToast.showToastShort(this, message, gravity);
	}

	protected void toast(int resid, final int gravity) {
		UIToast.showToastShort(this, resid, gravity);
	}

	/**
	 * extension interface implements by Event receiver.
	 */
	@Override
	public void on_net_connect(boolean mobile, boolean wifi) {}

	@Override
	public void on_net_disconn() {}

	@Override
	public void on_sys_heartbeat() {}

	@Override
	public void on_sys_lowbat(int batval) {}

	@Override
	public void on_app_launch() {}

	/**
	 * Finishes this screen when an app-quit broadcast arrives; the other five callbacks do nothing
	 * by default.
	 */
	@Override
	public void on_app_quit() {
		this.finish();
	}

	/**
	 * A weak reference lets the activity be collected while messages are still queued; the
	 * listener itself is kept strongly.
	 */
	public static class SafeHandler extends Handler {

		private final WeakReference<Activity> _activity_;
		private final ViewRenderHandlerListener _listener_;

		public SafeHandler(Activity activity, ViewRenderHandlerListener listener) {
			_activity_ = new WeakReference<Activity>(activity);
			_listener_ = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the activity is gone, the message is discarded instead of reaching the
			// listener.
			if (_activity_.get() == null) {
				return;
			}
			_listener_.handleMessage(msg);
		}

	}

	/**
	 * Both flags default to false and are read only by onResume and onPause.
	 */
	private boolean refreshUiOnResume = false;
	private boolean stopLoadDataOnPause = false;

	@Override
	public void setRefreshUiOnResume(boolean state) {
		refreshUiOnResume = state;
	}

	@Override
	public boolean isRefreshUiOnResume() {
		return refreshUiOnResume;
	}

	@Override
	public void setStopLoadDataOnPause(boolean state) {
		stopLoadDataOnPause = state;
	}

	@Override
	public boolean isStopLoadDataOnPause() {
		return stopLoadDataOnPause;
	}

}
