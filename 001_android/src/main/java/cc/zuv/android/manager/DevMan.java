/*
 * Reads the device's ANDROID_ID from Settings.Secure through the context's content resolver.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DevMan {
	private Context m_context;

	public DevMan(Context context) {
		m_context = context;
	}

	public String getAndroidID() {
		return Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
