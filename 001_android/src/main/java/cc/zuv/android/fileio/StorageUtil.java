package cc.zuv.android.fileio;

import android.os.Environment;

public class StorageUtil {

	public static boolean isExtExist() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExtRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The external storage root when it is mounted, else the data folder. */
	public static String getAvaRoot() {
		return isExtExist() ? getExtRoot() : Environment.getDataDirectory().getAbsolutePath();
	}
}
