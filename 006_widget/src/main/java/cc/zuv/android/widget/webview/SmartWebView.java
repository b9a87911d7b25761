/*
 * Wraps a plain WebView in a LinearLayout, configures it, and offers load, navigation, lifecycle
 * and page-script helpers; callers embed the result through getView. Construction has a fixed
 * order: InititalLayout creates the container, the WebView and the JSInner bridge, then
 * InititalWebView applies settings, installs m_wvClient, registers JSInner as AndroidExtends
 * (which turns JavaScript on) and installs m_chromeClient. Page script calls back into Java
 * through JSInner to log, open asset pages, play pooled sounds or asset music, and show a choice
 * dialog. Java calls into the page through the Js* methods, which post javascript: loads to
 * webHandler. Page events feed an optional WebViewListener and the iserror flag.
 */
package cc.zuv.android.widget.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cc.zuv.android.manager.PkgMan;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartWebView {

	private static final Logger log = LoggerFactory.getLogger(SmartWebView.class);

	private LinearLayout llContainer;
	private LinearLayout.LayoutParams lllpContainer;

	private WebView wvWebView;
	private JSInner jsInner;

	private Context m_context;

	/**
	 * m_chromeClient, m_wvClient and webHandler are field initializers that run before this body,
	 * so they exist when InititalWebView installs them. new Handler() binds to the constructing
	 * thread's Looper and throws without one, so construction must happen on a Looper thread.
	 */
	public SmartWebView(Context context, int width, int height) {
		m_context = context;

		InititalLayout(0, width, height);

		InititalWebView();
	}

	public SmartWebView(Context context, int topm, int width, int height) {
		m_context = context;

		InititalLayout(topm, width, height);

		InititalWebView();
	}

	/**
	 * The params start as MATCH_PARENT and are then overwritten with width and height, so the
	 * passed values decide the size: pixels or the MATCH_PARENT/WRAP_CONTENT constants. This must
	 * run before InititalWebView, which uses wvWebView and jsInner, and after m_context is set,
	 * because JSInner reads its assets.
	 */
	public void InititalLayout(int topm, int width, int height) {
		llContainer = new LinearLayout(m_context);
		wvWebView = new WebView(m_context);
		jsInner = new JSInner();

		lllpContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lllpContainer.gravity = Gravity.CENTER;
		lllpContainer.topMargin = topm;
		lllpContainer.width = width;
		lllpContainer.height = height;
		llContainer.addView(wvWebView, lllpContainer);
	}

	/**
	 * Plugins are ON rather than ON_DEMAND. JavaScript is not set here; addJSInterface switches it
	 * on through enableJavaScript.
	 */
	public void InititalWebView() {
		wvWebView.setKeepScreenOn(true);
		wvWebView.setLongClickable(true);
		wvWebView.getSettings().setSavePassword(false);
		wvWebView.getSettings().setSaveFormData(false);
		wvWebView.getSettings().setSupportZoom(true);
		wvWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wvWebView.getSettings().setAllowFileAccess(true);
		wvWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvWebView.getSettings().setAppCacheEnabled(true);
		wvWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		setWebViewClient(m_wvClient);

		addJSInterface(jsInner, jsExtendsInterfaceName);

		wvWebView.setWebChromeClient(m_chromeClient);
	}

	/**
	 * Callers add this container, not the WebView, to their view hierarchy.
	 */
	public View getView() {
		return llContainer;
	}

	/**
	 * Unlike LoadURL and the loaders built on it, both LoadData overloads leave focus unchanged.
	 */
	public void LoadData(String html, String mimetype, String encoding) {
		wvWebView.loadData(html, mimetype, encoding);
	}

	public void LoadData(String baseurl, String html, String mimetype, String encoding, String failurl) {
		wvWebView.loadDataWithBaseURL(baseurl, html, mimetype, encoding, failurl);
	}

	public void LoadURL(String url) {
		wvWebView.loadUrl(url);
		wvWebView.requestFocus();
	}

	/**
	 * Goes through LoadURL, so focus is also requested. JSInner.LinkAssert reaches here from page
	 * script.
	 */
	public void LoadAssert(String url) {
		LoadURL("file:///android_asset/" + url);
	}

	public void LoadSDCard(String url) {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		LoadURL("file://" + sdcard + url);
	}

	public void LoadJavascript(String meth) {
		LoadURL("javascript:" + meth);
	}

	public void LoadBlank() {
		LoadURL("about:blank");
	}

	/**
	 * Logs on the Java side only and never calls into the page; JsTrace is the call that reaches
	 * page script.
	 */
	public void LoadTrace(String msg) {
		jsInner.Trace(msg);
	}

	public boolean canGoBack() {
		return wvWebView.canGoBack();
	}

	public boolean canGoForward() {
		return wvWebView.canGoForward();
	}

	public void goBack() {
		if (wvWebView.canGoBack()) {
			wvWebView.goBack();
		}
	}

	public void goForward() {
		if (wvWebView.canGoForward()) {
			wvWebView.goForward();
		}
	}

	/**
	 * pauseTimers and resumeTimers apply to every WebView in the process.
	 */
	public void Pause() {
		wvWebView.pauseTimers();
	}

	public void Resume() {
		wvWebView.resumeTimers();
	}

	/**
	 * Releases the WebView and both audio objects owned by jsInner. Reading JSInner's private
	 * fields works because it is an inner class of this one.
	 */
	public void Destory() {
		wvWebView.destroy();
		jsInner.mediaPlayer.release();
		jsInner.soundPool.release();
	}

	public void setBackgroundColor(int color) {
		wvWebView.setBackgroundColor(color);
	}

	/**
	 * Only writes the setting when it is currently off.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void enableJavaScript() {
		if (!wvWebView.getSettings().getJavaScriptEnabled()) {
			wvWebView.getSettings().setJavaScriptEnabled(true);
		}
	}

	@SuppressLint("JavascriptInterface")
	public void addJSInterface(Object js, String jsname) {
		this.enableJavaScript();
		wvWebView.addJavascriptInterface(js, jsname);
	}

	public void setWebViewClient(WebViewClient wvClient) {
		wvWebView.setWebViewClient(wvClient);
	}

	/**
	 * 包名：com.adobe.flashplayer
	 */
	public static final String PKG_NAME_FLASH = "com.adobe.flashplayer";

	/**
	 * Each query builds a fresh PkgMan over m_context.
	 */
	public boolean isFlashSupport() {
		PkgMan pm = new PkgMan(m_context);
		return pm.isInstalled(PKG_NAME_FLASH);
	}

	public String getFlashVerName() {
		PkgMan pm = new PkgMan(m_context);
		return pm.getVerName(PKG_NAME_FLASH);
	}

	public int getFlashVerCode() {
		PkgMan pm = new PkgMan(m_context);
		return pm.getVerCode(PKG_NAME_FLASH);
	}

	/**
	 * Branches on API level. KITKAT and up, ICE_CREAM_SANDWICH to below KITKAT, and FROYO to below
	 * ICE_CREAM_SANDWICH only log a package file name. Below FROYO, an ACTION_VIEW intent for the
	 * store page of PKG_NAME_FLASH is posted to a new Handler on the calling thread.
	 */
	public void installFlash() {
		int sysver = Build.VERSION.SDK_INT;
		if (sysver >= Build.VERSION_CODES.KITKAT) {
			log.info("Install Flash_Player_11.1.115.81_for_4.4.apk");
		}
		else if (sysver >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			log.info("Install Flash_Player_11.1.115.81_ics.apk");
		}
		else if (sysver >= Build.VERSION_CODES.FROYO) {
			log.info("Flash_Player_11.1.111.73_pre_ics.apk");
		}
		else {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setData(Uri.parse("market://details?id=" + PKG_NAME_FLASH));
					m_context.startActivity(installIntent);
				}
			});
		}
	}

	/**
	 * Implemented by the host; each callback runs only once a listener is set. onError receives
	 * the failing URL first, then the code and the description.
	 */
	public interface WebViewListener {

		void onTitle(String title);

		void onProgress(int progress);

		void onStart(String url);

		void onFinish(String url);

		void onError(String failurl, int errcode, String errmsg);
	}

	private WebViewListener m_listener;

	public void setListener(WebViewListener listener) {
		m_listener = listener;
	}

	/**
	 * Only progress and title are forwarded; icon, JS dialog and custom view callbacks keep the
	 * default behaviour.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (m_listener != null) {
				m_listener.onProgress(newProgress);
			}
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (m_listener != null) {
				m_listener.onTitle(title);
			}
		}

		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	};

	/**
	 * Reset on every onPageStarted and set on any onReceivedError, including codes the listener
	 * never hears about, so it reflects the latest load.
	 */
	private boolean iserror;

	public boolean isPageError() {
		return iserror;
	}

	private WebViewClient m_wvClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the app's own pages (file:) load inside this WebView, where the JS bridge is;
			// other links (web pages, tel:) go to the app that handles them
			if (url.startsWith("file:")) {
				view.loadUrl(url);
				return true;
			}
			try {
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Every HTTP auth challenge is cancelled, so pages that need credentials do not load.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			iserror = false;
			if (m_listener != null) {
				m_listener.onStart(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The title is only logged; the listener receives just the URL.
			String title = view.getTitle();
			log.info("title : {}", title);
			if (m_listener != null) {
				m_listener.onFinish(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Set before the code filter, so codes outside the list still mark the page as failed.
			iserror = true;
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || // -2 = HOST_LOOKUP,
					errorCode == WebViewClient.ERROR_CONNECT || // -6 = CONNECT,
					errorCode == WebViewClient.ERROR_IO || // -7 = IO,
					errorCode == WebViewClient.ERROR_TIMEOUT || // -8 = TIMEOUT,
					errorCode == WebViewClient.ERROR_BAD_URL || // -12 = BAD_URL,
					errorCode == WebViewClient.ERROR_FILE_NOT_FOUND || // -14 = FILE_NOT_FOUND,
					errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || // -10 = UNSUPPORTED_SCHEME,
					errorCode == WebViewClient.ERROR_FILE) { // -13 = FILE,
				log.error("Error (" + errorCode + ") : " + description + "," + failingUrl);
				if (m_listener != null) {
					m_listener.onError(failingUrl, errorCode, description);
				}
			}
		}
	};

	/**
	 * Name under which JSInner appears to page script, e.g. AndroidExtends.Trace('x').
	 */
	private static final String jsExtendsInterfaceName = "AndroidExtends";

	/**
	 * Bridge methods are called on a background thread, so Js* methods and ShowSelectDialog post
	 * here to run WebView and dialog work on the thread that built this object.
	 */
	private Handler webHandler = new Handler();

	public void JsTrace(final String msg) {
		// Example: msg "it's" becomes it\'s, giving JsTrace('it\'s'). A null msg becomes
		// JsTrace('null'). The page must define JsTrace.
		if (wvWebView != null) {
			// Escape the message so it stays inside the JavaScript string literal
			final String escaped = msg == null ? null
					: msg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript("JsTrace('" + escaped + "')");
				}
			});
		}
	}

	public void JsPageHome() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript("JsPageHome()");
				}
			});
		}
	}

	public void JsPageNext() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript("JsPageNext()");
				}
			});
		}
	}

	public void JsPagePrev() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript("JsPagePrev()");
				}
			});
		}
	}

	/**
	 * width and height are formatted through %s, e.g. 320 and 480 give JsScreenInit(320,480).
	 */
	public void JsScreenInit(final int width, final int height) {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript(String.format("JsScreenInit(%s,%s)", width, height));
				}
			});
		}
	}

	/**
	 * H5音视频
	 */
	public class JSInner {

		private AssetManager assetMgr = null;
		private MediaPlayer mediaPlayer = null;
		private SoundPool soundPool;
		/**
		 * Maps an asset path to the SoundPool sample id stored by PoolSound; PlaySound ignores
		 * paths that were never pooled.
		 */
		private Map<String, Integer> poolmap;

		/**
		 * Built inside InititalLayout, so m_context is already set. The MediaPlayer and SoundPool
		 * live as long as this bridge and are released by Destory.
		 */
		public JSInner() {
			assetMgr = m_context.getAssets();
			mediaPlayer = new MediaPlayer();

			// up to 10 simultaneous streams on the music stream
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
			poolmap = new HashMap<String, Integer>();
		}

		@JavascriptInterface
		public void Trace(String msg) {
			log.info("JSInner-Trace: " + msg);
		}

		@JavascriptInterface
		public void LinkAssert(String url) {
			LoadAssert(url);
		}

		/**
		 * path is relative to the assets root. Pooling the same path again replaces the stored id
		 * with the new one. On IOException from openFd, nothing is stored.
		 */
		@JavascriptInterface
		public void PoolSound(String path) {
			AssetFileDescriptor afd = null;
			try {
				afd = assetMgr.openFd(path);
				poolmap.put(path, soundPool.load(afd, 1));
				afd.close();
			}
			catch (IOException e) {
				log.error("Load Assert Failure" + e.getMessage());
			}
		}

		@JavascriptInterface
		public void PlaySound(String path) {
			// A path that was never pooled gives null here, and the call does nothing.
			Integer id = poolmap.get(path);
			if (null != id) {
				soundPool.play(id, //播放的音乐ID   
						0.5f, //左声道音量   
						0.5f, //右声道音量   
						1, //优先级，0为最低   
						0, //循环次数，0无不循环，-1无永远循环   
						1.0f //回放速度 ，该值在0.5-2.0之间，1为正常速度   
						);
			}
		}

		@JavascriptInterface
		public void PlayMusic(String path) {
			AssetFileDescriptor afd = null;
			try {
				afd = assetMgr.openFd(path);
			}
			catch (IOException e) {
				log.error("Load Assert Failure" + e.getMessage());
				return;
			}

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			try {
				log.info(":" + afd.getFileDescriptor() + "," + afd.getStartOffset() + "," + afd.getLength());
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			catch (Exception e) {
				log.error("Play Assert Failure" + e.getMessage());
			}
		}

		@JavascriptInterface
		public void StopMusic() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		}

		@JavascriptInterface
		public void ShowSelectDialog(final String[] items, final String[] urls) {
			webHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(llContainer.getRootView().getContext());
					builder.setTitle("请选择");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							log.info(items[which]);
							LoadURL(urls[which]);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		}
	}
}
