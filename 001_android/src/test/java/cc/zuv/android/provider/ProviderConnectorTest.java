/*
 * Checks the order in which ProviderConnector drives a ProviderListener: prepare, preload with the
 * execute arguments, loading, then render with the result. It also checks how a missing network or
 * a ZuvException from either step becomes an error call followed by render with null. Recorder
 * logs each callback as a string and can be told to throw. The DIRECT executor and an idle main
 * looper make each run finish before its log is read.
 */
package cc.zuv.android.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import cc.zuv.ZuvException;
import cc.zuv.ios.support.provider.ProviderResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderConnectorTest {

	static class Result extends ProviderResult {
		final String text;

		Result(String text) {
			this.text = text;
		}
	}

	static class Recorder implements ProviderListener<Result> {
		final List<String> calls = new ArrayList<String>();
		ZuvException preloadFailure;
		ZuvException loadingFailure;

		public void prepare() {
			calls.add("prepare");
		}

		public void preload(Object... params) throws ZuvException {
			calls.add("preload " + Arrays.toString(params));
			if (preloadFailure != null) {
				throw preloadFailure;
			}
		}

		public Result loading() throws ZuvException {
			calls.add("loading");
			if (loadingFailure != null) {
				throw loadingFailure;
			}
			return new Result("data");
		}

		public void render(Result result) {
			// A failed run renders null, which is logged as render null.
			calls.add("render " + (result == null ? null : result.text));
		}

		public void cancel(Result result) {
			calls.add("cancel");
		}

		public void error(int status, String message) {
			calls.add("error " + status + " " + message);
		}
	}

	/** Runs the background step on the calling thread, then delivers the main thread's messages. */
	private static final Executor DIRECT = new Executor() {
		public void execute(Runnable task) {
			task.run();
		}
	};

	private static List<String> run(Recorder recorder) {
		// The varargs "a", 1 reach preload as one array and are logged as [a, 1].
		new ProviderConnector<Result>(RuntimeEnvironment.getApplication(), recorder).executeOnExecutor(DIRECT, "a", 1);
		// Running the queued main-looper work delivers the callbacks still pending, so the log is
		// complete when it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return recorder.calls;
	}

	@Test
	public void loadsAndRenders() {
		assertEquals(Arrays.asList("prepare", "preload [a, 1]", "loading", "render data"), run(new Recorder()));
	}

	@Test
	public void noActiveNetworkReportsTheNetworkError() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, an error with status 20481 and the connector's no-network
		// message takes the place of loading, which never runs.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList("prepare", "preload [a, 1]", "error 20481 无可用网络,请检查网络设置后再试.", "render null"),
				run(new Recorder()));
	}

	@Test
	public void zuvExceptionsReachErrorWithTheirStatusAndMessage() {
		Recorder preload = new Recorder();
		preload.preloadFailure = new ZuvException(7, "bad args");
		assertEquals(Arrays.asList("prepare", "preload [a, 1]", "error 7 bad args", "render null"), run(preload));

		Recorder loading = new Recorder();
		loading.loadingFailure = new ZuvException(9, "server down");
		// A loading failure is reported after loading has been entered; in both cases render still
		// follows with null.
		assertEquals(Arrays.asList("prepare", "preload [a, 1]", "loading", "error 9 server down", "render null"), run(loading));
	}
}
