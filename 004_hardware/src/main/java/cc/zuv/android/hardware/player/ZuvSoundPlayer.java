/*
 * Preloads short sounds into one SoundPool of at most 10 simultaneous streams and plays them by
 * key. Assets are keyed by path and raw resources by a caller-chosen index, and each map holds the
 * pool's sample id. An unknown key plays nothing.
 */
package cc.zuv.android.hardware.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvSoundPlayer {
	private static final Logger log = LoggerFactory.getLogger(ZuvSoundPlayer.class);
	private SoundPool soundpool;
	private Map<String, Integer> soundpool_assert;
	private Map<Integer, Integer> soundpool_res;

	public ZuvSoundPlayer() {
		soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		soundpool_assert = new HashMap<String, Integer>();
		soundpool_res = new HashMap<Integer, Integer>();
	}

	public void poolsound(final AssetManager assetMgr, String path) {
		try {
			AssetFileDescriptor afd = assetMgr.openFd(path);
			// Loading the same path again replaces the stored id, while the earlier sample stays
			// in the pool.
			soundpool_assert.put(path, soundpool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			log.error("poolsound", e);
		}
	}

	public void playsound(String path) {
		Integer id = soundpool_assert.get(path);
		if (id != null) {
			play(id);
		}
	}

	public void poolsound(Context context, int resid, int index) {
		soundpool_res.put(index, soundpool.load(context, resid, 1));
	}

	public void playsound(int index) {
		Integer id = soundpool_res.get(index);
		if (id != null) {
			play(id);
		}
	}

	private void play(int id) {
		// Plays at half volume on both channels, with priority 1, no loop and normal rate.
		soundpool.play(id, 0.5f, 0.5f, 1, 0, 1f);
	}
}
