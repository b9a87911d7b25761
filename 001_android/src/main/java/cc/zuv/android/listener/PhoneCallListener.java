/*
 * Forwards telephony call states to a PhoneListener.
 */
package cc.zuv.android.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Passes call state changes on to a PhoneListener.
 */
public class PhoneCallListener extends PhoneStateListener {
	private PhoneListener m_listener;

	public PhoneCallListener(PhoneListener listener) {
		m_listener = listener;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Ringing, off-hook and idle map to three callbacks. Any other state is ignored, and
		// incomingNumber is not passed on.
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			m_listener.on_phone_ringing();
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			m_listener.on_phone_offhook();
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			m_listener.on_phone_idle();
		}
	}
}
