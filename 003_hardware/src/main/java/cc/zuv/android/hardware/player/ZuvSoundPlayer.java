/*
 * Preloads short clips from assets into one SoundPool and plays them by the asset path each was
 * loaded under. poolsound must run for a path before playsound can play it. Unknown paths are
 * ignored, and a load that throws IOException is only logged.
 */
package cc.zuv.android.hardware.player;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvSoundPlayer
{
	private static final Logger	logger	= LoggerFactory.getLogger(ZuvSoundPlayer.class);
	
	@SuppressWarnings("deprecation")
	private SoundPool			soundpool;
	private Map<String,Integer>	soundpoolmap;
	
	@SuppressWarnings("deprecation")
	public ZuvSoundPlayer()
	{
		// Up to 10 streams can play at once, on the music stream.
		soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		soundpoolmap = new HashMap<String,Integer>();
	}
	
	public void poolsound(AssetManager assetMgr,String path)
	{
		AssetFileDescriptor afd = null;
		try {
			afd = assetMgr.openFd(path);
			soundpoolmap.put(path, soundpool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			logger.error("poolsound", e);
		}
	}
	
	public void playsound(String path)
	{
		Integer id = soundpoolmap.get(path);
		if (id != null) {
			// Plays at half volume on both channels with priority 1, no loop and normal rate.
			soundpool.play(id, 0.5f, 0.5f, 1, 0, 1.0f);
		}
	}
}
