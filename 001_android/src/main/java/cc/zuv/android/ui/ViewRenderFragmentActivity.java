/*
 * Base FragmentActivity that drives the same IViewRender sequence as the fragment base class,
 * except that prev, find, bind and rend all run inside onCreate. onCreate captures the launching
 * intent's data string, action, referer extra, scheme and data URI, registers an EventReceiver for
 * six app event actions and then calls _create. onDestroy unregisters the receiver and calls
 * _destroy. Resume and pause handle post, page time, the no-argument state hooks and optional load
 * cancellation the same way the fragment does, but the saved state int comes back through
 * onRestoreInstanceState. It also wraps support FragmentManager transactions, window and
 * orientation settings, and toasts.
 */
package cc.zuv.android.ui;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewRenderFragmentActivity extends FragmentActivity implements IViewRender, EventReceiver.Listener {

    final private static Logger logger = LoggerFactory.getLogger(ViewRenderFragmentActivity.class.getSimpleName());

    /**
     * _container_ is always this activity, set at the start of onCreate, so the toast and fragment
     * helpers can use it; _context_ is the application context.
     */
    protected Activity _container_;
    protected Context _context_;

    /**
     * These fields are read from getIntent once in onCreate and are not refreshed later. Each can
     * be null; for example, an intent without data leaves _datastr_, _scheme_ and _datauri_ null.
     */
    protected String _datastr_;
    protected String _action_;
    protected String _referer_;
    protected String _scheme_;
    protected Uri _datauri_;

    /**
     * True from _create until the first onResume or onPause, so post runs once per creation.
     */
    private boolean _create_ = false;
    /**
     * Start of the current visible period in milliseconds; 0 means no period has been stamped yet.
     */
    private long _remain_ = 0;

    private BroadcastReceiver _recevier_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);

        _container_ = this;
        _context_ = this.getApplicationContext();

        _datastr_ = this.getIntent().getDataString();
        _action_ = this.getIntent().getAction();
        _referer_ = this.getIntent().getStringExtra(EXTRA_REFERER);
        _scheme_ = this.getIntent().getScheme();
        _datauri_ = this.getIntent().getData();

        // The receiver is registered on this activity's own context and unregistered in onDestroy
        // through the same context.
        _recevier_ = new EventReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ZuvConfig.EVENT_NET_CONNECT);
        filter.addAction(ZuvConfig.EVENT_NET_DISCONN);
        filter.addAction(ZuvConfig.EVENT_SYS_HEARTBEAT);
        filter.addAction(ZuvConfig.EVENT_SYS_LOWBAT);
        filter.addAction(ZuvConfig.EVENT_APP_LAUNCH);
        filter.addAction(ZuvConfig.EVENT_APP_QUIT);
        EventReceiver.register(this, _recevier_, filter);

        // _create runs last, after the intent fields and receiver are ready, so prev and the steps
        // after it can read them.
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
     * Unlike the fragment, which defers find, bind and rend to onActivityCreated, all four steps
     * run here inside onCreate in this order. The creation flag is set first, so the first
     * onResume calls post.
     */
    @Override
    public void _create(Bundle savedInstanceState) {
        _create_ = true;
        prev(savedInstanceState);
        find();
        bind();
        rend();
    }

    /**
     * onRestart, onStart and onResume each stamp _remain_, and only the stamp from onResume
     * survives to onPause, so the measured period is time spent resumed.
     */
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

        on_restore_state();

        // Example: after onCreate the flag is true, so the first resume posts; after a stop and
        // restart the flag is false, and post runs only if refresh on resume is on.
        if (_create_ || this.isRefreshUiOnResume()) {
            this.post();
            _create_ = false;
        }
    }

    @Override
    protected void onPause() {
        logger.trace("onPause");
        super.onPause();

        // Example: stamped at 20000 ms on resume and paused at 21250 ms gives
        // on_page_remain(1250); a zero or negative difference reports nothing.
        if (_remain_ > 0 && System.currentTimeMillis() - _remain_ > 0) {
            on_page_remain(System.currentTimeMillis() - _remain_);
        }

        on_save_state();

        // cancel load data
        if (this.isStopLoadDataOnPause()) {
            // Runs only after setStopLoadDataOnPause(true).
            cancel_loaddata();
        }

        _create_ = false;
    }

    @Override
    protected void onStop() {
        logger.trace("onStop");
        super.onStop();
    }

    /**
     * when page remain for more time,callback
     * 
     * @param remain
     */
    protected void on_page_remain(long remain) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        logger.trace("onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Subclass state is written before the framework saves its own, and it comes back through
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.trace("onSaveInstanceState");
        on_save_state(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The framework calls this only when a saved bundle exists, between onStart and onResume, so
     * state is set before the first onResume. The bundle passed to onCreate goes to _create but
     * not to on_restore_state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.trace("onRestoreInstanceState");
        on_restore_state(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Key and value of the one int this base class persists; state starts at -1 and keeps that
     * value when the key is absent or the bundle is null.
     */
    private String TAG_STATE = "state";
    private int state = -1;

    protected void on_save_state(Bundle outState) {
        outState.putInt(TAG_STATE, state);
    }

    protected void on_restore_state(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(TAG_STATE)) {
            state = savedInstanceState.getInt(TAG_STATE);
        }
    }

    /**
     * Hook run on every onPause and paired with on_restore_state() on every onResume, independent
     * of instance-state saving.
     */
    protected void on_save_state() {

    }

    protected void on_restore_state() {

    }

    /**
     * Same behavior as the fragment's SafeHandler but a separate type: messages reach the listener
     * only while the weakly held activity has not been collected.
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
            // After the activity has been garbage collected, the message is dropped.
            if (_activity_.get() == null) {
                return;
            }
            _listener_.handleMessage(msg);
        }
    }

    /**
     * The framework calls this only when the manifest lets the activity handle the change itself;
     * otherwise the activity is recreated and onCreate runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {

                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {

                break;
            }
            default:
                break;
        }
    }

    /** support fragment method */

    public ViewRenderFragment findFragmentById(int resid) {
        // The found fragment is cast to ViewRenderFragment, so any other Fragment type throws
        // ClassCastException, and an empty slot returns null.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(resid);
        return fragment != null ? ((ViewRenderFragment) fragment) : null;
    }

    public ViewRenderFragment findFragmentByTag(String tag) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null ? ((ViewRenderFragment) fragment) : null;
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment) {
        replaceFragment(resid, fragment, false);
    }

    /**
     * commit throws IllegalStateException after the activity's state has been saved, while
     * commitAllowingStateLoss goes ahead and the change may be lost on restore; overloads without
     * the flag pass false.
     */
    public void replaceFragment(int resid, ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(resid, fragment);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, int enter, int exit, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        // Animations are set before the replace so that they apply to it.
        FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(enter, exit);
        trans.replace(resid, fragment);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, String tag) {
        replaceFragment(resid, fragment, tag, false);
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, String tag, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, String tag, int enter, int exit, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(enter, exit);
        trans.replace(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    /**
     * attach and detach always use commit and have no state-loss option, so calling them after the
     * state is saved throws.
     */
    public void attachFragment(ViewRenderFragment fragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        manager.beginTransaction().attach(fragment).commit();
    }

    public void detachFragment(ViewRenderFragment fragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        manager.beginTransaction().detach(fragment).commit();
    }

    public void addFragment(int resid, ViewRenderFragment fragment, String tag) {
        addFragment(resid, fragment, tag, false);
    }

    public void addFragment(int resid, ViewRenderFragment fragment, String tag, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        // Unlike replace, add keeps any fragments already in the container.
        FragmentTransaction trans = manager.beginTransaction().add(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void removeFragment(ViewRenderFragment fragment) {
        removeFragment(fragment, false);
    }

    /**
     * The activity's remove, show and hide expect a non-null fragment; there is no null guard as
     * in the fragment class.
     */
    public void removeFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().remove(fragment);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void showFragment(ViewRenderFragment fragment) {
        showFragment(fragment, false);
    }

    public void showFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().show(fragment);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void hideFragment(ViewRenderFragment fragment) {
        hideFragment(fragment, false);
    }

    public void hideFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().hide(fragment);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    /**
     * Every activity started from here receives this class's fully qualified name as its referer,
     * which the next screen reads in its onCreate.
     */
    @Override
    public void startActivity(Intent intent) {
        // setup referer activity
        intent.putExtra(EXTRA_REFERER, this.getClass().getName());
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // setup referer activity
        intent.putExtra(EXTRA_REFERER, this.getClass().getName());
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /************************************************************************** getView *************************************************************************************/

    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(int id) {
        // Looks up the view in this activity's content. The cast is unchecked, so the caller's
        // target type decides T, and the catch only logs and rethrows.
        try {
            return (T) findViewById(id);
        } catch (ClassCastException ex) {
            logger.error("fail find view : ", ex.getMessage());
            throw ex;
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(View view, int id) {
        try {
            return (T) view.findViewById(id);
        } catch (ClassCastException ex) {
            logger.error("fail find view : ", ex.getMessage());
            throw ex;
        }
    }

    /**
     * The framework callback is passed on to the on_low_memory hook after super has run.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        on_low_memory();
    }

    protected void on_low_memory() {
    }

    /**
     * Adds or clears FLAG_FULLSCREEN on the current window.
     */
    protected void toggleFullScreen(boolean fullscreen) {
        if (fullscreen) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * requestWindowFeature must be called before content is set, so this belongs early in setup.
     * Passing true does nothing and does not bring back a title that was already removed.
     */
    protected void toggleTitleVisible(boolean visiable) {
        if (!visiable) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * Requesting a fixed orientation can recreate the activity unless the manifest handles the
     * configuration change.
     */
    protected void setScreenPortait() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setScreenLandscape() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * show Ui Toast
     * 
     * @param message
     */
    protected void toast(String message) {
        // The toast helpers use this activity itself as the context.
        UIToast.showToastShort(this, message);
    }

    protected void toast(int resid) {
        UIToast.showToastShort(this, resid);
    }

    protected void toast(String message, int gravity) {
        UIToast.showToastShort(this, message, gravity);
    }

    protected void toast(int resid, int gravity) {
        UIToast.showToastShort(this, resid, gravity);
    }

    /**
     * Empty EventReceiver.Listener defaults, so subclasses override only the events they need.
     */
    @Override
    public void on_net_connect(boolean mobile, boolean wifi) {
    }

    @Override
    public void on_net_disconn() {
    }

    @Override
    public void on_sys_heartbeat() {
    }

    @Override
    public void on_sys_lowbat(int batval) {
    }

    @Override
    public void on_app_launch() {
    }

    /**
     * Unlike the fragment base class, the quit event finishes this activity by default.
     */
    @Override
    public void on_app_quit() {
        this.finish();
    }

    /**
     * Both flags default to false: there is no post on later resumes and no cancel_loaddata on
     * pause.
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
