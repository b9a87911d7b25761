/*
 * AppCompat base activity that maps the Android lifecycle onto the IViewRender steps. onCreate
 * copies the launching Intent into protected fields, registers an EventReceiver for six ZuvConfig
 * actions, then runs _create, which calls prev, find, bind and rend in order. onResume calls post
 * on the first showing, or on every showing when refreshUiOnResume is set. onPause reports how
 * long the page was visible, runs the save hook and can cancel loading. The _create_ flag and the
 * _remain_ timestamp are the state shared across these callbacks. The class also offers
 * support-fragment transaction helpers, typed view lookup, window toggles, toasts, and referer
 * tagging of outgoing intents.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewRenderAppCompatActivity extends AppCompatActivity implements IViewRender, EventReceiver.Listener {

    private static final Logger logger = LoggerFactory.getLogger(ViewRenderAppCompatActivity.class.getSimpleName());

    /**
     * <code>_container_</code> 上下文
     */
    protected Activity _container_;

    /**
     * <code>_context_</code> 全局上下文
     */
    protected Context _context_;

    /**
     * <code>_datastr_</code> 传递的 DATA 值
     */
    protected String _datastr_;

    /**
     * <code>_datauri_</code>
     */
    protected Uri _datauri_;

    /**
     * <code>_action_</code> 传递的 ACTION 值
     */
    protected String _action_;
    /**
     * <code>_referer_</code> 传递的 EXTRA_REFERER 值
     */
    protected String _referer_;

    /**
     * <code>_scheme_</code> 启动 DEFINE 值
     */
    protected String _scheme_;

    /**
     * <code> _recevier_ </code>
     */
    private BroadcastReceiver _recevier_;

    /**
     * 标识第一次
     */
    private boolean _create_ = false;

    /**
     * 停留时间
     */
    private long _remain_ = 0;

    /**
     * Intent values are read before _create runs, so prev, find, bind and rend can use them. Each
     * field is null when the Intent lacks that part, and _referer_ is null unless the starter
     * added EXTRA_REFERER, which this class's startActivity does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        // _container_ is this activity itself, while _context_ is the application context, which
        // outlives any single activity.
        this._container_ = this;
        this._context_ = this.getApplicationContext();
        this._datastr_ = getIntent().getDataString();
        this._action_ = getIntent().getAction();
        this._referer_ = getIntent().getStringExtra(EXTRA_REFERER);
        this._scheme_ = getIntent().getScheme();
        this._datauri_ = getIntent().getData();
        // 注册广播
        this._recevier_ = new EventReceiver(this);
        // One filter gathers all six actions, so a single EventReceiver delivers every event to
        // this activity's listener callbacks.
        IntentFilter mFilter = new IntentFilter();
        // 注册EVENT_NET_CONNCT
        mFilter.addAction(ZuvConfig.EVENT_NET_CONNECT);
        // 注册EVENT_NET_DISCONN
        mFilter.addAction(ZuvConfig.EVENT_NET_DISCONN);
        // 注册EVENT_SYS_HEARTBEAT
        mFilter.addAction(ZuvConfig.EVENT_SYS_HEARTBEAT);
        // 注册EVENT_SYS_LOWBAT
        mFilter.addAction(ZuvConfig.EVENT_SYS_LOWBAT);
        // 注册EVENT_APP_LAUNCH
        mFilter.addAction(ZuvConfig.EVENT_APP_LAUNCH);
        // 注册EVENT_APP_QUIT
        mFilter.addAction(ZuvConfig.EVENT_APP_QUIT);
        // The receiver is registered before _create and unregistered in onDestroy, so it stays
        // live for the whole created lifetime.
        EventReceiver.register(this, _recevier_, mFilter);
        this._create(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        logger.trace("onDestroy");
        if (_recevier_ != null) {
            // The receiver is removed before the _destroy hook, so subclasses tear down with it
            // already gone.
            unregisterReceiver(_recevier_);
        }
        this._destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        logger.trace("finish");
        super.finish();
    }

    /**
     * Sets the first-load flag that onResume reads, then builds the screen in a fixed order. prev
     * gets the saved bundle, which is null on a fresh launch, and find must come before bind and
     * rend so the views exist.
     */
    @Override
    public void _create(Bundle savedInstanceState) {
        // 标识第1次加载界面
        this._create_ = true;
        this.prev(savedInstanceState);
        this.find();
        this.bind();
        this.rend();
    }

    @Override
    protected void onRestart() {
        logger.trace("onRestart");
        // _remain_ is reset at restart, start and resume, so onPause measures from the latest of
        // these, normally onResume.
        this._remain_ = System.currentTimeMillis();
        super.onRestart();
    }

    @Override
    protected void onStart() {
        logger.trace("onStart");
        this._remain_ = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.trace("onResume");
        this._remain_ = System.currentTimeMillis();
        super.onResume();
        // The no-argument hook restores here, not the Bundle-based state restore.
        this.on_restore_state();
        // 第1次加载界面或，标识需要每次加载数据时，加载界面
        if (_create_ || this.isRefreshUiOnResume()) {
            // Example: with refreshUiOnResume false, post runs once after launch. Returning from
            // another screen finds _create_ false and skips it. With the flag true, post runs on
            // every resume.
            this.post();
            // Cleared after post so the first-load trigger fires only once per created instance.
            this._create_ = false;
        }
    }

    @Override
    protected void onPause() {
        logger.trace("onPause");
        super.onPause();
        // Example: resumed at 10,000 ms and paused at 12,500 ms gives on_page_remain(2500). An
        // unset timestamp of 0 or a zero elapsed time skips the call.
        if (this._remain_ > 0 && System.currentTimeMillis() - this._remain_ > 0) {
            on_page_remain(System.currentTimeMillis() - this._remain_);
        }
        // The no-argument hook saves here, not the Bundle-based state save.
        this.on_save_state();
        if (isStopLoadDataOnPause()) {
            // Loading is cancelled only when stopLoadDataOnPause is set, which it is not by
            // default.
            cancel_loaddata();
        }
        // 恢复为false，下次Resume就不会加载界面
        this._create_ = false;
    }

    @Override
    protected void onStop() {
        logger.trace("onStop");
        super.onStop();
    }

    /**
     * 离开页面
     *
     * @param time
     */
    protected void on_page_remain(long time) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        logger.trace("onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 保存现场
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.trace("onSaveInstanceState");
        // The subclass state is written before super saves the view hierarchy.
        on_save_state(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 恢复现场
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.trace("onRestoreInstanceState");
        // The subclass state is read before super restores the views.
        on_restore_state(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * TAG_STATE
     */
    private String TAG_STATE = "state";

    /**
     * 当前状态
     */
    private int state = -1;

    /**
     * 保存现场
     */
    protected void on_save_state(Bundle outState) {
        // state starts at -1 and is stored under the key "state".
        outState.putInt(TAG_STATE, state);
    }

    /**
     * 恢复现场
     */
    protected void on_restore_state(Bundle savedInstanceState) {
        // A null bundle, as on a fresh launch, or a bundle without the key leaves state unchanged,
        // for example still -1.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TAG_STATE)) {
                state = savedInstanceState.getInt(TAG_STATE);
            }
        }
    }

    /**
     * Hook run from every onPause, whereas the Bundle version runs only when the system saves
     * instance state.
     */
    protected void on_save_state() {
    }

    /**
     * Hook run from every onResume, after super.onResume.
     */
    protected void on_restore_state() {
    }

    /**
     * 横屏进入控制，注意增加属性 android:configChanges="orientation|screenSize"
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_SQUARE:
                break;
        }
    }

    /**
     * The result is cast to ViewRenderFragment, so a fragment of another type throws
     * ClassCastException; no match returns null.
     */
    public ViewRenderFragment findFragmentById(int id) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(id);
        return fragment != null ? (ViewRenderFragment) fragment : null;
    }

    /**
     * Same as findFragmentById, but matches the tag given when the fragment was added or replaced.
     */
    public ViewRenderFragment findFragmentByTag(String tag) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null ? (ViewRenderFragment) fragment : null;
    }

    /**
     * Uses a plain commit, which throws IllegalStateException if called after the activity has
     * saved its state.
     */
    public void replaceFragment(int container, ViewRenderFragment fragment) {
        replaceFragment(container, fragment, false);
    }

    /**
     * allowLoss chooses commitAllowingStateLoss, which permits committing after state is saved but
     * can drop the change if the activity is later restored. Either commit is scheduled, not
     * applied at once.
     */
    public void replaceFragment(int container, ViewRenderFragment fragment, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(container, fragment);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }


    /**
     * enter and exit are animation resource ids applied to this replace only.
     */
    public void replaceFragment(int container, ViewRenderFragment fragment, int enter, int exit, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(enter, exit);
        trans.replace(container, fragment);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int container, ViewRenderFragment fragment, String tag) {
        replaceFragment(container, fragment, tag, false);
    }

    /**
     * The tag makes the fragment findable later through findFragmentByTag.
     */
    public void replaceFragment(int container, ViewRenderFragment fragment, String tag, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(container, fragment, tag);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    /**
     * Combines a tag, custom enter and exit animations, and the allowLoss choice in one replace.
     */
    public void replaceFragment(int container, ViewRenderFragment fragment, String tag, int enter, int exit, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(enter, exit);
        trans.replace(container, fragment, tag);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    /**
     * Attach and detach both use a plain commit, with no state-loss option.
     */
    public void attachFragment(ViewRenderFragment fragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().attach(fragment);
        trans.commit();
    }

    public void detachFragment(ViewRenderFragment fragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().detach(fragment);
        trans.commit();
    }

    public void addFragment(int container, ViewRenderFragment fragment, String tag) {
        addFragment(container, fragment, tag, false);
    }

    /**
     * Unlike replace, add keeps any fragments already in the container.
     */
    public void addFragment(int container, ViewRenderFragment fragment, String tag, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().add(container, fragment, tag);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void removeFragment(ViewRenderFragment fragment) {
        removeFragment(fragment, false);
    }

    /**
     * Removes the fragment; allowLoss works as in replaceFragment.
     */
    public void removeFragment(ViewRenderFragment fragment, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().remove(fragment);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void showFragment(ViewRenderFragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * Shows the fragment's view without recreating it.
     */
    public void showFragment(ViewRenderFragment fragment, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().show(fragment);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void hideFragment(ViewRenderFragment fragment) {
        hideFragment(fragment, false);
    }

    /**
     * Hides the fragment's view while the fragment stays added.
     */
    public void hideFragment(ViewRenderFragment fragment, boolean allowLoss) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().hide(fragment);
        if (allowLoss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Tags the intent with the runtime subclass name, which the started screen reads into
        // _referer_ in its onCreate.
        intent.putExtra(EXTRA_REFERER, this.getClass().getName());
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same referer tagging for launches that expect a result.
        intent.putExtra(EXTRA_REFERER, this.getClass().getName());
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 兼容查询
     *
     * @param resid
     * @return <T extends View>
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(int resid) {
        try {
            // T is inferred from the caller's target type, so no cast is needed at the call site.
            // findViewById returns null when no view has the id.
            return (T) findViewById(resid);
        } catch (ClassCastException ex) {
            logger.error("fail find view : {}", ex.getMessage());
            throw ex;
        }
    }


    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(View view, int resid) {
        try {
            // Searches only inside the given view's subtree. Any ClassCastException caught here is
            // logged and rethrown unchanged.
            return (T) view.findViewById(resid);
        } catch (ClassCastException ex) {
            logger.error("fail find view : {}", ex.getMessage());
            throw ex;
        }
    }

    @Override
    public void onLowMemory() {
        // Framework handling runs first, then the subclass hook.
        super.onLowMemory();
        on_low_memory();
    }

    protected void on_low_memory() {
    }

    /**
     * 选配信息
     */
    protected void toggleFullScreen(boolean open) {
        if (open) {
            // Window flags can be added or cleared at any time.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 选配信息
     */
    protected void toggleTitleVisible(boolean visiable) {
        if (!visiable) {
            // requestWindowFeature must run before setContentView. Passing true does nothing, so a
            // removed title is not restored.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * 选配信息
     */
    protected void setScreenPortait() {
        // Fixes the orientation; the system may recreate the activity to apply it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 选配信息
     */
    protected void setScreenLandscape() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected void toast(String msg) {
        // Every toast overload passes this activity as the context to UIToast.showToastShort.
        UIToast.showToastShort(this, msg);
    }

    protected void toast(int resid) {
        UIToast.showToastShort(this, resid);
    }

    protected void toast(String msg, int gravity) {
        UIToast.showToastShort(this, msg, gravity);
    }

    protected void toast(int resid, int gravity) {
        UIToast.showToastShort(this, resid, gravity);
    }

    /***************************************************节点事件***************************************************/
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
    public void on_sys_lowbat(int scale) {

    }

    @Override
    public void on_app_launch() {

    }

    @Override
    public void on_app_quit() {
        // The quit callback ends this activity, while the other listener callbacks are empty hooks
        // for subclasses.
        finish();
    }

    /**
     * 重新显示界面时，刷新数据
     */
    private boolean refreshUiOnResume = false;

    /**
     * Read by onResume, and false by default, so post runs only on the first resume.
     */
    public void setRefreshUiOnResume(boolean state) {
        refreshUiOnResume = state;
    }

    public boolean isRefreshUiOnResume() {
        return refreshUiOnResume;
    }

    /**
     * 暂停时，停止加载数据
     */
    private boolean stopLoadDataOnPause = false;

    /**
     * Read by onPause to decide whether to call cancel_loaddata.
     */
    public void setStopLoadDataOnPause(boolean state) {
        stopLoadDataOnPause = state;
    }

    public boolean isStopLoadDataOnPause() {
        return stopLoadDataOnPause;
    }

    /**
     * 仅在 Activity 仍存活时将消息转给监听器
     */
    public static class SafeHandler extends Handler {

        /**
         * A weak reference lets the activity be collected even while queued messages still hold
         * this handler.
         */
        private final WeakReference<Activity> _activity_;

        private final ViewRenderHandlerListener _listener_;

        public SafeHandler(Activity activity, ViewRenderHandlerListener listener) {
            this._activity_ = new WeakReference<Activity>(activity);
            this._listener_ = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity is collected are dropped. An activity that is
            // finished but not yet collected still passes the check.
            if (_activity_.get() == null) {
                return;
            }
            _listener_.handleMessage(msg);
        }

    }

}
