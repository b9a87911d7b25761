/*
 * Sends each message to both Android logcat and an SLF4J logger at the matching level: trace goes
 * to Log.v, and debug, info, warn and error go to Log.d, i, w and e. Every logcat line uses this
 * class's fully qualified name as its tag.
 */
package cc.zuv.android.trace;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

	private static final String TAG = LogUtil.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(LogUtil.class);

	public void trace(String msg) {
		Log.v(TAG, msg);
		logger.trace(msg);
	}

	public void debug(String msg) {
		Log.d(TAG, msg);
		logger.debug(msg);
	}

	public void info(String msg) {
		Log.i(TAG, msg);
		logger.info(msg);
	}

	public void warn(String msg) {
		Log.w(TAG, msg);
		logger.warn(msg);
	}

	public void error(String msg) {
		Log.e(TAG, msg);
		logger.error(msg);
	}
}
