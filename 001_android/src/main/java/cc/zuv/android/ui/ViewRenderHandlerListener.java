package cc.zuv.android.ui;

import android.os.Message;

/**
 * Receives the messages forwarded by SafeHandler while its activity is alive.
 */
public interface ViewRenderHandlerListener {
	/**
	 * Runs only while the activity is still alive.
	 */
	void handleMessage(Message msg);
}
