/*
 * Wraps an Android TextToSpeech engine bound to one named engine package as a process-wide
 * singleton for speaking Chinese. instance creates the object on first use, and that builds the
 * engine with an init listener. The listener sets the language to Chinese and logs when init or
 * the language setting fails. speak queues text after anything already playing. When the engine
 * could not be built, speak does nothing and isSpeaking returns false.
 */
package cc.zuv.android.hardware.tts.iflytec;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 必须先保证安装了讯飞语音输入法
 * 单例
 */
public class IflyNativeService {
	private static final Logger log = LoggerFactory.getLogger(IflyNativeService.class);
	public static String TTS_PACKAGE_NAME = "com.iflytek.speechcloud";
	private TextToSpeech tts;
	private static IflyNativeService instance;
	private IflyNativeService(Context context) {
		init(context);
	}
	/**单例模式*/
	public static IflyNativeService instance(Context context) {
		// Only the first caller's Context builds the engine; Context arguments on later calls are
		// ignored.
		if (instance == null) {
			instance = new IflyNativeService(context);
		}
		return instance;
	}

	TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				int result = tts.setLanguage(Locale.CHINESE);// 设置引擎的语言
				//异常情况
				if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					log.error("init faulure for not support language");
				}
			}else{
				log.error("init failure");
			}
		}
	};

	private void init(Context context) {
		//声明一个TextToSpeech引擎
		try {
			// If construction throws, tts stays null, and speak and isSpeaking both check for
			// that.
			tts = new TextToSpeech(context, listener, TTS_PACKAGE_NAME);
		} catch (Exception e) {
			log.error("\u8bf7\u5148\u5b89\u88c5\u8baf\u98de\u8bed\u97f3\u8f93\u5165\u6cd5");
		}
	}

	public boolean isSpeaking() {
		return tts != null && tts.isSpeaking();
	}

	public synchronized void speak(final String content) {
		if (tts != null) {
			tts.speak(content, TextToSpeech.QUEUE_ADD, null);
			// 第一个参数为朗读的字符串，第二个参数我们可以用QUEUE_FLUSH和QUEUE_ADD
			// 第一个打断上一段落开始阅读，第二个加入队列
			// 第三个参数为参数表,暂时为null
		}
	}
}
