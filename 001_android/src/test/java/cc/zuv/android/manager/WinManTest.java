/*
 * Checks that WinMan, built on the test application, reports the screen and converts between dip
 * and pixels on the 320 by 480 dp hdpi screen set by the Config qualifiers.
 */
package cc.zuv.android.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-hdpi")
public class WinManTest {

	@Test
	public void screenInfoAndDipPixelConversions() {
		Application app = RuntimeEnvironment.getApplication();
		WinMan winman = new WinMan(app);
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// hdpi gives density 1.5 and 240 dpi; the pixel sizes are read from the same metrics the
		// runner sets up.
		assertEquals(dm.widthPixels + "," + dm.heightPixels + ",1.5,240", winman.getScreenInfo());
		// 320 dp × 1.5 gives 480 px; likewise 10 dip becomes 15 px, and 15 px goes back to 10 dip.
		assertEquals(480, winman.getMetricsWidth());
		assertEquals(15, winman.dip2px(10));
		assertEquals(10, winman.px2dip(15));
		assertEquals(app.getResources().getDimensionPixelSize(
				app.getResources().getIdentifier("status_bar_height", "dimen", "android")), winman.getStatusHeight());
	}
}
