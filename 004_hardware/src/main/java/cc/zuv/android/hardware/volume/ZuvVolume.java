/*
 * Thin wrapper over the system AudioManager: volume reads act on the music stream, while mode and
 * ringer mode are passed through unchanged.
 */
package cc.zuv.android.hardware.volume;

import android.content.Context;
import android.media.AudioManager;

public class ZuvVolume {
	private AudioManager am;

	public ZuvVolume(Context context) {
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getMaxVolume() {
		return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public int getVolume() {
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void lowerVolume() {//降低音量
		// adjustVolume steps whichever stream the system treats as active, which may not be the
		// music stream read by getVolume; flags 0 shows no volume UI.
		am.adjustVolume(AudioManager.ADJUST_LOWER, 0);
	}

	public void raiseVolume() {//升高音量
		am.adjustVolume(AudioManager.ADJUST_RAISE, 0);
	}

	public int getMode() {
		return am.getMode();
	}

	/** 
	 * 通话等 mode： 
	 * MODE_CURRENT、MODE_INVALID、MODE_IN_CALL、MODE_IN_COMMUNICATION 
	 * MODE_NORMAL、MODE_RINGTONE：正常 安静 响铃模式 
	 * */
	public void setMode(int mode) {
		// The int goes straight to AudioManager with no range check here.
		am.setMode(mode);
	}

	public int getRingerMode() {
		return am.getRingerMode();
	}

	/**
	 * RINGER_MODE_NORMAL 正常 
	 * RINGER_MODE_SILENT 安静 
	 * RINGER_MODE_VIBRATE 震动
	 * */
	public void setRingerMode(int mode) {
		am.setRingerMode(mode);
	}
}
