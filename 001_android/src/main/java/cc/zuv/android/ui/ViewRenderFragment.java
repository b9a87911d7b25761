/*
 * Base fragment that turns the support-library lifecycle into a fixed sequence of IViewRender
 * calls and gives subclasses shared helpers. onAttach keeps the host activity and builds an
 * EventReceiver, and onCreate registers that receiver for six app event actions, reads the referer
 * argument, restores the saved state int and calls _create, which flags first creation and calls
 * prev. The view comes from the abstract create_view, and find, bind and rend run once the host
 * activity is created. post runs on the first resume after creation, or on every resume when
 * refresh is enabled, while onPause reports time spent on the page and onDestroy unregisters the
 * receiver before calling _destroy.
 */
package cc.zuv.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewRenderFragment extends Fragment implements IViewRender, EventReceiver.Listener {

    final private static Logger logger = LoggerFactory.getLogger(ViewRenderFragment.class.getSimpleName());

    /**
     * Host activity, set in onAttach and null before it, so toast and setResult need an attached
     * fragment; _context_ holds the host's application context.
     */
    protected Activity _container_;
    protected Context _context_;

    /**
     * Class name written into EXTRA_REFERER by whoever started this screen; it stays null when
     * there are no arguments or the key is absent.
     */
    protected String _referer_;

    /**
     * True from _create until the first onResume or onPause, so post runs once per creation even
     * when refresh on resume is off.
     */
    private boolean _create_ = false;
    /**
     * Start of the current visible period in milliseconds; 0 means no period has been stamped yet.
     */
    private long _remain_ = 0;

    private BroadcastReceiver _recevier_;

    /**
     * onAttach runs before onCreate, so the host and receiver set here are what the registration
     * guard in onCreate checks.
     */
    @Override
    public void onAttach(Activity activity) {
        logger.trace("onAttach");
        super.onAttach(activity);
        _container_ = activity;
        _context_ = _container_.getApplicationContext();

        _recevier_ = new EventReceiver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        // Subscribes to six app-wide actions through the host's base context; onDestroy undoes
        // this with unregisterReceiver on the same base context and behind the same null guard.
        if (_container_ != null && _recevier_ != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ZuvConfig.EVENT_NET_CONNECT);
            filter.addAction(ZuvConfig.EVENT_NET_DISCONN);
            filter.addAction(ZuvConfig.EVENT_SYS_HEARTBEAT);
            filter.addAction(ZuvConfig.EVENT_SYS_LOWBAT);
            filter.addAction(ZuvConfig.EVENT_APP_LAUNCH);
            filter.addAction(ZuvConfig.EVENT_APP_QUIT);
            EventReceiver.register(_container_.getBaseContext(), _recevier_, filter);
        }

        // Reads the referer under the same EXTRA_REFERER key that the startActivity overrides
        // write.
        Bundle bundle = getArguments();
        if (bundle != null) {
            _referer_ = bundle.getString(EXTRA_REFERER);
        }

        // State is restored before _create, so any on_restore_state override has already run when
        // prev is called.
        on_restore_state(savedInstanceState);
        _create(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        return create_view(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.trace("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // find, bind and rend wait until now rather than running in onCreate, because the view
        // returned by create_view only exists after onCreateView.
        activity_create(savedInstanceState);
    }

    @Override
    public void onStart() {
        logger.trace("onStart");
        _remain_ = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    public void onResume() {
        logger.trace("onResume");
        // This overwrites the stamp from onStart, so the time passed to on_page_remain is measured
        // from the resume.
        _remain_ = System.currentTimeMillis();
        super.onResume();

        on_restore_state();

        // Example: right after creation _create_ is true, so the first onResume calls post and
        // clears the flag; later resumes call post only if setRefreshUiOnResume(true) was used.
        if (_create_ || this.isRefreshUiOnResume()) {
            this.post();
            _create_ = false;
        }
    }

    @Override
    public void onPause() {
        logger.trace("onPause");
        super.onPause();

        // Elapsed time is reported only when a start stamp exists and the difference is positive.
        // For example, resuming at 10000 ms and pausing at 13500 ms gives on_page_remain(3500),
        // while a difference of 0 is skipped.
        if (_remain_ > 0 && System.currentTimeMillis() - _remain_ > 0) {
            on_page_remain(System.currentTimeMillis() - _remain_);
        }

        on_save_state();

        // cancel load data
        if (this.isStopLoadDataOnPause()) {
            // Runs only after setStopLoadDataOnPause(true); the flag defaults to false.
            cancel_loaddata();
        }

        _create_ = false;
    }

    @Override
    public void onStop() {
        logger.trace("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logger.trace("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logger.trace("onDestroy");
        if (_container_ != null && _recevier_ != null) {
            _container_.getBaseContext().unregisterReceiver(_recevier_);
        }
        _destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        logger.trace("onDetach");
        super.onDetach();
    }

    /**
     * when page remain for more time,callback
     * 
     * @param remain
     */
    protected void on_page_remain(long remain) {
    }

    /**
     * Subclass state is written into the bundle before the framework adds its own;
     * on_restore_state reads it back in the next onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.trace("onSaveInstanceState");
        on_save_state(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The creation flag is set before prev, so the first onResume after this call runs post.
     */
    @Override
    public void _create(Bundle savedInstanceState) {
        _create_ = true;
        prev(savedInstanceState);
    }

    public abstract View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called from onActivityCreated; the three steps always run in this order.
     */
    private void activity_create(Bundle savedInstanceState) {
        find();
        bind();
        rend();
    }

    /**
     * Key and value of the one int this base class persists; state starts at -1 and keeps that
     * value whenever the bundle has no such key.
     */
    private String TAG_STATE = "state";
    private int state = -1;

    protected void on_save_state(Bundle outState) {
        outState.putInt(TAG_STATE, state);
    }

    protected void on_restore_state(Bundle savedInstanceState) {
        // A null bundle, as on a first creation, leaves state unchanged.
        if (savedInstanceState != null && savedInstanceState.containsKey(TAG_STATE)) {
            state = savedInstanceState.getInt(TAG_STATE);
        }
    }

    /**
     * Hook called on every onPause and paired with on_restore_state() on every onResume; unlike
     * the Bundle overloads, it does not depend on the framework saving instance state.
     */
    protected void on_save_state() {

    }

    protected void on_restore_state() {

    }

    /**
     * Handler that forwards messages to a listener only while the activity it was given is still
     * reachable. It holds that activity through a WeakReference so queued messages do not keep it
     * in memory, and because the class is static it holds no reference to an enclosing fragment.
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
            // Once the activity has been garbage collected, the message is dropped without
            // reaching the listener.
            if (_activity_.get() == null) {
                return;
            }
            _listener_.handleMessage(msg);
        }
    }

    /** support fragment method */

    public ViewRenderFragment findFragmentById(int resid) {
        // The result is cast to ViewRenderFragment, so any other Fragment type under this id
        // throws ClassCastException; an empty slot returns null.
        Fragment fragment = this.getFragmentManager().findFragmentById(resid);
        return fragment != null ? ((ViewRenderFragment) fragment) : null;
    }

    public ViewRenderFragment findFragmentByTag(String tag) {
        Fragment fragment = this.getFragmentManager().findFragmentByTag(tag);
        return fragment != null ? ((ViewRenderFragment) fragment) : null;
    }

    /**
     * Every replace, add, remove, show and hide helper uses the FragmentManager this fragment
     * belongs to; overloads without allowloss pass false.
     */
    public void replaceFragment(int resid, ViewRenderFragment fragment) {
        replaceFragment(resid, fragment, false);
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(resid, fragment);
        // commit throws IllegalStateException once the manager has saved its state, while
        // commitAllowingStateLoss goes ahead and the change may be lost if the host is later
        // restored. The same choice applies to every allowloss flag below.
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, int enter, int exit, boolean allowloss) {
        FragmentManager manager = this.getFragmentManager();
        // Animations are set on the transaction before the replace so that they apply to it.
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
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, String tag, int enter, int exit, boolean allowloss) {
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(enter, exit);
        trans.replace(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void addFragment(int resid, ViewRenderFragment fragment, String tag) {
        addFragment(resid, fragment, tag, false);
    }

    public void addFragment(int resid, ViewRenderFragment fragment, String tag, boolean allowloss) {
        FragmentManager manager = this.getFragmentManager();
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

    public void removeFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getFragmentManager();
        // A null fragment makes remove, show and hide do nothing here.
        if (fragment != null) {
            FragmentTransaction trans = manager.beginTransaction().remove(fragment);
            if (allowloss) {
                trans.commitAllowingStateLoss();
            } else {
                trans.commit();
            }
        }
    }

    public void showFragment(ViewRenderFragment fragment) {
        showFragment(fragment, false);
    }

    public void showFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getFragmentManager();
        if (fragment != null) {
            FragmentTransaction trans = manager.beginTransaction().show(fragment);
            if (allowloss) {
                trans.commitAllowingStateLoss();
            } else {
                trans.commit();
            }
        }
    }

    public void hideFragment(ViewRenderFragment fragment) {
        hideFragment(fragment, false);
    }

    public void hideFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = this.getFragmentManager();
        if (fragment != null) {
            FragmentTransaction trans = manager.beginTransaction().hide(fragment);
            if (allowloss) {
                trans.commitAllowingStateLoss();
            } else {
                trans.commit();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // setup referer activity
        intent.putExtra(EXTRA_REFERER, this.getClass().getName());
        // Every activity started from this fragment receives this fragment's fully qualified class
        // name as its referer.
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

    /**
     * set fragment result
     * 
     * @param resultCode
     */
    public void setResult(int resultCode) {
        // A fragment has no result of its own, so the host activity's result is set; this needs an
        // attached fragment.
        _container_.setResult(resultCode);
    }

    public void setResult(int resultCode, Intent data) {
        _container_.setResult(resultCode, data);
    }

    /**
     * show Ui Toast
     * 
     * @param message
     */
    protected void toast(String message) {
        // Toasts are shown on the host activity, which is null before onAttach.
        UIToast.showToastShort(_container_, message);
    }

    protected void toast(int resid) {
        UIToast.showToastShort(_container_, resid);
    }

    protected void toast(String message, int gravity) {
        UIToast.showToastShort(_container_, message, gravity);
    }

    protected void toast(int resid, int gravity) {
        UIToast.showToastShort(_container_, resid, gravity);
    }

    /************************************************************************** getView *************************************************************************************/

    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(View view, int id) {
        try {
            // The cast is unchecked, so the caller's target type decides T; the catch only logs
            // and rethrows.
            return (T) view.findViewById(id);
        } catch (ClassCastException ex) {
            logger.error("fail find view : ", ex.getMessage());
            throw ex;
        }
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

    @Override
    public void on_app_quit() {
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
