/*
 * Checks SmartWebView, which holds a WebView inside a LinearLayout. The test covers its JavaScript
 * bridge, the URLs its load helpers build, how its WebViewClient routes links, and its Flash
 * checks through the package manager. Each step reads either the shadowed WebView's last loaded
 * URL or the activity's next started intent, so every assert has to come straight after the call
 * it checks.
 */
package cc.zuv.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartWebViewTest {

	@Test
	public void holdsItsWebViewRunsJavaScriptAndAsksForFlash() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmartWebView smart = new SmartWebView(activity, 320, 240);
		// The WebView is taken as child 0 of the LinearLayout the wrapper returns; if that layout
		// changes, this cast and index must change with it.
		WebView web = (WebView) ((LinearLayout) smart.getView()).getChildAt(0);
		// The bridge must be registered as AndroidExtends, and its PlaySound(String) must carry
		// @JavascriptInterface; without the annotation, pages on Android 4.2 and later cannot call
		// the method.
		assertNotNull(shadowOf(web).getJavascriptInterface("AndroidExtends").getClass()
				.getMethod("PlaySound", String.class).getAnnotation(JavascriptInterface.class));
		smart.LoadURL("https://example.org/");
		assertEquals("https://example.org/", shadowOf(web).getLastLoadedUrl());
		// LoadAssert puts the asset root under the file scheme in front of the name it is given.
		smart.LoadAssert("index.html");
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		// The path is appended to the external storage directory with no separator added, so the
		// argument has to begin with a slash.
		smart.LoadSDCard("/docs/a.html");
		assertEquals("file://" + Environment.getExternalStorageDirectory().getPath() + "/docs/a.html", shadowOf(web).getLastLoadedUrl());
		smart.JsPageHome();
		// The javascript: load shows up only after the main looper runs its pending work, so
		// JsPageHome's call is queued there rather than made at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:JsPageHome()", shadowOf(web).getLastLoadedUrl());

		// a page's links: the app's own pages open here, by the bridge; others, and phone numbers, go out
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each link returns true, so the WebView never loads any of them itself: asset pages are
		// loaded again by the wrapper, and the rest leave as ACTION_VIEW intents.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/next.html"));
		assertEquals("file:///android_asset/next.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/away"));
		Intent away = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, away.getAction());
		assertEquals("https://example.org/away", away.getDataString());
		// A tel link also leaves through an intent; afterwards the last loaded URL is still the
		// asset page, showing that outside links never reach the WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("file:///android_asset/next.html", shadowOf(web).getLastLoadedUrl());

		// Before the Flash package is present, the check says it is unsupported and the version
		// code is -1, the value PkgMan returns for a missing package.
		assertFalse(smart.isFlashSupport());
		assertEquals(-1, smart.getFlashVerCode());
		PackageInfo flash = new PackageInfo();
		flash.packageName = SmartWebView.PKG_NAME_FLASH;
		flash.versionName = "11.1";
		flash.versionCode = 111;
		// Installing a PackageInfo under PKG_NAME_FLASH is enough for the same wrapper object to
		// see it, so each call looks the package up again.
		shadowOf(activity.getPackageManager()).installPackage(flash);
		assertTrue(smart.isFlashSupport());
		assertEquals("11.1", smart.getFlashVerName());
		assertEquals(111, smart.getFlashVerCode());
	}
}
