/*
 * Wraps one MediaPlayer that plays a single audio source, taken from an asset, a file path or a
 * raw resource, and reports its prepared, completion and error events, plus its own start, stop,
 * pause and resume actions, to one Listener. Callers choose a source with one of the prepare
 * overloads and then call start. pause works as a toggle, reading the ispaused flag together with
 * isPlaying. Completion resets the player, so a source must be prepared again before the next
 * start.
 */
package cc.zuv.android.hardware.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvAudioPlayer
{
	private static final Logger	logger	= LoggerFactory.getLogger(ZuvAudioPlayer.class);
	
	private MediaPlayer		mediaplayer;
	private Listener		medialistener;
	
	/**
	 * Set by pause and cleared by start, so pause can tell a paused player from a stopped or
	 * finished one, since isPlaying is false for both.
	 */
	private boolean			ispaused;
	
	public ZuvAudioPlayer(Listener listener)
	{
		mediaplayer = new MediaPlayer();
		init(listener);
	}
	
	/**
	 * MediaPlayer.create returns a player already prepared with the resource, so start can follow
	 * without a prepare call.
	 */
	public ZuvAudioPlayer(Context context,int resid,Listener listener)
	{
		mediaplayer = MediaPlayer.create(context, resid);
		init(listener);
	}
	
	/**
	 * Shared by both constructors; the listener must not be null, because every callback and
	 * control method calls it without a check.
	 */
	private void init(Listener listener)
	{
		medialistener = listener;
		mediaplayer.setOnCompletionListener(completed);
		mediaplayer.setOnPreparedListener(prepared);
		mediaplayer.setOnErrorListener(errored);
	}
	
	MediaPlayer.OnPreparedListener		prepared	= new MediaPlayer.OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			medialistener.onPrepared();
		}
	};
	
	MediaPlayer.OnCompletionListener	completed	= new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// The reset puts the player back in the idle state, so the source has to be set again
			// through prepare(path) or prepare(assetMgr, path).
			mediaplayer.reset();
			medialistener.onCompleted();
		}
	};
	
	MediaPlayer.OnErrorListener			errored		= new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mp,int what,int extra)
		{
			mediaplayer.reset();
			mediaplayer.release();
			medialistener.onErrored();
			// Returning false marks the error as unhandled, which by MediaPlayer's contract leads
			// it to call the completion listener as well.
			return false;
		}
	};
	
	public void prepare(AssetManager assetMgr,String path) throws IOException
	{
		// Stopping and resetting first means setDataSource always runs from the idle state,
		// whatever the player was doing.
		mediaplayer.stop();
		mediaplayer.reset();
		AssetFileDescriptor afd = assetMgr.openFd(path);
		logger.info(afd.getFileDescriptor() + "," + afd.getStartOffset() + "," + afd.getLength());
		// The start offset and length pick the asset's bytes out of the descriptor, which can
		// refer to a larger file holding many assets.
		mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
		mediaplayer.prepare();
	}
	
	public void prepare(String path) throws IOException
	{
		mediaplayer.stop();
		mediaplayer.reset();
		mediaplayer.setDataSource(path);
		mediaplayer.prepare();
	}
	
	/**
	 * Prepares the data source already set again, for example after stop.
	 */
	public void prepare() throws IOException
	{
		mediaplayer.stop();
		mediaplayer.prepare();
	}
	
	public void release()
	{
		mediaplayer.release();
	}
	
	public void reset()
	{
		mediaplayer.reset();
	}
	
	public void start()
	{
		if (! mediaplayer.isPlaying()) {
			mediaplayer.start();
			ispaused = false;
			medialistener.onStart();
		}
	}
	
	public void stop()
	{
		if (mediaplayer.isPlaying()) {
			mediaplayer.stop();
			medialistener.onStop();
		}
	}
	
	/**
	 * When playing and not flagged, it pauses; when not playing and flagged, it resumes. Any other
	 * combination leaves the player alone and fires no callback.
	 */
	public void pause()
	{
		if (mediaplayer.isPlaying() && ! ispaused) {
			mediaplayer.pause();
			ispaused = true;
			medialistener.onPause();
		}
		else if (! mediaplayer.isPlaying() && ispaused) {
			mediaplayer.start();
			ispaused = false;
			medialistener.onResume();
		}
	}
	
	public int getDuration()
	{
		return mediaplayer.getDuration();
	}
	
	public int getPosition()
	{
		return mediaplayer.getCurrentPosition();
	}
	
	/**
	 * Returns the requested position as given, not the position the player actually reaches.
	 */
	public int seek(int whereto)
	{
		mediaplayer.seekTo(whereto);
		return whereto;
	}
	
	public interface Listener
	{
		void onPrepared();
		
		void onCompleted();
		
		void onErrored();
		
		void onStart();
		
		void onStop();
		
		void onPause();
		
		void onResume();
	}
}
