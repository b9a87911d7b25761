/*
 * Plays one video, given by a URI and offset from the launching intent, in a full-screen activity
 * that chooses its layout by the current screen orientation. Touch, buttons and the seek bar drive
 * a ZuvVideoPlayer, and that player reports back through its Listener to restore position, start
 * playback and size the surface. While playing, a Timer posts a message each second to a
 * main-thread Handler, which copies the player's duration and position into the shared fields and
 * the progress views. Those two fields carry state across pause, resume and recreation: onPause or
 * onSaveInstanceState record them, and replay or onPrepared seek back to them.
 */
package cc.zuv.android.hardware.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cc.zuv.android.hardware.R;
import cc.zuv.android.hardware.player.ZuvVideoPlayer;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvVideoPlayerActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger(ZuvVideoPlayerActivity.class);

	/**
	 * Intent extra keys: the URI is read as a String and the offset as a long, which defaults to 0
	 * when absent.
	 */
	public static final String EXTRA_VIDEO_URI = "_VIDEO_URI_";
	public static final String EXTRA_VIDEO_OFFSET = "_VIDEO_OFFSET_";

	private SurfaceView surfaceview;
	private ZuvVideoPlayer player;

	/**
	 * Player position and duration, in the units getFormatTime treats as milliseconds; 0 means
	 * unknown or nothing to restore.
	 */
	private int position;
	private int duration;
	/**
	 * Orientation captured once in onCreate; layout, icons and sizing all follow this value, not
	 * later rotations.
	 */
	private int orientat;
	private int m_winwidth;
	private int m_winheight;
	private Timer m_timer;
	/**
	 * Set to start playback once from onPrepared; cleared after that use.
	 */
	private boolean autostart = false;

	private TextView tv_position;
	private TextView tv_duration;

	private SeekBar sb_process;

	private ImageView ctl_float_play;
	private ImageView ctl_fixed_play;
	private ImageView ctl_fullscreen;

	public static final String KEY_POSITION = "position";
	public static final String KEY_DURATION = "duration";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.info("[onCreate]");

		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		orientat = getResources().getConfiguration().orientation;
		if (orientat == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.zuvplayer_activity_land);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			setContentView(R.layout.zuvplayer_activity_port);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		String uri = getIntent().getStringExtra(EXTRA_VIDEO_URI);
		long offset = getIntent().getLongExtra(EXTRA_VIDEO_OFFSET, 0);
		logger.info("uri : " + uri + "," + offset);

		initWin();
		find();

		// SurfaceView
		surfaceview = (SurfaceView) findViewById(R.id.video_container);
		// With no video size known yet, this sizes the surface to the default 16:9 or full-screen
		// box; onSizeChanged resizes it later with the real dimensions.
		setDisplay(0, 0);
		// 要播放视频的画面一定最要设置为可触摸模式
		surfaceview.setFocusable(true);
		surfaceview.setFocusableInTouchMode(true);
		surfaceview.requestFocus(); // 获取焦点

		// 初始化播放器
		player = new ZuvVideoPlayer(listener, surfaceview);
		player.setVideoPath(uri, offset);

		bind();
		autostart = true;
	}

	private void bind() {
		// 点击全屏控制浮动播放控制开始播放/暂停播放
		surfaceview.setOnTouchListener(touchlistener);
		ctl_float_play.setOnClickListener(playlistener);
		ctl_fixed_play.setOnClickListener(playlistener);
		ctl_fullscreen.setOnClickListener(screenlistener);
		// 拖动进度调整播放位置
		sb_process.setOnSeekBarChangeListener(seeklistener);
	}

	private void find() {
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		sb_process = (SeekBar) findViewById(R.id.sb_process);
		ctl_float_play = (ImageView) findViewById(R.id.ctl_float_play);
		ctl_fixed_play = (ImageView) findViewById(R.id.ctl_fixed_play);
		ctl_fullscreen = (ImageView) findViewById(R.id.ctl_fullscreen);
	}

	private void initWin() {
		WindowManager m_winm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		m_winm.getDefaultDisplay().getMetrics(dm);
		m_winwidth = dm.widthPixels;
		m_winheight = dm.heightPixels;
		logger.info("screen : " + m_winwidth + "," + m_winheight);
	}

	/**
	 * Stops the timer and drops queued progress messages before releasing the player, so no queued
	 * update reaches it after destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		logger.info("[onDestroy]");
		cancelTimer();
		handler.removeMessages(PROGRESS_CHANGED);
		player.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.info("[onPause]");
		// Values are captured before pausing so replay on resume can seek back to the same point.
		duration = player.getDuration();
		position = player.getPosition();
		setUI(false);
		player.pause();
		logger.info("[onPause]: " + position + "/" + duration);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("[onResume]");

		replay();
		logger.info("[onResume]: " + position + "/" + duration);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		logger.info("[onSaveInstanceState]");

		// Keys are written only for positive values, so a missing key reads back as 0 in
		// onRestoreInstanceState, which replay and onPrepared treat as nothing to restore.
		duration = player.getDuration();
		position = player.getPosition();
		if (duration > 0) {
			savedInstanceState.putInt(KEY_DURATION, duration);
		}
		if (position > 0) {
			savedInstanceState.putInt(KEY_POSITION, position);
		}
		logger.info("[onSaveInstanceState]: " + position + "/" + duration);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		logger.info("[onRestoreInstanceState]");
		duration = savedInstanceState.getInt(KEY_DURATION);
		position = savedInstanceState.getInt(KEY_POSITION);
		// onResume, which follows, replays from here.
		logger.info("[onRestoreInstanceState]: " + position + "/" + duration);
	}

	/**
	 * Called by onResume. It resumes only when a position above 0 is known. A fresh start with
	 * position 0 is left to onPrepared through the autostart flag.
	 */
	private void replay() {

		autostart = true;
		if (duration > 0) {
			player.setDuration(duration);
			setDuration(duration);
		}
		if (position > 0) {
			// A preparation failure is printed, and nothing is resumed.
			if (!player.isPrepared()) {
				try {
					player.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			// The bar and label are updated before the seek so the UI shows the restored point at
			// once.
			setPosition(position);
			player.seek(position);
			if (!player.isPlaying()) {
				setUI(true);
				player.start();
				startTimer();
			}
		}
	}

	/**
	 * Gestures come first; only when the detector does not consume the event is it turned into a
	 * click.
	 */
	OnTouchListener touchlistener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = mGestureDetector.onTouchEvent(event);
			if (!result) {
				return v.performClick();
			}
			return result;
		}
	};

	GestureDetector mGestureDetector = new GestureDetector(new SimpleOnGestureListener() {
		// Taking the down event is what lets the rest of the gesture arrive.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		// Double tap flips the requested orientation; single tap, confirmed so it is not half of a
		// double tap, toggles play and pause.
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			toggleWin();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			doplay();
			return true;
		}
	});

	OnSeekBarChangeListener seeklistener = new OnSeekBarChangeListener() {

		// Last progress set by the user's drag; programmatic updates from the timer are ignored so
		// they cannot overwrite it mid-drag.
		private int curr = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				curr = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			logger.info("onStartTrackingTouch : " + curr);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek happens only on release, not on every drag step.
			logger.info("onStopTrackingTouch : " + curr);
			seekBar.setProgress(curr);
			player.seek(curr);
		}
	};

	OnClickListener screenlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleWin();
		}
	};

	OnClickListener playlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doplay();
		}
	};

	/**
	 * Prepares on demand, returning without change if that fails, then toggles: pause when
	 * playing, otherwise start and ensure the progress timer runs.
	 */
	private void doplay() {
		if (!player.isPrepared()) {
			try {
				player.prepare();
			} catch (IOException e) {
				logger.error("加载错误", e);
				return;
			}
		}
		if (player.isPlaying()) {
			setUI(false);
			player.pause();
		} else {
			setUI(true);
			player.start();
			startTimer();
		}
	}

	private static final int PROGRESS_CHANGED = 0;

	/**
	 * The Timer thread cannot touch views, so it only sends PROGRESS_CHANGED here and this
	 * main-thread Handler does the UI work. Zero readings are skipped so a briefly unknown value
	 * does not wipe the shown time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				if (player.getDuration() > 0) {
					duration = player.getDuration();
					setDuration(duration);
				}
				if (player.getPosition() > 0) {
					position = player.getPosition();
					setPosition(position);
				}
				break;
			default:
				break;
			}
		}
	};

	ZuvVideoPlayer.Listener listener = new ZuvVideoPlayer.Listener() {

		@Override
		public void onCompleted() {

			// Reset only when the player's position at completion has reached the duration. A
			// completion reported earlier than that leaves the state untouched, so playback can
			// resume from where it stopped.
			position = player.getPosition();
			if (duration > 0 && position >= duration) {
				duration = 0;
				position = 0;

				setDuration(0);
				setPosition(0);
				setUI(false);
				cancelTimer();
				player.reset();
			}
		}

		// Restores any saved duration and position into both the player and the bar, then starts
		// playback only if autostart is still set, clearing it so later preparations do not
		// auto-play.
		@Override
		public void onPrepared() {
			if (duration > 0) {
				setDuration(duration);
				player.setDuration(duration);
			}
			if (position > 0) {
				setPosition(position);
				player.seek(position);
			}
			if (autostart) {
				setUI(true);
				player.start();
				startTimer();
				autostart = false;
			}
		}

		@Override
		public void onError(int what, int extra) {
			// Recovery is a reset followed by a fresh prepare; a second failure is only logged.
			logger.info("onError : " + what + "," + extra);
			player.reset();
			try {
				player.prepare();
			} catch (IOException e) {
				logger.error("加载错误", e);
			}
		}

		@Override
		public void onInfo(int what, int extra) {
			logger.info("onInfo : " + what + "," + extra);
		}

		@Override
		public void onBufferingUpdate(int percent) {
			// The bar's max is the duration (setDuration), so the percent is scaled to it.
			sb_process.setSecondaryProgress((int) ((long) percent * sb_process.getMax() / 100));
		}

		@Override
		public void onSeekComplete() {
		}

		@Override
		public void onShowController(boolean isShow) {
			int v = isShow ? View.VISIBLE : View.GONE;
			ctl_float_play.setVisibility(v);
		}

		// Inverts the floating play button's visibility based on whether it is currently shown.
		@Override
		public void onToggleController() {
			int v = ctl_float_play.isShown() ? View.GONE : View.VISIBLE;
			ctl_float_play.setVisibility(v);
		}

		@Override
		public void onSizeChanged(int width, int height) {
			setDisplay(width, height);
		}

	};

	/**
	 * The seek bar works directly in player units: progress is the position and, in setDuration,
	 * max is the duration.
	 */
	private void setPosition(int position) {
		sb_process.setProgress(position);
		String text = position > 0 ? getFormatTime(position) : getString(R.string._$hardware_label_process_zero);
		tv_position.setText(text);
	}

	private void setDuration(int duration) {
		sb_process.setMax(duration);
		String text = duration > 0 ? getFormatTime(duration) : getString(R.string._$hardware_label_process_zero);
		tv_duration.setText(text);
	}

	/**
	 * Portrait with a known size scales the video to the screen width keeping its aspect, e.g.
	 * screen width 1080 and video 640x360 give 1080 by 607. Landscape with a known size only fixes
	 * the buffer size. With an unknown size, portrait uses a 16:9 box (1080 wide gives 607 high)
	 * and landscape fills the screen.
	 */
	private void setDisplay(int videowidth, int videoheight) {
		float STD_WIDTH = 16;
		float STD_HEITHT = 9;
		float std_pi = STD_HEITHT / STD_WIDTH;

		if (videowidth != 0 && videoheight != 0) {
			if (orientat == Configuration.ORIENTATION_PORTRAIT) {
				if (videowidth != m_winwidth) {
					float pi = (float) m_winwidth / (float) videowidth;
					videoheight = (int) (videoheight * pi);
					videowidth = m_winwidth;
				}
				ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
				lp.width = videowidth;
				lp.height = videoheight;
				surfaceview.setLayoutParams(lp);
			}
			surfaceview.getHolder().setFixedSize(videowidth, videoheight);
		} else {
			if (orientat == Configuration.ORIENTATION_PORTRAIT) {
				ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
				lp.width = m_winwidth;
				lp.height = (int) (m_winwidth * std_pi);
				surfaceview.setLayoutParams(lp);
			} else {
				ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
				lp.width = m_winwidth;
				lp.height = m_winheight;
				surfaceview.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Based on orientat from onCreate, so each call asks for the opposite of the orientation the
	 * activity started in.
	 */
	private void toggleWin() {
		if (orientat == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * True means playing: the fixed button shows the pause icon for the orientation and the
	 * floating play button is hidden; false shows the play icon and the floating button.
	 */
	private void setUI(boolean isplay) {
		if (isplay) {
			int resid = orientat == Configuration.ORIENTATION_PORTRAIT
					? R.drawable.zuvplayer_ic_pause_port
					: R.drawable.zuvplayer_ic_pause_land;
			ctl_fixed_play.setImageResource(resid);
			ctl_float_play.setVisibility(View.GONE);
		} else {
			int resid = orientat == Configuration.ORIENTATION_PORTRAIT
					? R.drawable.zuvplayer_ic_play_port
					: R.drawable.zuvplayer_ic_play_land;
			ctl_fixed_play.setImageResource(resid);
			ctl_float_play.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so the field is nulled for startTimer to build a
	 * new one.
	 */
	private void cancelTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	/**
	 * The null check makes repeated calls harmless: one timer at most, first tick at once, then
	 * every 1000 ms.
	 */
	private void startTimer() {
		if (m_timer == null) {
			m_timer = new Timer();
			m_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(PROGRESS_CHANGED);
				}
			}, 0, 1000);
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds; e.g. 3725000 becomes 3725 s, 62 minutes
	 * so 1 hour, 2 minutes and 5 seconds, giving "01:02:05". Zero or negative input falls back to
	 * the zero label.
	 */
	public String getFormatTime(int time) {
		if (time > 0 && time <= Integer.MAX_VALUE) {
			time /= 1000;
			int minute = time / 60;
			int hour = minute / 60;
			int second = time % 60;
			minute %= 60;
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
		} else {
			return getString(R.string._$hardware_label_process_zero);
		}
	}
}
