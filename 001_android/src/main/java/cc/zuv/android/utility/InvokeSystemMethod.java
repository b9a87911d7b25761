package cc.zuv.android.utility;

import android.content.Context;

/**
 * Reads values the system keeps in its internal classes, through reflection.
 */
public class InvokeSystemMethod {

	/** The status bar height in pixels from com.android.internal.R.dimen, or 0 when unknown. */
	public static int getStatusbarHeight(Context context) {
		try {
			Class<?> dimen = Class.forName("com.android.internal.R$dimen");
			int id = dimen.getField("status_bar_height").getInt(null);
			return context.getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			return 0;
		}
	}
}
