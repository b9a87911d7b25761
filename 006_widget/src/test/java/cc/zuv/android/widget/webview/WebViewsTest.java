/*
 * Checks the two web view wrappers through Robolectric's WebView shadow. The shadow records the
 * last loaded URL or data and the clients installed on the view, so the test can call those
 * clients directly and inspect what each wrapper loads or reports. Recorder logs each listener
 * callback as a short "verb argument" string. CWebViewer is checked for its load helpers, how it
 * routes links and which errors it reports. SmartWebView is checked for its JavaScript bridge, the
 * JavaScript calls it issues, external links and its package version lookup.
 */
package cc.zuv.android.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Callbacks carrying bitmaps, scroll offsets or file choosers are ignored, so calls holds only
	 * the order and arguments of the rest.
	 */
	static class Recorder implements CWebViewer.Listener {
		final List<String> calls = new ArrayList<String>();

		public void open_page(String link) { calls.add("page " + link); }
		public void make_call(String phone) { calls.add("call " + phone); }
		public void send_email(String to) { calls.add("email " + to); }
		public void open_taobao(String url) { calls.add("taobao " + url); }
		public void on_title(String title) { calls.add("title " + title); }
		public void on_icon(Bitmap icon) { }
		public void on_progress(int progress) { calls.add("progress " + progress); }
		public void on_start(String url, Bitmap favicon) { }
		public void on_finish(String url, String title) { }
		public void on_error() { calls.add("error"); }
		public void on_scroll(int l, int t, int oldl, int oldt) { }
		public void open_file_chooser(ValueCallback<Uri> uploadMsg) { }
	}

	@Test
	public void webViewerLoadsWhatItsCallsName() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CWebViewer viewer = new CWebViewer(activity);
		// a secure page loads no plain http content
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, viewer.getSettings().getMixedContentMode());
		viewer.LoadURL("https://example.org/");
		assertEquals("https://example.org/", shadowOf(viewer).getLastLoadedUrl());
		viewer.LoadAssert("help.html");
		assertEquals("file:///android_asset/help.html", shadowOf(viewer).getLastLoadedUrl());
		viewer.LoadSDCard("/docs/a.html");
		assertEquals("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/docs/a.html", shadowOf(viewer).getLastLoadedUrl());
		viewer.LoadJavaScript("go()");
		// LoadJavaScript loads its code as a javascript: URL.
		assertEquals("javascript:go()", shadowOf(viewer).getLastLoadedUrl());
		viewer.LoadBlank();
		assertEquals("about:blank", shadowOf(viewer).getLastLoadedUrl());
		viewer.LoadData("<p>hi</p>", "text/html", "UTF-8");
		// LoadData passes the markup through unchanged; the shadow keeps it as the last load data.
		assertEquals("<p>hi</p>", shadowOf(viewer).getLastLoadData().data);
	}

	@Test
	public void webViewerHandsAppLinksToItsListenerAndReportsErrors() {
		CWebViewer viewer = new CWebViewer(activity);
		Recorder recorder = new Recorder();
		viewer.setListener(recorder);
		// The client is taken from the shadow so link handling can be called with no real page.
		WebViewClient client = shadowOf(viewer).getWebViewClient();
		// Links the viewer handles itself return true and go to the listener, while http and https
		// return false so the WebView loads them as usual.
		assertTrue(client.shouldOverrideUrlLoading(viewer, "tel:10086"));
		// The scheme matches regardless of case, and only the address after the colon is passed
		// on.
		assertTrue(client.shouldOverrideUrlLoading(viewer, "MAILTO:a@b.c"));
		// The part after "view:" becomes the page link, and the whole URL of the last link is
		// passed on unchanged.
		assertTrue(client.shouldOverrideUrlLoading(viewer, "view:detail/7"));
		assertTrue(client.shouldOverrideUrlLoading(viewer, "taobao://item/1"));
		assertFalse(client.shouldOverrideUrlLoading(viewer, "http://example.org/a"));
		assertFalse(client.shouldOverrideUrlLoading(viewer, "https://example.org/b"));
		assertEquals(Arrays.asList("call 10086", "email a@b.c", "page detail/7", "taobao taobao://item/1"), recorder.calls);

		recorder.calls.clear();
		// An authentication error reaches no listener.
		client.onReceivedError(viewer, WebViewClient.ERROR_AUTHENTICATION, "auth", "https://example.org/");
		assertTrue(recorder.calls.isEmpty());
		// A host lookup error calls on_error and loads a built-in error page with a base URL; the
		// page's text is checked next.
		client.onReceivedError(viewer, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.org/");
		assertEquals(Arrays.asList("error"), recorder.calls);
		assertEquals("发生错误", shadowOf(viewer).getLastLoadDataWithBaseURL().data);

		recorder.calls.clear();
		// The chrome client forwards the title and progress to the listener, in that order.
		shadowOf(viewer).getWebChromeClient().onReceivedTitle(viewer, "Home");
		shadowOf(viewer).getWebChromeClient().onProgressChanged(viewer, 40);
		assertEquals(Arrays.asList("title Home", "progress 40"), recorder.calls);
	}

	@Test
	public void smartWebViewHoldsItsWebViewRunsJavaScriptAndAsksForFlash() throws Exception {
		SmartWebView smart = new SmartWebView(activity, 320, 240);
		// The wrapper's view is a LinearLayout whose first child is the WebView.
		WebView web = (WebView) ((LinearLayout) smart.getView()).getChildAt(0);
		// From API 17, a page can call only bridge methods annotated @JavascriptInterface, so
		// PlaySound on the object named "AndroidExtends" must carry the annotation.
		assertNotNull(shadowOf(web).getJavascriptInterface("AndroidExtends").getClass()
				.getMethod("PlaySound", String.class).getAnnotation(JavascriptInterface.class));
		final List<String> titles = new ArrayList<String>();
		smart.setListener(new SmartWebView.WebViewListener() {
			public void onTitle(String title) { titles.add(title); }
			public void onProgress(int progress) { }
			public void onStart(String url) { }
			public void onFinish(String url) { }
			public void onError(String failurl, int errcode, String errmsg) { }
		});
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Home");
		assertEquals(Arrays.asList("Home"), titles);
		smart.LoadURL("https://example.org/");
		assertEquals("https://example.org/", shadowOf(web).getLastLoadedUrl());
		smart.LoadSDCard("/docs/a.html");
		// Unlike the CWebViewer check, this path is built from getPath of the storage directory.
		assertEquals("file://" + Environment.getExternalStorageDirectory().getPath() + "/docs/a.html", shadowOf(web).getLastLoadedUrl());
		smart.JsTrace("it's");
		shadowOf(Looper.getMainLooper()).idle();
		// The calls are run through the main looper, hence the idle. The apostrophe is escaped
		// inside the quoted argument, so it's becomes 'it\'s'.
		assertEquals("javascript:JsTrace('it\\'s')", shadowOf(web).getLastLoadedUrl());
		smart.JsPageHome();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:JsPageHome()", shadowOf(web).getLastLoadedUrl());
		// a web page's link leaves the view that holds the bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/away"));
		// The link is not loaded in the view: the last URL is still the previous JavaScript call,
		// and an activity is started with the link as its data.
		assertEquals("javascript:JsPageHome()", shadowOf(web).getLastLoadedUrl());
		assertEquals("https://example.org/away", shadowOf(activity).getNextStartedActivity().getDataString());

		// The check is false until a package with the name in PKG_NAME_FLASH is installed; after
		// that its version name and code are read back.
		assertFalse(smart.isFlashSupport());
		PackageInfo flash = new PackageInfo();
		flash.packageName = SmartWebView.PKG_NAME_FLASH;
		flash.versionName = "11.1";
		flash.versionCode = 111;
		shadowOf(activity.getPackageManager()).installPackage(flash);
		assertTrue(smart.isFlashSupport());
		assertEquals("11.1", smart.getFlashVerName());
		assertEquals(111, smart.getFlashVerCode());
	}
}
