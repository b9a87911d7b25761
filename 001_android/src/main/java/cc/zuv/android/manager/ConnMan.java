/*
 * Reads network state from ConnectivityManager: boolean checks for the active, wifi and mobile
 * networks, and text descriptions of each.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class ConnMan {
	private ConnectivityManager m_cm;

	public ConnMan(Context context) {
		m_cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static boolean isConnected(NetworkInfo info) {
		// A missing network, returned as null by the manager, counts as not connected.
		return info != null && info.isConnected();
	}

	public boolean isActiveConnected() {
		return isConnected(m_cm.getActiveNetworkInfo());
	}

	/** An active network that is available, connected or connecting. */
	public boolean isActiveAvailable() {
		NetworkInfo info = m_cm.getActiveNetworkInfo();
		// isAvailable can be true while the network is still connecting, so this may hold when
		// isActiveConnected does not.
		return info != null && info.isAvailable();
	}

	public boolean isWifiConnected() {
		return isConnected(m_cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	public boolean isMobileConnected() {
		return isConnected(m_cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
	}

	public String getActiveInfo() {
		// String concatenation prints "null" when there is no such network.
		return "active : " + m_cm.getActiveNetworkInfo();
	}

	public String getWifiInfo() {
		return "wifi : " + m_cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}

	public String getMobileInfo() {
		return "mobile : " + m_cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}
}
