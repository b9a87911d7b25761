package cc.zuv.android.fileio;

import java.io.File;

public class FileIoUtil {

	/** Creates the folder and its parents; true when it exists afterwards. */
	public static boolean makeFolder(String path) {
		File folder = new File(path);
		// isDirectory is checked first because mkdirs returns false for a folder that already
		// exists.
		return folder.isDirectory() || folder.mkdirs();
	}
}
