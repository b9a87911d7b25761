package cc.zuv.android.crash;

/**
 * Told the path of each crash report CrashHandler writes.
 */
public interface CrashCollectListener {
	/**
	 * filePath is null when the report could not be written.
	 */
	void notifyLogger(String filePath);
}
