/*
 * Static helpers that show a short or long toast from any thread by handing the work to the
 * activity's UI thread. Each public method picks the duration and, optionally, a gravity with zero
 * offsets. It then passes the call to one of four private overloads, split by resource id versus
 * string and by whether gravity is set. A null activity makes every call do nothing, and so does a
 * null or empty message for the string forms.
 */
package cc.zuv.android.ui.compent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class UIToast {

	private static void showToast(final Activity activity, final int resId,
			final int duration) {
		if (activity == null) {
			return;
		}
		// The toast gets the application context, and the runnable captures only this context and
		// the arguments, not the activity.
		final Context context = activity.getApplication();
		// runOnUiThread runs the runnable at once when called on the UI thread and posts it
		// otherwise, so worker threads can call these helpers.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, duration).show();
			}
		});
	}

	private static void showToast(final Activity activity, final String message,
			final int duration) {
		if (activity == null) {
			return;
		}
		// TextUtils.isEmpty is true for both null and "", so neither produces a blank toast.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		final Context context = activity.getApplication();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}

	private static void showToast(final Activity activity, final int resId,
			final int duration, final int gravity, final int xOffset,
			final int yOffset) {
		if (activity == null) {
			return;
		}
		final Context context = activity.getApplication();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Toast toast = Toast.makeText(context, resId, duration);
				// Gravity must be applied before show, since show displays the toast with its
				// settings at that moment.
				toast.setGravity(gravity, xOffset, yOffset);
				toast.show();
			}
		});
	}

	private static void showToast(final Activity activity, final String message,
			final int duration, final int gravity, final int xOffset,
			final int yOffset) {
		if (activity == null) {
			return;
		}
		if (TextUtils.isEmpty(message)) {
			return;
		}
		final Context context = activity.getApplication();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Toast toast = Toast.makeText(context, message, duration);
				toast.setGravity(gravity, xOffset, yOffset);
				toast.show();
			}
		});
	}

	public static void showToastLong(final Activity activity, final int resId) {
		showToast(activity, resId, Toast.LENGTH_LONG);
	}

	public static void showToastLong(final Activity activity, final String message) {
		showToast(activity, message, Toast.LENGTH_LONG);
	}

	/**
	 * Every gravity variant passes 0 for both offsets, so the toast sits exactly at the gravity
	 * position.
	 */
	public static void showToastLong(final Activity activity, final int resId,
			final int gravity) {
		showToast(activity, resId, Toast.LENGTH_LONG, gravity, 0, 0);
	}

	public static void showToastLong(final Activity activity,
			final String message, final int gravity) {
		showToast(activity, message, Toast.LENGTH_LONG, gravity, 0, 0);
	}

	public static void showToastShort(final Activity activity, final int resId) {
		showToast(activity, resId, Toast.LENGTH_SHORT);
	}

	public static void showToastShort(final Activity activity, final String message) {
		showToast(activity, message, Toast.LENGTH_SHORT);
	}

	public static void showToastShort(final Activity activity, final int resId,
			final int gravity) {
		showToast(activity, resId, Toast.LENGTH_SHORT, gravity, 0, 0);
	}

	public static void showToastShort(final Activity activity,
			final String message, final int gravity) {
		showToast(activity, message, Toast.LENGTH_SHORT, gravity, 0, 0);
	}
}
