package cc.zuv.android.remote.http.entityhandler;

/**
 * Receives transfer progress: current out of count, with done telling whether the transfer has
 * finished.
 */
public interface EntityCallBack {
	/**
	 * 更新传输进度
	 * 
	 * @param current
	 *            当前进度
	 * @param count
	 *            全部进度
	 * @param done
	 *            是否完成
	 */
	void callBack(long current, long count, boolean done);
}
