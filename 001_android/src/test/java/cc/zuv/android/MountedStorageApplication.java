package cc.zuv.android;

import android.os.Environment;

import cc.zuv.android.application.UDemonApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application of these tests (robolectric.properties): UDemonApplication on a device whose
 * external storage is mounted, so that its folders go under Robolectric's temporary storage.
 */
public class MountedStorageApplication extends UDemonApplication {
	@Override
	public void onCreate() {
		// Must come before super.onCreate, which creates the app's folders while it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
