/*
 * Drives one MediaPlayer for video. The caller sets a file and offset with setVideoPath, calls
 * prepare, and then uses start, pause and seek, while the player's callbacks update shared fields
 * and report each event to one Listener. mIsPrepared is set in onPrepared and cleared by prepare,
 * reset, destroy and errors; it gates every control and query. whilePrepared carries out queued
 * requests and is reached from onPrepared, from resize after a size report, and from
 * surfaceChanged. The surface callback keeps the current holder and surface size, which prepare
 * and onPrepared read.
 */
package cc.zuv.android.hardware.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a video file onto a SurfaceView with prepareAsync, keeping start and seek requests made
 * before preparation finishes and applying them once it is prepared.
 */
public class ZuvVideoPlayer
{
	private static final Logger	logger	= LoggerFactory.getLogger(ZuvVideoPlayer.class);
	
	private MediaPlayer			mplayer;
	private Listener			listener;
	
	private SurfaceHolder		sholder;
	private String				filepath;
	/**
	 * Passed as the start offset to setDataSource; the length passed with it is the file's full
	 * length.
	 */
	private long				fileoffset;
	private int					mVideoWidth;
	private int					mVideoHeight;
	private int					mSurfaceWidth;
	private int					mSurfaceHeight;
	/**
	 * True only between onPrepared and the next prepare, reset, destroy or error; while it is
	 * false, the getters return fallback values.
	 */
	private boolean				mIsPrepared;
	private int					mDuration;
	private int					mBufferPercent;
	
	private boolean				mStartWhenPrepared;
	/**
	 * A value of 0 means no seek is pending, so a seek to 0 made before preparation leaves nothing
	 * queued.
	 */
	private int					mSeekWhenPrepared;
	
	/**
	 * The player has no source until setVideoPath and prepare are called.
	 */
	public ZuvVideoPlayer(Listener _listener,SurfaceView _surfaceview)
	{
		mplayer = new MediaPlayer();
		listener = _listener;
		setVideoView(_surfaceview.getHolder());
		initPlayer();
	}
	
	/**
	 * Only records the source; prepare must follow to load it. Pending requests are dropped, so a
	 * seek(5000) made before this call is lost.
	 */
	public void setVideoPath(String path,long offset)
	{
		filepath = path;
		fileoffset = offset;
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}
	
	private void setVideoView(SurfaceHolder _surfaceholder)
	{
		mVideoWidth = 0;
		mVideoHeight = 0;
		sholder = _surfaceholder;
		sholder.addCallback(surfaceCallback);
		// Older Android versions need push-buffer surfaces for MediaPlayer video output; newer
		// versions set the type on their own.
		sholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	private void initPlayer()
	{
		mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mplayer.setOnErrorListener(errored);
		mplayer.setOnInfoListener(info);
		mplayer.setScreenOnWhilePlaying(true);
		mplayer.setOnPreparedListener(prepared);
		mplayer.setOnVideoSizeChangedListener(sizechanged);
		// -1 marks the duration as unknown until setDuration supplies one or the prepared player
		// reports it.
		mDuration = -1;
		mplayer.setOnBufferingUpdateListener(buffering);
		mplayer.setOnCompletionListener(completed);
		mBufferPercent = 0;
		mplayer.setOnSeekCompleteListener(seeked);
	}
	
	public void prepare() throws IOException
	{
		// The holder becomes null once surfaceDestroyed runs, so a prepare after the surface is
		// gone does nothing and throws nothing.
		if ((filepath == null) || (sholder == null)) {
			return;
		}
		// Cleared before preparation starts so that start and seek queue their requests until
		// onPrepared.
		mIsPrepared = false;
		mplayer.setDisplay(sholder);
		File file = new File(filepath);
		FileInputStream fis = new FileInputStream(file);
		try {
			mplayer.setDataSource(fis.getFD(), fileoffset, file.length());
		} finally {
			fis.close();
		}
		mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mplayer.setScreenOnWhilePlaying(true);
		// Returns at once; readiness arrives later through the prepared listener.
		mplayer.prepareAsync();
	}
	
	public void start()
	{
		if (mplayer == null || ! mIsPrepared) {
			mStartWhenPrepared = true;
			return;
		}
		// A seek queued before preparation is applied first, so playback begins at that position.
		if (mSeekWhenPrepared > 0) {
			mplayer.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		mplayer.start();
		mStartWhenPrepared = false;
	}
	
	public void pause()
	{
		if (mplayer != null && mIsPrepared) {
			if (mplayer.isPlaying()) {
				mplayer.pause();
			}
		}
		// Clearing the flag cancels a start queued before preparation, so calling pause before
		// onPrepared keeps the video from starting on its own.
		mStartWhenPrepared = false;
	}
	
	public void seek(int msec)
	{
		if (mplayer != null && mIsPrepared) {
			mplayer.seekTo(msec);
		}
		else {
			mSeekWhenPrepared = msec;
		}
	}
	
	public void reset()
	{
		if (mplayer != null) {
			mplayer.reset();
			mIsPrepared = false;
			mStartWhenPrepared = false;
			mSeekWhenPrepared = 0;
		}
	}
	
	public void destroy()
	{
		if (mplayer != null) {
			mplayer.stop();
			mplayer.release();
			mIsPrepared = false;
			mStartWhenPrepared = false;
			mSeekWhenPrepared = 0;
		}
	}
	
	public int getVideoWidth()
	{
		return mVideoWidth;
	}
	
	public int getVideoHeight()
	{
		return mVideoHeight;
	}
	
	public int getSurfaceWidth()
	{
		return mSurfaceWidth;
	}
	
	public int getSurfaceHeight()
	{
		return mSurfaceHeight;
	}
	
	public void setDuration(int duration)
	{
		mDuration = duration;
	}
	
	/**
	 * A positive value from setDuration overrides the player's own value. For example, after
	 * setDuration(90000), a call while prepared returns 90000; a call while unprepared sets the
	 * cache to -1, returns -1 and discards the 90000.
	 */
	public int getDuration()
	{
		if (mplayer != null && mIsPrepared) {
			if (mDuration > 0) {
				return mDuration;
			}
			return mplayer.getDuration();
		}
		mDuration = -1;
		return mDuration;
	}
	
	public int getPosition()
	{
		if (mplayer != null && mIsPrepared) {
			return mplayer.getCurrentPosition();
		}
		else {
			return 0;
		}
	}
	
	public boolean isPlaying()
	{
		if (mplayer != null && mIsPrepared) {
			return mplayer.isPlaying();
		}
		return false;
	}
	
	public boolean isPrepared()
	{
		return mIsPrepared;
	}
	
	/**
	 * Returns the last percentage the buffering callback reported; reset and prepare don't clear
	 * it, so a new source shows the old value until its first update.
	 */
	public int getBufferPercentage()
	{
		if (mplayer != null) {
			return mBufferPercent;
		}
		return 0;
	}
	
	MediaPlayer.OnInfoListener			info			= new MediaPlayer.OnInfoListener()
	{
		@Override
		public boolean onInfo(MediaPlayer mp,int what,int extra)
		{
			logger.info("OnInfoListener : " + what + "," + extra);
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				logger.info("buffering start");
			}
			else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				logger.info("buffering end");
			}
			listener.onInfo(what, extra);
			return false;
		}
	};
	
	MediaPlayer.OnErrorListener			errored			= new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mp,int what,int extra)
		{
			logger.info("OnErrorListener : " + what + "," + extra);
			// Returning false lets MediaPlayer go on to call the completion listener, so the
			// Listener may receive onCompleted after onError.
			mIsPrepared = false;
			listener.onError(what, extra);
			return false;
		}
	};
	
	MediaPlayer.OnSeekCompleteListener	seeked			= new MediaPlayer.OnSeekCompleteListener()
	{
		@Override
		public void onSeekComplete(MediaPlayer mp)
		{
			logger.info("OnSeekCompleteListener");
			listener.onSeekComplete();
		}
	};
	
	MediaPlayer.OnPreparedListener		prepared		= new MediaPlayer.OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			logger.info("OnPreparedListener");
			mIsPrepared = true;
			// The Listener is notified before the video size is read here, so during onPrepared,
			// getVideoWidth and getVideoHeight can still return earlier values.
			listener.onPrepared();
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			logger.info("OnPreparedListener : " + mVideoWidth + "," + mVideoHeight);
			// Resize runs only when both dimensions differ from the surface; pending start and seek
			// are applied now in any case.
			if (mSurfaceWidth != mVideoWidth && mSurfaceHeight != mVideoHeight) {
				resize();
			}
			whilePrepared();
		}
	};
	
	MediaPlayer.OnCompletionListener	completed		= new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			logger.info("OnCompletionListener");
			listener.onCompleted();
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener	buffering	= new MediaPlayer.OnBufferingUpdateListener()
	{
		@Override
		public void onBufferingUpdate(MediaPlayer mp,int percent)
		{
			logger.info("OnBufferingUpdateListener : " + percent);
			mBufferPercent = percent;
			listener.onBufferingUpdate(percent);
		}
	};
	
	MediaPlayer.OnVideoSizeChangedListener	sizechanged		= new MediaPlayer.OnVideoSizeChangedListener()
	{
		@Override
		public void onVideoSizeChanged(MediaPlayer mp,int width,int height)
		{
			logger.info("OnVideoSizeChangedListener : " + width + "," + height);
			// The size is read back from the player rather than taken from the width and height
			// arguments.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			logger.info("OnVideoSizeChangedListener : " + mVideoWidth + "," + mVideoHeight);
			resize();
		}
	};
	
	private void resize()
	{
		// Audio-only streams report 0 by 0, so no size change is reported.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			listener.onSizeChanged(mVideoWidth, mVideoHeight);
			whilePrepared();
		}
	}
	
	private void whilePrepared()
	{
		// A size reported while still preparing leaves them for onPrepared.
		if (! mIsPrepared) {
			return;
		}
		// The seek runs before the start: seek(30000) followed by start(), both before
		// preparation, makes playback begin at 30 seconds.
		if (mSeekWhenPrepared > 0) {
			mplayer.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		if (mStartWhenPrepared) {
			mplayer.start();
			mStartWhenPrepared = false;
		}
	}
	
	SurfaceHolder.Callback	surfaceCallback	= new SurfaceHolder.Callback()
											{
												@Override
												public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
												{
													logger.info("SurfaceHolder.Callback: surfaceChanged");
													mSurfaceWidth = width;
													mSurfaceHeight = height;
													// Pending start and seek left over also run once the
													// surface matches the video size exactly.
													if (mplayer != null && mIsPrepared && mVideoWidth == width
															&& mVideoHeight == height) {
														whilePrepared();
													}
												}
												
												@Override
												public void surfaceCreated(SurfaceHolder holder)
												{
													logger.info("SurfaceHolder.Callback: surfaceCreated");
													// Keeps the newest holder so that a later prepare
													// can attach the display to it.
													sholder = holder;
												}
												
												@Override
												public void surfaceDestroyed(SurfaceHolder holder)
												{
													logger.info("SurfaceHolder.Callback: surfaceDestroyed");
													// With a null holder, prepare returns without doing
													// anything until the surface is created again.
													sholder = null;
												}
											};
	
	public interface Listener
	{
		void onCompleted();
		
		void onPrepared();
		
		void onBufferingUpdate(int percent);
		
		void onError(int what,int extra);
		
		void onSeekComplete();
		
		void onInfo(int what,int extra);
		
		void onSizeChanged(int width,int height);
		
		void onShowController(boolean show);
		
		void onToggleController();
	}
}
