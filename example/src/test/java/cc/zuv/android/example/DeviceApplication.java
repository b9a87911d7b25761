package cc.zuv.android.example;

import android.os.Environment;

import cc.zuv.android.application.UDemonApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start's application (robolectric.properties): the manifest's UDemonApplication on a device
 * whose external storage is mounted, so that its folders go under Robolectric's temporary storage.
 */
public class DeviceApplication extends UDemonApplication {
	/**
	 * Must precede super.onCreate(), so the folders it sets up go under mounted external storage.
	 */
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
