package cc.zuv.android.crash;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a report of each uncaught exception into the crash folder, hands its path to the
 * listener, then passes the exception on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * One instance per process, so initial can be called again without making a second handler.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private String crashDir;
	private CrashCollectListener listener;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler instance() {
		return INSTANCE;
	}

	public void initial(Context context, String crashDir, CrashCollectListener listener) {
		this.context = context;
		this.crashDir = crashDir;
		this.listener = listener;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// If this handler is already the default, calling initial again must not make it its own
		// successor, or uncaughtException would call itself without end.
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written and announced before the previous handler runs, because on Android
		// that handler usually ends the process.
		String path = writeReport(thread, ex);
		if (listener != null) {
			listener.notifyLogger(path);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** The report's path, or null when it could not be written. */
	private String writeReport(Thread thread, Throwable ex) {
		// Stamped to the millisecond, so two reports share a file name only if they fall in the
		// same millisecond.
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		File file = new File(crashDir, "crash-" + time + ".log");
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(file));
			writer.println("time=" + time);
			writer.println("package=" + context.getPackageName());
			writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
			writer.println("thread=" + thread.getName());
			ex.printStackTrace(writer);
			// PrintWriter reports no write errors by throwing, so only a failure to open the file
			// gives null.
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
