package cc.zuv.android.listener;

/**
 * Told of data connection and call state changes by PhoneDataListener and PhoneCallListener.
 */
public interface PhoneListener {
	void on_data_connect();

	/**
	 * Sent only for DATA_DISCONNECTED, not when the connection is suspended.
	 */
	void on_data_disconn();

	void on_phone_ringing();

	void on_phone_offhook();

	void on_phone_idle();
}
