/*
 * Posts a Runnable to the given activity's UI thread through runOnUiThread.
 */
package cc.zuv.android.thread;

import android.app.Activity;

public class UIThread implements IThreadRender {
	
	public void uiThread(Activity activity,Runnable run) {
		activity.runOnUiThread(run);
	}
}
