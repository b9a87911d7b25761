/*
 * Reads screen metrics from the default display through the WindowManager fetched in the
 * constructor, and returns them as single numbers or formatted strings. Each getter fills a new
 * DisplayMetrics or Point on every call, so results reflect the display at call time and nothing
 * is cached. The dp/px conversions read density from the context's resources rather than from the
 * display.
 */
package cc.zuv.android.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cc.zuv.android.utility.InvokeSystemMethod;

public class WinMan {
	private WindowManager m_wm;
	private Context m_context;

	public WinMan(Context context) {
		m_context = context;
		m_wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public String getScreenDebugInfo() {

		final int PORTRAIT = 0;
		final int LANDSCAPE = 1;
		// ORIENTATION is fixed to PORTRAIT, so below only the height branch can run and width is
		// never adjusted.
		final int ORIENTATION = PORTRAIT;

		DisplayMetrics dm = new DisplayMetrics();
		m_wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;

		int status_height = InvokeSystemMethod.getStatusbarHeight(m_context);
		// On API levels above HONEYCOMB the status bar height is added to the metrics height
		// before the size is computed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			if (ORIENTATION == PORTRAIT) {
				height += status_height;
			} else if (ORIENTATION == LANDSCAPE) {
				width += status_height;
			}
		}

		// Worked example: 1080x1920 px at 480 dpi gives sqrt(1166400 + 3686400) ≈ 2202.9 px, and
		// 2202.9 / 480 ≈ 4.59 inches.
		double diagonalPixels = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		// The division is done in double, so a densityDpi of 0 gives Infinity rather than an
		// exception.
		double screenSize = diagonalPixels / densityDpi;

		StringBuffer sb = new StringBuffer();

		// Each entry ends with a carriage return "\r", not a newline.
		sb.append("状态栏高度(像素):" + status_height + "\r");
		sb.append("宽度(像素):" + width + "\r");
		sb.append("高度(像素):" + height + "\r");
		sb.append("密度:" + density + "\r");
		sb.append("每英寸(像素):" + densityDpi + "\r");
		sb.append("大小(英寸):" + screenSize + "\r");

		return sb.toString();

	}

	/**
	 * Produces "width,height,density,densityDpi", for example "1080,1920,3.0,480", with no status
	 * bar adjustment.
	 */
	public String getScreenInfo() {

		DisplayMetrics dm = new DisplayMetrics();
		m_wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		StringBuffer sb = new StringBuffer();
		sb.append(width + ",");
		sb.append(height + ",");
		sb.append(density + ",");
		sb.append(densityDpi);
		return sb.toString();
	}

	public int getMetricsWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		m_wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getMetricsHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		m_wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	@SuppressWarnings("deprecation")
	public int getWidth() {
		return m_wm.getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	public int getHeight() {
		return m_wm.getDefaultDisplay().getHeight();
	}

	public int getRotation() {
		return m_wm.getDefaultDisplay().getRotation();
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public int getDefaultWidth() {
		Point point = new Point();
		m_wm.getDefaultDisplay().getSize(point);
		return point.x;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public int getDefaultHeight() {
		Point point = new Point();
		m_wm.getDefaultDisplay().getSize(point);
		return point.y;
	}

	public int getStatusHeight() {
		return InvokeSystemMethod.getStatusbarHeight(m_context);
	}

	/**
	 * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 11dp at
	 * density 1.5 gives 16.5 + 0.5 = 17.
	 */
	public int dip2px(float dpValue) {
		final float scale = m_context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px: 17px at density 1.5 gives 11.33 + 0.5 = 11.83, cast to 11.
	 */
	public int px2dip(float pxValue) {
		final float scale = m_context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public float getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		m_wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

}
