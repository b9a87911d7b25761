package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the newer support-v4 ContextCompat: the served 19.1.0 has no checkSelfPermission.
 * Modules list stubs before support-v4 so that this class is the one loaded.
 */
public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		// Unlike the support library, a null permission is not rejected here.
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
