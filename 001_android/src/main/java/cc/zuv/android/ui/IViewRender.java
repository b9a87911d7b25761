/*
 * Lifecycle contract for a screen. _create and _destroy bracket its life, prev, find, bind and
 * rend build it, post loads its data, and cancel_loaddata stops loading. Two flags choose whether
 * data reloads on every resume and whether loading stops on pause. EXTRA_REFERER is the Intent
 * extra key that carries the launching class name.
 */
package cc.zuv.android.ui;

import android.os.Bundle;

public interface IViewRender {

    public static final String EXTRA_REFERER = "_EXTRA_REFERER_";

    public void _create(Bundle savedInstanceState);

    public void _destroy();

    public void prev(Bundle savedInstanceState);

    public void find();

    public void bind();

    public void rend();

    public void post();

    public void cancel_loaddata();

    /**
     * 重新显示界面时，刷新数据
     */
    public void setRefreshUiOnResume(boolean state);

    public boolean isRefreshUiOnResume();

    /**
     * 暂停时，停止加载数据
     */
    public void setStopLoadDataOnPause(boolean state);

    public boolean isStopLoadDataOnPause();
}
