/*
 * Drives one MediaPlayer that renders onto a given SurfaceView's holder and relays each player
 * event to a caller's Listener. The expected order is setVideoPath, then prepare; prepare binds
 * the display, picks either a file-descriptor source or a URL source, and starts asynchronous
 * preparation. After that, start, seek and pause may be called at any time. mIsPrepared is set
 * only by the prepared callback and cleared by prepare, errors, reset and destroy, and it gates
 * the player queries and controls. The pending start and seek are drained by whilePrepared, which
 * runs from the prepared callback, from size changes and from a surface change that matches the
 * video size. The surface callback tracks the holder and the surface size.
 */
package cc.zuv.android.hardware.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a file or stream onto a SurfaceView; start and seek requests made before preparation
 * completes are stored and applied once it is prepared.
 */
public class ZuvVideoPlayer {
	private static final Logger log = LoggerFactory.getLogger(ZuvVideoPlayer.class);
	private Listener listener;
	private MediaPlayer mplayer;
	private SurfaceHolder sholder;

	private String filepath;// url,path
	/**
	 * Used only for a local file with a positive offset; URLs and an offset of 0 ignore it.
	 */
	private long fileoffset;// file start
	private int mVideoWidth;
	private int mVideoHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private boolean mIsPrepared;
	/**
	 * -1 means unknown; while the player is prepared, a positive value from setDuration overrides
	 * the player's own duration.
	 */
	private int mDuration;
	private int mBufferPercent;
	private boolean mStartWhenPrepared;
	/**
	 * 0 means nothing is pending, so a queued seek to position 0 is not kept.
	 */
	private int mSeekWhenPrepared;

	public ZuvVideoPlayer(Listener _listener, SurfaceView _surfaceview) {
		mplayer = new MediaPlayer();
		listener = _listener;
		setVideoView(_surfaceview.getHolder());
		initPlayer();
	}

	/**
	 * set source
	 * 
	 * @param path
	 *            path,http,rtmp
	 * @param offset
	 *            file offset
	 */
	public void setVideoPath(String path, long offset) {
		filepath = path;
		fileoffset = offset;
		// A new source drops the start and seek requests queued for the previous one; the path
		// takes effect at the next prepare.
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}

	private void setVideoView(SurfaceHolder _surfaceholder) {
		mVideoWidth = 0;
		mVideoHeight = 0;
		sholder = _surfaceholder;
		sholder.addCallback(surfaceCallback);
		sholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/** init Player event */
	private void initPlayer() {
		mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mplayer.setOnErrorListener(errored);
		mplayer.setOnInfoListener(info);
		mplayer.setScreenOnWhilePlaying(true);
		mplayer.setOnPreparedListener(prepared);
		mplayer.setOnVideoSizeChangedListener(sizechanged);
		mDuration = -1;
		mplayer.setOnBufferingUpdateListener(buffering);
		mplayer.setOnCompletionListener(completed);
		mBufferPercent = 0;
		mplayer.setOnSeekCompleteListener(seeked);
	}

	public interface Listener {
		void onCompleted();

		void onPrepared();

		void onBufferingUpdate(int percent);

		void onError(int what, int extra);

		void onSeekComplete();

		void onInfo(int what, int extra);

		void onSizeChanged(int width, int height);

		void onShowController(boolean show);

		void onToggleController();
	}

	public void prepare() throws IOException {
		// Returns without error before setVideoPath, or while the surface is destroyed, since
		// surfaceDestroyed nulls the holder.
		if (filepath == null || sholder == null) {
			return;
		}
		mIsPrepared = false;
		mplayer.setDisplay(sholder);
		if (fileoffset > 0 && !filepath.startsWith("http://") && !filepath.startsWith("rtmp://")) {
			File file = new File(filepath);
			FileInputStream fis = new FileInputStream(file);
			try {
				mplayer.setDataSource(fis.getFD(), fileoffset, file.length());
			} finally {
				// The player keeps its own reference to the descriptor, so the stream can be
				// closed once setDataSource returns.
				fis.close();
			}
		} else {
			mplayer.setDataSource(filepath);
		}
		mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mplayer.setScreenOnWhilePlaying(true);
		// Returns at once; the prepared callback later sets mIsPrepared and drains the pending
		// requests.
		mplayer.prepareAsync();
	}

	public void start() {
		if (mplayer != null && mIsPrepared) {
			// A seek queued before preparation is applied before playback starts.
			if (mSeekWhenPrepared > 0) {
				mplayer.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			mplayer.start();
			mStartWhenPrepared = false;
		} else {
			// Before preparation the start is only remembered and applied once it is prepared.
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (mplayer != null) {
			if (mIsPrepared && mplayer.isPlaying()) {
				mplayer.pause();
			}
		}
		// Clearing it here means that a pause before preparation cancels a start queued earlier.
		mStartWhenPrepared = false;
	}

	public void seek(int msec) {
		if (mplayer != null && mIsPrepared) {
			mplayer.seekTo(msec);
		} else {
			// Before preparation, only the latest requested position is kept.
			mSeekWhenPrepared = msec;
		}
	}

	public void reset() {
		if (mplayer != null) {
			mplayer.reset();
			mIsPrepared = false;
			mStartWhenPrepared = false;
			mSeekWhenPrepared = 0;
		}
	}

	public void destroy() {
		if (mplayer != null) {
			mplayer.stop();
			mplayer.release();
			mIsPrepared = false;
			mStartWhenPrepared = false;
			mSeekWhenPrepared = 0;
		}
	}

	/** Controller */
	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public int getSurfaceWidth() {
		return mSurfaceWidth;
	}

	public int getSurfaceHeight() {
		return mSurfaceHeight;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public int getDuration() {
		if (mplayer != null && mIsPrepared) {
			if (mDuration > 0) {
				return mDuration;
			}
			return mplayer.getDuration();
		}
		// While unprepared, this reports -1 and also discards any value set through setDuration.
		mDuration = -1;
		return mDuration;
	}

	public int getPosition() {
		if (mplayer != null && mIsPrepared) {
			return mplayer.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPlaying() {
		if (mplayer != null && mIsPrepared) {
			return mplayer.isPlaying();
		}
		return false;
	}

	public boolean isPrepared() {
		return mIsPrepared;
	}

	public int getBufferPercentage() {
		if (mplayer != null) {
			return mBufferPercent;
		}
		return 0;
	}

	OnInfoListener info = new OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			log.info("OnInfoListener : " + what + "," + extra);
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				log.info("buffering start");
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				log.info("buffering end");
			}
			listener.onInfo(what, extra);
			return false;
		}
	};
	OnErrorListener errored = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			log.info("OnErrorListener : " + what + "," + extra);
			// After an error, queries fall back to defaults, and later start or seek calls are
			// queued instead of reaching the player.
			mIsPrepared = false;
			listener.onError(what, extra);
			// Returning false reports the error as unhandled, so MediaPlayer also calls the
			// completion listener, and onCompleted follows onError.
			return false;
		}
	};
	OnSeekCompleteListener seeked = new OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			log.info("OnSeekCompleteListener");
			listener.onSeekComplete();
		}
	};
	OnPreparedListener prepared = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			log.info("OnPreparedListener");
			mIsPrepared = true;
			// The listener runs before the video size is read here, so getVideoWidth and
			// getVideoHeight called inside onPrepared still return the values from construction or
			// from the last size change.
			listener.onPrepared();
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			log.info("OnPreparedListener : " + mVideoWidth + "," + mVideoHeight);
			// Both dimensions must differ. For example, a 1280x720 surface with 640x360 video
			// resizes, but the same surface with 1280x360 video does not.
			if (mSurfaceWidth != mVideoWidth && mSurfaceHeight != mVideoHeight) {
				resize();
			}
			// Runs even after resize has drained the requests; this second call then finds nothing
			// left pending.
			whilePrepared();
		}
	};
	OnCompletionListener completed = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			log.info("OnCompletionListener");
			listener.onCompleted();
		}
	};
	OnBufferingUpdateListener buffering = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			log.info("OnBufferingUpdateListener : " + percent);
			mBufferPercent = percent;
			listener.onBufferingUpdate(percent);
		}
	};
	OnVideoSizeChangedListener sizechanged = new OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			log.info("OnVideoSizeChangedListener : " + width + "," + height);
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			log.info("OnVideoSizeChangedListener : " + mVideoWidth + "," + mVideoHeight);
			resize();
		}
	};

	private void resize(){
		// A zero width or height, such as for audio-only media, sends no size.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			listener.onSizeChanged(mVideoWidth, mVideoHeight);
			whilePrepared();
		}
	}
	// applies a pending seek and start requested before preparation finished; a size reported
	// while still preparing leaves them for onPrepared
	private void whilePrepared() {
		if (!mIsPrepared) {
			return;
		}
		if (mSeekWhenPrepared > 0) {
			mplayer.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		if (mStartWhenPrepared) {
			mplayer.start();
			mStartWhenPrepared = false;
		}
	}

	Callback surfaceCallback = new Callback() {

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log.info("SurfaceHolder.Callback: surfaceChanged");
			mSurfaceWidth = width;
			mSurfaceHeight = height;
			// Pending requests are also drained once the surface reaches exactly the video size,
			// for example 640x360 video on a 640x360 surface.
			if (mplayer != null && mIsPrepared && mVideoWidth == width && mVideoHeight == height) {
				whilePrepared();
			}
		}
		public void surfaceCreated(SurfaceHolder holder) {
			log.info("SurfaceHolder.Callback: surfaceCreated");
			// Replacing the holder here lets the next prepare use a recreated surface.
			sholder = holder;
		}
		public void surfaceDestroyed(SurfaceHolder holder) {
			log.info("SurfaceHolder.Callback: surfaceDestroyed");
			sholder = null;
		}

	};

}
