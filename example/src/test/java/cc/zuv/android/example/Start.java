package cc.zuv.android.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The example's start: runs StartRun, which starts the app under Robolectric as Android would.
 */
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		// Exits 0 only if StartRun's single test ran and passed; a run of zero tests also fails.
		System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
	}
}
