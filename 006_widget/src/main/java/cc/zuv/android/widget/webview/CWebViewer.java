/*
 * Subclass of WebView that applies a fixed set of settings when it is built, installs its own
 * WebViewClient and WebChromeClient, and passes page events (progress, title, icon, start, finish,
 * scroll, file chooser) to one optional Listener. All three constructors go through initialView,
 * so settings and clients are in place before any load call. Link navigation is filtered: tel:,
 * mailto: and view: links go to the listener, http, https and fragment links load in place, and
 * every other scheme is blocked. Connection and file errors replace the page with an inline
 * message, and history is cleared a second later.
 */
package cc.zuv.android.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CWebViewer extends WebView {

	private static final Logger log = LoggerFactory.getLogger(CWebViewer.class);

	private Context _context;
	/**
	 * Single listener, null until setListener is called; every callback checks it, so events that
	 * arrive before registration are dropped.
	 */
	private Listener _listener;

	public CWebViewer(Context context) {
		super(context);
		initialView(context);
	}

	public CWebViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public CWebViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialView(context);
	}

	/**
	 * m_webviewClient and m_chromeClient are instance field initializers, which Java runs after
	 * super(...) returns and before this call, so both are non-null here; settings are applied
	 * before the clients are attached.
	 */
	private void initialView(Context context) {
		_context = context;

		inititalSetting();

		setWebViewClient(m_webviewClient);
		setWebChromeClient(m_chromeClient);
	}

	/**
	 * JavaScript and file access are on. LOAD_NO_CACHE makes loads skip the cache even though app
	 * cache is enabled. On Lollipop and later, insecure subresources are refused on secure pages.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void inititalSetting() {
		setKeepScreenOn(true);
		setLongClickable(true);
		getSettings().setSavePassword(false);
		getSettings().setSaveFormData(false);
		getSettings().setSupportZoom(true);
		getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadsImagesAutomatically(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		getSettings().setAppCacheEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}

	/**
	 * Appends extra directly with no separator, so the caller supplies any leading space: extra "
	 * App/2" gives "<current ua> App/2".
	 */
	public void appendUserAgent(String extra) {
		String ua = getSettings().getUserAgentString();
		getSettings().setUserAgentString(ua + extra);
	}

	/**
	 * The last two arguments passed on are the change since the previous offset, not the old
	 * offset: scrolling from t=100 to t=140 reports t=140 and 40.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (_listener != null) {
			_listener.on_scroll(l, t, l - oldl, t - oldt);
		}
	}

	/**
	 * LoadData and LoadURL request focus after starting the load; the path-based loaders below do
	 * not.
	 */
	public void LoadData(String html, String mimetype, String encoding) {
		this.loadData(html, mimetype, encoding);
		this.requestFocus();
	}

	public void LoadData(String baseurl, String html, String mimetype, String encoding, String failurl) {
		this.loadDataWithBaseURL(baseurl, html, mimetype, encoding, failurl);
		this.requestFocus();
	}

	public void LoadURL(String url) {
		this.loadUrl(url);
		this.requestFocus();
	}

	public void LoadAssert(String path) {
		this.loadUrl("file:///android_asset/" + path);
	}

	/**
	 * path is concatenated directly after the root returned by StorageUtil.getExtRoot, with no
	 * separator added.
	 */
	public void LoadSDCard(String path) {
		this.loadUrl("file://" + StorageUtil.getExtRoot() + path);
	}

	/**
	 * method is any JavaScript expression run in the current page through a javascript: URL, e.g.
	 * "init(1)".
	 */
	public void LoadJavaScript(String method) {
		this.loadUrl("javascript:" + method);
	}

	public void LoadBlank() {
		this.loadUrl("about:blank");
	}

	/**
	 * Returns without loading when StringUtils.IsEmpty reports the message empty. Otherwise the
	 * HTML is loaded under base about:blank, and 1000 ms later history is cleared so Back cannot
	 * step to earlier pages.
	 */
	public void ShowErrorMessage(String message) {
		if (StringUtils.IsEmpty(message)) {
			return;
		}

		this.loadDataWithBaseURL("about:blank", message, "text/html", "UTF-8", null);

		postDelayed(new Runnable() {
			@Override
			public void run() {
				CWebViewer.this.clearHistory();
			}
		}, 1000);
	}

	/**
	 * Same delayed history clear as ShowErrorMessage, but the content is an asset page loaded
	 * through LoadAssert.
	 */
	public void ShowErrorPage(String page) {
		this.LoadAssert(page);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				CWebViewer.this.clearHistory();
			}
		}, 1000);
	}

	public boolean canBack() {
		return this.canGoBack();
	}

	public boolean canForward() {
		return this.canGoForward();
	}

	/**
	 * Does nothing when there is no back entry; Forward behaves the same way.
	 */
	public void Back() {
		if (this.canGoBack()) {
			this.goBack();
		}
	}

	public void Forward() {
		if (this.canGoForward()) {
			this.goForward();
		}
	}

	/**
	 * pauseTimers and resumeTimers act on every WebView in the process, not only this one.
	 */
	public void Pause() {
		this.pauseTimers();
	}

	public void Resume() {
		this.resumeTimers();
	}

	public void Destory() {
		this.destroy();
	}

	/**
	 * Implemented by the host. open_page, make_call and send_email receive the link with its
	 * scheme prefix removed, while open_taobao receives the full URL.
	 */
	public interface Listener {

		public void open_page(String link);

		public void make_call(String phone);

		public void send_email(String to);

		public void open_taobao(String url);

		public void on_title(String title);

		public void on_icon(Bitmap icon);

		public void on_progress(int progress);

		public void on_start(String url, Bitmap favicon);

		public void on_finish(String url, String title);

		public void on_error();

		public void on_scroll(int l, int t, int oldl, int oldt);

		public void open_file_chooser(ValueCallback<Uri> uploadMsg);
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	/**
	 * Progress, title and icon reach the listener after the default handling; JS dialogs and
	 * custom views keep WebChromeClient's default behaviour.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);

			if (_listener != null) {
				_listener.on_progress(progress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (_listener != null) {
				_listener.on_title(title);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			if (_listener != null) {
				_listener.on_icon(icon);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// Hidden file chooser callbacks, not part of the public WebChromeClient API
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// acceptType is dropped and the listener gets only uploadMsg; with no listener set,
			// the callback is never invoked.
			if (_listener != null) {
				_listener.open_file_chooser(uploadMsg);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (_listener != null) {
				_listener.open_file_chooser(uploadMsg);
			}
		}

		// acceptType and capture are both dropped.
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (_listener != null) {
				_listener.open_file_chooser(uploadMsg);
			}
		}
	};

	private WebViewClient m_webviewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			log.info("shouldOverrideUrlLoading : " + url);

			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("tel:")) {
				String phone = url.substring("tel:".length());
				_listener.make_call(phone);
				return true;
			}

			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("mailto:")) {
				String to = url.substring("mailto:".length());
				_listener.send_email(to);
				return true;
			}

			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("view:")) {
				String link = url.substring("view:".length());
				_listener.open_page(link);
				return true;
			}

			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("taobao:")) {
				_listener.open_taobao(url);
				return true;
			}

			// http, https and "#..." return false, so the WebView loads them itself; null and
			// every other scheme reach return true and are not loaded.
			if (url != null && (url.toLowerCase(Locale.getDefault()).startsWith("http://") || url.toLowerCase(Locale.getDefault()).startsWith("https://")
					|| url.toLowerCase(Locale.getDefault()).startsWith("#"))) {
				return false;
			}

			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			log.info("onPageStarted : " + url);

			if (_listener != null) {
				_listener.on_start(url, favicon);
			}
		}

		public void onPageFinished(WebView view, String url) {
			// The title is read from the view when the page finishes, not taken from
			// onReceivedTitle.
			String title = view.getTitle();
			log.info("onPageFinished : " + url + ", " + title);

			if (_listener != null) {
				_listener.on_finish(url, title);
			}
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			log.info("onReceivedError : " + errorCode + "," + description);

			// Only these eight codes swap in the inline error page and notify the listener; any
			// other code is only logged.
			if (errorCode == ERROR_CONNECT || // -6 = CONNECT
					errorCode == ERROR_HOST_LOOKUP || // -2 = HOST_LOOKUP
					errorCode == ERROR_IO || // -7 = IO
					errorCode == ERROR_TIMEOUT || // -8 = TIMEOUT
					errorCode == ERROR_BAD_URL || // -12 = BAD_URL
					errorCode == ERROR_FILE_NOT_FOUND || // -14 = FILE_NOT_FOUND
					errorCode == ERROR_UNSUPPORTED_SCHEME || // -10 = UNSUPPORTED_SCHEME
					errorCode == ERROR_FILE) { // -13 = FILE
				ShowErrorMessage("发生错误");

				if (_listener != null) {
					_listener.on_error();
				}
			}
		}
	};

}
