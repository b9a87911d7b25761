/*
 * A base list screen that captures the launching intent, listens for app and system events, and
 * drives a fixed setup-and-refresh cycle through hook methods. onCreate reads the intent fields
 * and registers an EventReceiver for six actions. It then calls _create, which runs prev, find,
 * bind and rend in that order. The first onResume after creation calls post; later resumes call it
 * again only when refreshUiOnResume is set. onPause reports the time since the last start or
 * resume, runs the light save hook and may cancel loading, while onDestroy unregisters the
 * receiver before _destroy.
 */
package cc.zuv.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewRenderListActivity extends ListActivity implements IViewRender, EventReceiver.Listener {

	private static final Logger logger = LoggerFactory.getLogger(ViewRenderListActivity.class.getSimpleName());

	protected Activity _container_;
	protected Context _context_;
	/**
	 * Each of these five intent values can be null when the launching intent carries no data,
	 * action, scheme or referer extra.
	 */
	protected String _datastr_;
	protected String _action_;
	/**
	 * Holds the launching class name when the previous screen started this one through the
	 * startActivity overrides below.
	 */
	protected String _referer_;
	protected String _scheme_;
	protected Uri _datauri_;
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver _recevier_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.trace("onCreate");
		super.onCreate(savedInstanceState);

		_container_ = this;
		// Uses the application context rather than the activity, so code holding _context_ does
		// not keep this screen reachable.
		_context_ = this.getApplicationContext();
		_datastr_ = this.getIntent().getDataString();
		_action_ = this.getIntent().getAction();
		_referer_ = this.getIntent().getStringExtra(EXTRA_REFERER);
		_scheme_ = this.getIntent().getScheme();
		_datauri_ = this.getIntent().getData();

		// The receiver dispatches the six actions below to the Listener callbacks near the end of
		// this class.
		_recevier_ = new EventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ZuvConfig.EVENT_NET_CONNECT);
		filter.addAction(ZuvConfig.EVENT_NET_DISCONN);
		filter.addAction(ZuvConfig.EVENT_SYS_HEARTBEAT);
		filter.addAction(ZuvConfig.EVENT_SYS_LOWBAT);
		filter.addAction(ZuvConfig.EVENT_APP_LAUNCH);
		filter.addAction(ZuvConfig.EVENT_APP_QUIT);
		EventReceiver.register(this, _recevier_, filter);

		// Runs last, so the hooks can read the intent fields and events are already being
		// received.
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
	 * Set by _create and cleared by the first onResume or onPause, so post fires once per creation
	 * unless the refresh flag is on.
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
	 * Wall-clock time in milliseconds of the last onRestart, onStart or onResume; 0 means none has
	 * happened yet.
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
		// During a normal launch, onStart then onResume both stamp this field, so measured page
		// time starts at resume.
		_remain_ = System.currentTimeMillis();
		super.onResume();
		this.on_restore_state();
		// Example: with the refresh flag off, create then resume calls post; a later pause then
		// resume does not.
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
		// Reports only a positive elapsed time. Example: resume at 10000 and pause at 13500 gives
		// on_page_remain(3500); a clock set back skips the report.
		if (_remain_ > 0 && System.currentTimeMillis() - _remain_ > 0) {
			this.on_page_remain(System.currentTimeMillis() - _remain_);
		}
		this.on_save_state();
		if (isStopLoadDataOnPause()) {
			this.cancel_loaddata();
		}
		// Clears the flag so that the next resume does not call post again unless
		// refreshUiOnResume is set.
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
	 * Keeps -1 until a restored bundle supplies a saved value under the "state" key.
	 */
	private int state = -1;// using ui state to indicate of page, or others state.

	protected void on_save_state(Bundle outState) {
		outState.putInt(TAG_STATE, state);
	}

	protected void on_restore_state(Bundle savedInstanceState) {
		// A null bundle or a bundle without the key leaves state unchanged.
		if (null != savedInstanceState && savedInstanceState.containsKey(TAG_STATE)) {
			state = savedInstanceState.getInt(TAG_STATE);
		}
	}

	/**
	 * These no-argument hooks run on every pause and resume, unlike the bundle versions, which run
	 * only when the system saves or restores instance state.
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
		// Overwrites any referer extra with this class's name, which the started screen reads into
		// _referer_ in its onCreate.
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
		// Passing true does nothing, so this cannot bring the title back once it is hidden.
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
	 * All four toast overloads show a short toast through UIToast, optionally with a gravity.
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
	 * The only event callback with a default action: an app-quit broadcast closes this screen,
	 * while the other callbacks stay empty until a subclass overrides them.
	 */
	@Override
	public void on_app_quit() {
		this.finish();
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed screen reachable;
	 * the listener is held strongly.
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
			// After the activity has been collected, messages are dropped without reaching the
			// listener.
			if (_activity_.get() == null) {
				return;
			}
			_listener_.handleMessage(msg);
		}

	}

	/**
	 * Both flags default to false, so post runs only on the first resume and loading is not
	 * cancelled on pause.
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
