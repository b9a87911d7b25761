package cc.zuv.android.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 无线网络
 */
public class WifiMan {
	private WifiManager m_wm;

	public WifiMan(Context context) {
		// The application context is used because a WifiManager taken from an activity context can
		// keep that activity alive.
		m_wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The MAC address of the wifi connection, or null without one. */
	public String getMacAddress() {
		WifiInfo info = m_wm.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
