/*
 * Wraps a WebView in a LinearLayout container, configures it, and loads pages from strings, URLs,
 * assets, external storage or javascript: calls. JSInner is registered under AndroidExtends, so
 * page scripts can log, open assets, play pooled sounds and music, and show a choice dialog. The
 * Js* methods drive named page functions through webHandler. m_wvClient routes links, keeps the
 * iserror flag, and forwards page events to an optional WebViewListener. Destory releases the
 * WebView and both players.
 */
package cc.zuv.android.ui.view;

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

public class SmartWebView {

	private static final String TAG = "SmartWebView";

	/**
	 * Shared by JSInner, the package queries and installFlash. It must be set before
	 * InititalLayout, because JSInner's constructor reads the assets from it.
	 */
	private Context m_context;
	private LinearLayout llContainer;// 视图容器
	private LinearLayout.LayoutParams lllpContainer;// 视图容器参数
	private WebView wvWebView;// 适合视图
	private JSInner jsInner;

	public static final String PKG_NAME_FLASH = "com.adobe.flashplayer";

	/**
	 * 创建函数
	 * 
	 * @param context
	 *            上下文
	 */
	public SmartWebView(Context context, int width, int height) {
		m_context = context;
		// The layout step builds wvWebView and jsInner, which InititalWebView then configures and
		// registers, so the two calls cannot be swapped.
		InititalLayout(0, width, height);
		InititalWebView();
	}

	/**
	 * 创建函数
	 * 
	 * @param context
	 *            上下文
	 */
	public SmartWebView(Context context, int topm, int width, int height) {
		m_context = context;
		InititalLayout(topm, width, height);
		InititalWebView();
	}

	/**
	 * 初始化布局
	 * 
	 * @param topm
	 * @param width
	 * @param height
	 */
	public void InititalLayout(int topm, int width, int height) {
		llContainer = new LinearLayout(m_context);// 视图容器
		wvWebView = new WebView(m_context);// 播放视图

		jsInner = new JSInner();

		// -1 is MATCH_PARENT. Both sizes are replaced just below by the given width and height.
		lllpContainer = new LinearLayout.LayoutParams(-1, -1);
		lllpContainer.gravity = Gravity.CENTER;
		lllpContainer.topMargin = topm;

		lllpContainer.width = width;
		lllpContainer.height = height;

		llContainer.addView(wvWebView, lllpContainer);// 播放视频
	}

	/** 播放视图 **/
	public void InititalWebView() {
		wvWebView.setKeepScreenOn(true);
		wvWebView.setLongClickable(true);
		wvWebView.getSettings().setSavePassword(false);// 忽略password的保存
		wvWebView.getSettings().setSaveFormData(false);// 忽略表单数据的保存
		wvWebView.getSettings().setSupportZoom(true);
		wvWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wvWebView.getSettings().setPluginsEnabled(true);// 使用插件
		wvWebView.getSettings().setAllowFileAccess(true);
		wvWebView.getSettings().setPluginState(WebSettings.PluginState.ON);// 设置插件状态
		wvWebView.getSettings().setAppCacheEnabled(true);
		wvWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// m_wvClient and m_chromeClient are field initializers, so they are already built when the
		// constructor reaches this call.
		setWebViewClient(m_wvClient);
		// Registering jsInner also turns JavaScript on, because addJSInterface enables it first.
		addJSInterface(jsInner, jsExtendsInterfaceName);

		wvWebView.setWebChromeClient(m_chromeClient);
	}

	/** 取得视频视图 **/
	public View getView() {
		// Returns the container, not the WebView. This is what callers add to their layout.
		return llContainer;
	}

	/**
	 * 加载基本页面
	 * 
	 * @param html
	 * @param mimetype
	 * @param encoding
	 */
	public void LoadData(String html, String mimetype, String encoding) {
		wvWebView.loadData(html, mimetype, encoding);
	}

	/**
	 * 加载基本页面
	 *
	 * @param baseurl
	 * @param html
	 * @param mimetype
	 * @param encoding
	 * @param failurl
	 */
	public void LoadData(String baseurl, String html, String mimetype,
			String encoding, String failurl) {
		// failurl is passed as the history URL, and baseurl is used to resolve relative links in
		// html.
		wvWebView.loadDataWithBaseURL(baseurl, html, mimetype, encoding,
				failurl);
	}

	/**
	 * 加载页面
	 *
	 * @param url
	 */
	public void LoadURL(String url) {
		wvWebView.loadUrl(url);
		// Focus is taken after each load, so every Load* method that goes through here leaves the
		// view focused.
		wvWebView.requestFocus();
	}

	/**
	 * 加载Assert
	 *
	 * @param url
	 */
	public void LoadAssert(String url) {
		LoadURL("file:///android_asset/" + url);
	}

	/**
	 * 加载SD卡中的文件
	 *
	 * @param url
	 */
	public void LoadSDCard(String url) {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		// url is appended directly to the storage path, so it should begin with a separator.
		LoadURL("file://" + sdcard + url);
	}

	/**
	 * 加载脚本调用
	 *
	 * @param meth
	 */
	public void LoadJavascript(String meth) {
		// For example, "JsPageHome()" is loaded as javascript:JsPageHome(), which runs that
		// function in the current page.
		LoadURL("javascript:" + meth);
	}

	/** 加载空白页面 **/
	public void LoadBlank() {
		LoadURL("about:blank");
	}

	/** 文字到Trace **/
	public void LoadTrace(String msg) {
		// The message goes straight to the Android log; the page is not involved.
		jsInner.Trace(msg);
	}

	// 页面控制
	public boolean canGoBack() {
		return wvWebView.canGoBack();
	}

	public boolean canGoForward() {
		return wvWebView.canGoForward();
	}

	public void goBack() {
		// The check makes the call do nothing when there is no history to move through.
		if (wvWebView.canGoBack()) {
			wvWebView.goBack();
		}
	}

	public void goForward() {
		if (wvWebView.canGoForward()) {
			wvWebView.goForward();
		}
	}

	public void Pause() {
		// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
		wvWebView.pauseTimers();
	}

	public void Resume() {
		wvWebView.resumeTimers();
	}

	public void Destory() {
		// The WebView and both players are released, so the instance cannot be used afterwards.
		wvWebView.destroy();
		jsInner.mediaPlayer.release();
		jsInner.soundPool.release();
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBackgroundColor(int color) {
		wvWebView.setBackgroundColor(color);
	}

	/** 启用脚本 **/
	@SuppressLint("SetJavaScriptEnabled")
	public void enableJavaScript() {
		// The setting is written only when scripting is currently off.
		if (!wvWebView.getSettings().getJavaScriptEnabled()) {
			wvWebView.getSettings().setJavaScriptEnabled(true);
		}
	}

	/**
	 * 设置交互函数
	 * 
	 * @param js
	 * @param jsname
	 */
	public void addJSInterface(Object js, String jsname) {
		// Scripting is switched on before the object is exposed, so its methods are callable from
		// the page under jsname.
		enableJavaScript();
		wvWebView.addJavascriptInterface(js, jsname);
	}

	/** 设置受控程序 **/
	public void setWebViewClient(WebViewClient wvClient) {
		wvWebView.setWebViewClient(wvClient);
	}

	// 类方法体

	/** 是否支持Flash **/
	public boolean isFlashSupport() {
		// Each of the three Flash queries builds a new PkgMan and asks it about the package in
		// PKG_NAME_FLASH.
		PkgMan pm = new PkgMan(m_context);
		return pm.isInstalled(PKG_NAME_FLASH);
	}

	/** 获取Flash名称 **/
	public String getFlashVerName() {
		PkgMan pm = new PkgMan(m_context);
		return pm.getVerName(PKG_NAME_FLASH);
	}

	/** 获取Flash编号 **/
	public int getFlashVerCode() {
		PkgMan pm = new PkgMan(m_context);
		return pm.getVerCode(PKG_NAME_FLASH);
	}

	/** 安装Flash **/
	public void installFlash() {
		// Only API levels below FROYO take an action. Newer levels only log which package to
		// install.
		int sysver = android.os.Build.VERSION.SDK_INT;
		if (sysver >= android.os.Build.VERSION_CODES.KITKAT) {
			android.util.Log.i(TAG, "Install Flash_Player_11.1.115.81_for_4.4.apk");
		} else if (sysver >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			android.util.Log.i(TAG, "Install Flash_Player_11.1.115.81_ics.apk");
		} else if (sysver >= android.os.Build.VERSION_CODES.FROYO) {
			android.util.Log.i(TAG, "Flash_Player_11.1.111.73_pre_ics.apk");
		} else {
			// The Handler binds to the calling thread's looper, and the posted intent opens the
			// market listing for PKG_NAME_FLASH.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent
							.setData(Uri.parse("market://details?id=" + PKG_NAME_FLASH));
					m_context.startActivity(installIntent);
				}
			});
		}
	}

	// 内部类
	// 回调函数
	private WebViewListener m_listener;

	// 设置接口
	public void setListener(WebViewListener listener) {
		// Passing null turns the callbacks off, because every callback checks for null first.
		m_listener = listener;
	}

	/**
	 * Only onProgressChanged adds behavior here. The other overrides keep the default handling.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		/**
		 * 调用全屏
		 * 
		 * @param view
		 * @param callback
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (m_listener != null) {
				// newProgress runs from 0 to 100 while a page loads.
				m_listener.onProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	};

	// 接口函数
	/**
	 * WebView 监听器规格
	 * 
	 */
	public interface WebViewListener {

		public void onProgress(int progress);

		public void onStart(String url);

		public void onFinish(String url);

		public void onError(String failingUrl, int errorCode, String description);

	}

	// 封装WebViewClient回调
	// 表示当前是否错误
	private boolean iserror = false;

	public boolean isPageError() {
		return iserror;
	}

	private WebViewClient m_wvClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 本地页面(file:)在本视图中打开, 其它链接(网页, tel:)交给能处理它的应用, 不接触JS接口
			if (url.startsWith("file:")) {
				view.loadUrl(url);
				return true;
			}
			try {
				// Any other scheme goes to whatever activity handles ACTION_VIEW for it, and
				// returning true stops the WebView from loading it.
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} catch (ActivityNotFoundException e) {
				// If no activity matches, false lets the WebView try to load the URL itself.
				return false;
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Every HTTP auth challenge is refused, so pages that need credentials never receive
			// any.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag is cleared for each new page, so isPageError only reflects errors since the
			// latest load started.
			iserror = false;
			if (m_listener != null) {
				m_listener.onStart(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (m_listener != null) {
				m_listener.onFinish(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Every error code sets the flag. Only the codes listed in the first group are logged
			// and passed to the listener.
			iserror = true;
			switch (errorCode) {
			case ERROR_BAD_URL:
			case ERROR_CONNECT:
			case ERROR_FILE:
			case ERROR_FILE_NOT_FOUND:
			case ERROR_HOST_LOOKUP:
			case ERROR_IO:
			case ERROR_TIMEOUT:
			case ERROR_UNSUPPORTED_SCHEME:
				android.util.Log.e(TAG, "Error (" + errorCode + ") : " + description
						+ "," + failingUrl);
				if (m_listener != null) {
					m_listener.onError(failingUrl, errorCode, description);
				}
				break;
			// These codes and any unlisted code only set iserror and are otherwise ignored.
			case ERROR_AUTHENTICATION:
			case ERROR_FAILED_SSL_HANDSHAKE:
			case ERROR_PROXY_AUTHENTICATION:
			case ERROR_REDIRECT_LOOP:
			case ERROR_TOO_MANY_REQUESTS:
			case ERROR_UNKNOWN:
			case ERROR_UNSUPPORTED_AUTH_SCHEME:
			default:
				break;
			}
		}
	};

	// JS
	private static final String jsExtendsInterfaceName = "AndroidExtends";
	/**
	 * Created with the object, so it posts to the looper of the thread that built this
	 * SmartWebView. That thread must have a looper.
	 */
	private Handler webHandler = new Handler();

	/** JS控制Trace **/
	public void JsTrace(final String msg) {
		if (wvWebView != null) {
			// 转义后放入单引号字符串
			final String escaped = msg == null ? null : msg.replace("\\", "\\\\")
					.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					// When msg is null, string concatenation makes the call JsTrace('null').
					LoadJavascript("JsTrace('" + escaped + "')");
				}
			});
		}
	}

	/** JSControl home **/
	public void JsPageHome() {
		if (wvWebView != null) {
			// The load is posted to webHandler's thread, so these methods can be called from any
			// thread.
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					LoadJavascript("JsPageHome()");
				}
			});
		}
	}

	/** JSControl next **/
	public void JsPageNext() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					LoadJavascript("JsPageNext()");
				}
			});
		}
	}

	/** JSControl prev **/
	public void JsPagePrev() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					LoadJavascript("JsPagePrev()");
				}
			});
		}
	}

	/** JSControl 屏幕初始化 **/
	public void JsScreenInit(final int width, final int height) {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					// %s formats the ints directly. For example, width 480 and height 800 give
					// JsScreenInit(480,800).
					LoadJavascript(String.format("JsScreenInit(%s,%s)", width,
							height));
				}
			});
		}
	}

	/**
	 * JS内部辅助函数
	 *
	 */
	public class JSInner {
		private AssetManager assetMgr = null;
		private MediaPlayer mediaPlayer = null;
		private SoundPool soundPool;
		private Map<String, Integer> poolmap;

		public JSInner() {
			assetMgr = m_context.getAssets();
			mediaPlayer = new MediaPlayer();
			// At most 10 sounds play at once on the music stream.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
			poolmap = new HashMap<String, Integer>();
		}

		/** 输出跟踪语句 **/
		@JavascriptInterface
		public void Trace(String msg) {
			android.util.Log.i(TAG, "JSInner-Trace: " + msg);
		}

		/** 加载Assert **/
		@JavascriptInterface
		public void LinkAssert(String url) {
			LoadAssert(url);
		}

		/** 线池音乐 **/
		@JavascriptInterface
		public void PoolSound(String path) {
			AssetFileDescriptor afd = null;
			try {
				afd = assetMgr.openFd(path);
				// The sound id is stored under the asset path. Pooling the same path again
				// replaces the stored id.
				poolmap.put(path, soundPool.load(afd, 1));
				afd.close();
			} catch (IOException e) {
				android.util.Log.i(TAG, "Load Assert Failure" + e.getMessage());
			}
		}

		/** 响音 **/
		@JavascriptInterface
		public void PlaySound(String path) {
			// A path that was never pooled plays nothing.
			Integer id = poolmap.get(path);
			if (id != null) {
				// Both channels play at half volume with priority 1, no loop and normal rate.
				soundPool.play(id.intValue(), (float) 0.5, (float) 0.5, 1, 0,
						(float) 1);
			}
		}

		/** 放送音乐 **/
		@JavascriptInterface
		public void PlayMusic(String path) {
			AssetFileDescriptor afd = null;
			try {
				// If the asset cannot be opened, the method returns before the current music is
				// stopped.
				afd = assetMgr.openFd(path);
			} catch (IOException e) {
				android.util.Log.i(TAG, "Load Assert Failure" + e.getMessage());
				return;
			}

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			try {
				android.util.Log.i(TAG, ":" + afd.getFileDescriptor()
						+ "," + afd.getStartOffset() + "," + afd.getLength());
				// reset returns the player to the idle state, where setDataSource is allowed.
				mediaPlayer.reset();
				// An asset descriptor points into the packaged file, so the offset and length
				// select only this asset's bytes.
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				// prepare blocks until the player is ready, and only then does start play.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				android.util.Log.i(TAG, "Play Assert Failure" + e.getMessage());
			}
		}

		/** 停止音乐 **/
		@JavascriptInterface
		public void StopMusic() {
			// Only a playing player is stopped and reset. Otherwise nothing changes.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		}

		/** 显示选择函数 **/
		@JavascriptInterface
		public void ShowSelectDialog(final String[] items, final String[] urls) {
			// Calls from the page arrive on a WebView background thread, so the dialog is built on
			// webHandler's thread.
			webHandler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(llContainer
							.getRootView().getContext());
					builder.setTitle("请选择");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							android.util.Log.i(TAG, items[which]);
							// items and urls are paired by index, so urls needs an entry for every
							// index of items.
							LoadURL(urls[which]);
						}
					});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			});
		}
	}
}
