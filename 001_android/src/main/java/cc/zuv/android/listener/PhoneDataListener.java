/*
 * Forwards data connection states to a PhoneListener.
 */
package cc.zuv.android.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Passes data connection changes on to a PhoneListener.
 */
public class PhoneDataListener extends PhoneStateListener {
	private PhoneListener m_listener;

	public PhoneDataListener(PhoneListener listener) {
		m_listener = listener;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		// Only connected and disconnected are forwarded; connecting, suspended and any other state
		// produce no call.
		if (state == TelephonyManager.DATA_CONNECTED) {
			m_listener.on_data_connect();
		} else if (state == TelephonyManager.DATA_DISCONNECTED) {
			m_listener.on_data_disconn();
		}
	}
}
