/*
 * Wraps one MediaPlayer and forwards its lifecycle to a caller-supplied Listener. Both
 * constructors, one empty and one from a raw resource, go through init to attach the prepared,
 * completion and error callbacks. A prepare overload stops and resets the player before loading an
 * asset or a path. start, stop and the toggling pause then drive playback, and each fires its
 * listener method only when the state really changes. Completion resets the player, so a prepare
 * with a source must follow before it can play again; an error resets and releases it.
 */
package cc.zuv.android.hardware.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvAudioPlayer {
	private static final Logger log = LoggerFactory.getLogger(ZuvAudioPlayer.class);
	private MediaPlayer mediaplayer;
	private Listener medialistener;
	/**
	 * Marks a pause made by pause(), so the toggle resumes only playback it paused itself, never a
	 * stopped or finished player.
	 */
	private boolean ispaused;

	public interface Listener {
		void onPrepared();

		void onCompleted();

		void onErrored();

		void onStart();

		void onStop();

		void onPause();

		void onResume();
	}
	public ZuvAudioPlayer(Listener listener) {
		mediaplayer = new MediaPlayer();
		init(listener);
	}
	public ZuvAudioPlayer(Context context, int resid, Listener listener) {
		mediaplayer = MediaPlayer.create(context, resid);
		init(listener);
	}
	private void init(Listener listener) {
		medialistener = listener;
		mediaplayer.setOnCompletionListener(completed);
		mediaplayer.setOnPreparedListener(prepared);
		mediaplayer.setOnErrorListener(errored);
	}
	OnPreparedListener prepared = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			medialistener.onPrepared();
		}
	};
	OnCompletionListener completed = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mediaplayer.reset();
			medialistener.onCompleted();
		}
	};
	OnErrorListener errored = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mediaplayer.reset();
			mediaplayer.release();
			medialistener.onErrored();
			// Returning false reports the error as unhandled, in which case MediaPlayer also calls
			// the completion listener.
			return false;
		}
	};
	public void prepare(AssetManager assetMgr, String path) throws IOException {
		mediaplayer.stop();
		mediaplayer.reset();
		AssetFileDescriptor afd = assetMgr.openFd(path);
		log.info(afd.getFileDescriptor() + "," + afd.getStartOffset() + "," + afd.getLength());
		mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// setDataSource keeps its own reference to the descriptor, so the asset can be closed
		// before prepare.
		afd.close();
		mediaplayer.prepare();
	}
	public void prepare(String path) throws IOException {
		mediaplayer.stop();
		mediaplayer.reset();
		mediaplayer.setDataSource(path);
		mediaplayer.prepare();
	}
	/**
	 * Reuses the current source: stop followed by prepare returns a stopped player to the prepared
	 * state, so start can play it again.
	 */
	public void prepare() throws IOException {
		mediaplayer.stop();
		mediaplayer.prepare();
	}
	public void release(){
		mediaplayer.release();
	}
	public void reset(){
		mediaplayer.reset();
	}
	public void start() {
		if (!mediaplayer.isPlaying()) {
			mediaplayer.start();
			ispaused = false;
			medialistener.onStart();
		}
	}
	public void stop() {
		if (mediaplayer.isPlaying()) {
			mediaplayer.stop();
			medialistener.onStop();
		}
	}
	// toggles between paused and playing
	public void pause() {
		if (mediaplayer.isPlaying() && !ispaused) {
			mediaplayer.pause();
			ispaused = true;
			medialistener.onPause();
		} else if (!mediaplayer.isPlaying() && ispaused) {
			mediaplayer.start();
			ispaused = false;
			medialistener.onResume();
		}
	}
	public int getDuration() {
		return mediaplayer.getDuration();
	}
	public int getPosition() {
		return mediaplayer.getCurrentPosition();
	}
	/**
	 * Returns the requested position unchanged, not the position actually reached.
	 */
	public int seek(int whereto) {
		mediaplayer.seekTo(whereto);
		return whereto;
	}
}
