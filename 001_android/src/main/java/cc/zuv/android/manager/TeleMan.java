/*
 * Thin wrapper on TelephonyManager for the device id and for state listeners.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话服务
 */
public class TeleMan {
	private TelephonyManager m_tm;

	public TeleMan(Context context) {
		m_tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Needs READ_PHONE_STATE. */
	public String getDeviceID() {
		return m_tm.getDeviceId();
	}

	/**
	 * events is a mask of PhoneStateListener LISTEN_ flags; LISTEN_NONE stops the listener.
	 */
	public void listen(PhoneStateListener listener, int events) {
		m_tm.listen(listener, events);
	}
}
