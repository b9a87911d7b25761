package cc.zuv.android.utility;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Writes the bitmap to path as a JPEG of the given quality (0-100); true when written. */
	public static boolean compressQuality(Bitmap bitmap, String path, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// A quality outside 0-100 throws rather than returning false. On false, the file may
			// still have been created.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to save
				}
			}
		}
	}
}
