/*
 * Full-screen-capable video player screen. It reads a URI and a start offset from the launching
 * intent, sizes a SurfaceView to the screen and hands both to a ZuvVideoPlayer, whose callbacks
 * arrive through MyListener. Taps, double taps, the two play buttons and the seek bar all drive
 * that one player instance. A one-second Timer posts PROGRESS_CHANGED messages to a Handler that
 * copies the player's position and duration into the seek bar and time labels. Position and
 * duration are kept in fields and in the saved-state bundle, and are reapplied in replay or
 * onPrepared; the autostart flag lets creation and resume start playback on the next prepared
 * callback.
 */
package cc.zuv.android.hardware.activity;

import android.app.Activity;
import android.content.Context;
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
	private static final Logger log = LoggerFactory
			.getLogger(ZuvVideoPlayerActivity.class);
	
	/**
	 * Intent extra keys: the URI is read as a string, and the offset as a long that defaults to 0
	 * when absent.
	 */
	public static final String EXTRA_VIDEO_URI = "_VIDEO_URI_";
	public static final String EXTRA_VIDEO_OFFSET = "_VIDEO_OFFSET_";
	
	private ZuvVideoPlayer player;
	private SurfaceView surfaceview;
	//aspect控制
	private int orientat;
	/**
	 * Screen size in pixels from initWin, read by setDisplay to size the surface.
	 */
	private int m_winwidth;
	private int m_winheight;
	/**
	 * Non-null exactly while progress polling runs; startTimer and cancelTimer keep that pairing.
	 */
	private Timer m_timer;
	//播放控制button
	private ImageView ctl_float_play;
	private ImageView ctl_fixed_play;
	private ImageView ctl_fullscreen;
	// 播放进度信息
	private SeekBar sb_process;
	private TextView tv_duration;
	private TextView tv_position;
	//横竖屏,onPause/onResume处理,播放信息
	private int position;
	private int duration;
	/**
	 * Set in onCreate and replay so that the next onPrepared starts playback once; onPrepared
	 * clears it.
	 */
	private boolean autostart = false;
	public static final String KEY_POSITION = "position";
	public static final String KEY_DURATION = "duration";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.info("[onCreate]");
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		orientat = getResources().getConfiguration().orientation;
		if (orientat == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.zuvplayer_activity_land);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			setContentView(R.layout.zuvplayer_activity_port);
			this.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		String uri = getIntent().getStringExtra( EXTRA_VIDEO_URI);
		long offset = getIntent().getLongExtra( EXTRA_VIDEO_OFFSET, 0);
		log.info("uri : "+uri + "," + offset);
		// initWin must run before setDisplay, which reads m_winwidth and m_winheight; find and the
		// surface lookup must run before bind attaches the listeners.
		initWin();
		find();
		surfaceview = (SurfaceView) findViewById( R.id.video_container);
		// A zero size selects a 16:9 box in portrait, or the whole screen otherwise, until
		// onSizeChanged reports the real video size.
		setDisplay(0,0);
		surfaceview.setFocusable(true);
		surfaceview.setFocusableInTouchMode(true);
		surfaceview.requestFocus();
		player = new ZuvVideoPlayer( listener, surfaceview);
		player.setVideoPath( uri, offset);
		bind();
		this.autostart = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		log.info("[onDestroy]");
		// The timer is stopped and pending progress messages are dropped before the player is
		// destroyed, so handleMessage cannot query it afterwards.
		cancelTimer();
		handler.removeMessages(PROGRESS_CHANGED);
		player.destroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		log.info("[onPause]");
		// Snapshot taken before pausing, so that replay in onResume can seek back to it.
		duration = player.getDuration();
		position = player.getPosition();
		setUI( false);
		player.pause();
		log.info("[onPause]: " + position + "/" + duration);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		log.info("[onResume]");
		// When position is zero, as on a fresh start, replay only sets autostart and leaves
		// starting to onPrepared.
		replay();
		log.info("[onResume]: " + position + "/" + duration);
	}

	@Override
	public void onSaveInstanceState( Bundle outState) {
		super.onSaveInstanceState(outState);
		log.info("[onSaveInstanceState]");
		duration = player.getDuration();
		position = player.getPosition();
		// Zero values are not written, and getInt returns 0 for a missing key, so an unknown value
		// comes back as zero.
		if( duration > 0) outState.putInt( KEY_DURATION, duration);
		if( position > 0) outState.putInt( KEY_POSITION, position);
		log.info("[onSaveInstanceState]: " + position + "/" + duration);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState( savedInstanceState);
		log.info("[onRestoreInstanceState]");
		duration = savedInstanceState.getInt( KEY_DURATION);
		position = savedInstanceState.getInt( KEY_POSITION);
		log.info("[onRestoreInstanceState]: " + position + "/" + duration);
	}

	/**
	 * Reapplies saved values. A nonzero position forces a prepare first, and an IOException
	 * aborts. It then seeks and starts only if the player is not already playing; for example,
	 * position 42000 sets the bar to 42000, seeks there and restarts the timer.
	 */
	private void replay() {
		this.autostart = true;
		//恢复Duration/CurrentPosition
		if( duration > 0) {
			player.setDuration( duration);
			setDuration( duration);
		}
		if( position > 0) {
			if( !player.isPrepared()) {
				try {
					player.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			setPosition( position);
			player.seek( position);
			if( !player.isPlaying()) {
				setUI( true);
				player.start();
				startTimer();
			}
		}
	}
	
	OnTouchListener touchlistener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Gestures the detector does not consume fall through to performClick, so the view's
			// click handling still sees the touch.
			boolean result = mGestureDetector.onTouchEvent(event);
			if (!result) {
				return v.performClick(); //接受当前事件，不再往上级子件派发
			}
			return result;
		}
	};
	
	GestureDetector mGestureDetector = new GestureDetector(
			new SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Taking the down event is what lets the rest of the gesture arrive.
					return true;
				}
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
		// Only drags by the user update curr; the timer's programmatic setProgress calls pass
		// fromUser false and leave it alone.
		private int curr = 0;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if( fromUser) curr = progress;
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			log.info("onStartTrackingTouch : " + curr);
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			log.info("onStopTrackingTouch : " + curr);
			// The bar's max is the duration, so the dragged progress is already in the player's
			// position units and is passed directly to seek.
			seekBar.setProgress(curr);
			player.seek( curr);
		}
	};
	
	OnClickListener screenlistener = new OnClickListener() {
		@Override
		public void onClick( View v) {
			toggleWin();
		}
	};
	
	OnClickListener playlistener = new OnClickListener() {
		@Override
		public void onClick( View v) {
			doplay();
		}
	};
	
	private void doplay() {
		// Prepares lazily on the first tap. If prepare throws, the error is logged and the tap does
		// nothing more.
		if( !player.isPrepared()) {
			try {
				player.prepare(); // 准备
			} catch (IOException e) {
				log.error("加载错误",e);
				return;
			}
		}
		// Each call flips the state: pause when playing, otherwise start and begin progress
		// polling.
		if( player.isPlaying()) {
			setUI( false);
			player.pause();
		}else {
			setUI( true);
			player.start();
			startTimer();
		}
	}
	
	/**
	 * An orientation other than portrait, including undefined, requests portrait.
	 */
	private void toggleWin() {
		if( orientat == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	ZuvVideoPlayer.Listener listener = new MyListener();
	private class MyListener implements ZuvVideoPlayer.Listener
	{
		@Override
		public void onCompleted() {
			// Only a real end of playback clears the state: the player's position at completion
			// must have reached the duration. The counters, UI and timer are then reset, so the
			// next tap starts from zero.
			position = player.getPosition();
			if( duration > 0 && position >= duration) {
				duration = 0; position = 0;
				setDuration( 0); setPosition( 0);
				setUI(false); cancelTimer();
				player.reset();
			}
		}
		@Override
		public void onPrepared() {
			// Restores values saved across a pause or a state restore before autostart; the seek
			// happens before start, so playback resumes at the saved point.
			if( duration > 0) {
				setDuration( duration);
				player.setDuration( duration);
			}
			if( position > 0) {
				setPosition( position);
				player.seek( position);
			}
			if( autostart){
				setUI( true);
				player.start();
				startTimer();
				autostart = false;
			}
		}
		@Override
		public void onSeekComplete() {
		}
		/**
		 * For example, 50 percent of a max of 120000 gives a secondary progress of 60000; widening
		 * to long keeps percent times max from overflowing int.
		 */
		@Override
		public void onBufferingUpdate(int percent) {
			// The bar's max is the duration (setDuration), so the percent is scaled to it.
			sb_process.setSecondaryProgress((int) ((long) percent * sb_process.getMax() / 100));
		}
		@Override
		public void onError(int what, int extra) {
			log.info("onError : " + what + "," +extra);
			// The player is reset and prepared again; if that prepare throws, the error is only
			// logged, and doplay retries prepare on the next tap if isPrepared reports false.
			player.reset();
			try {
				player.prepare();
			} catch (IOException e) {
				log.error("加载错误",e);
			}
		}
		@Override
		public void onInfo(int what, int extra) {
			log.info("onInfo : " + what + "," +extra);
		}
		@Override
		public void onSizeChanged(int width, int height) {
			setDisplay( width,height);
		}
		@Override
		public void onShowController(boolean show) {
			int v = show ? View.VISIBLE:View.GONE;
			ctl_float_play.setVisibility(v);
		}

		@Override
		public void onToggleController() {
			// isShown is also false when an ancestor is hidden, in which case this makes the
			// button visible.
			int v = ctl_float_play.isShown() ? View.GONE:View.VISIBLE;
			ctl_float_play.setVisibility(v);
		}
	};
	
	private void setPosition( int position) {
		sb_process.setProgress(position);
		// Zero or negative values show the zero label resource instead of a formatted time.
		String text = position > 0 ? getFormatTime(position): getString(R.string._hardware_player_label_process_zero_);
		tv_position.setText(text);
	}
	
	private void setDuration( int duration) {
		sb_process.setMax(duration);
		String text = duration > 0 ? getFormatTime(duration): getString(R.string._hardware_player_label_process_zero_);
		tv_duration.setText( text);
	}
	
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * The handler runs on the thread that created it, the activity's thread, so the views are
	 * updated there rather than on the Timer thread. Zero readings from the player are ignored,
	 * which keeps the last known values on screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PROGRESS_CHANGED:
					if( player.getDuration() > 0) {
						duration = player.getDuration();
						setDuration( duration);
					}
					if( player.getPosition() > 0 ) {
						position = player.getPosition();
						setPosition( position);
					}
				break;
				default:
				break;
			}
		}
	};

	/**
	 * Example in portrait with a screen width of 1080: with no video size the surface is 1080x607
	 * (1080 times 9/16). A 640x360 video scales by 1.6875 to 1080x607. In landscape a known video
	 * size leaves the layout params alone and only fixes the holder's buffer size.
	 */
	private void setDisplay(int videowidth, int videoheight) {
		final float STD_WIDTH = 16;
		final float STD_HEITHT = 9;
		final float std_pi = STD_HEITHT / STD_WIDTH;
		float pi;
		if( videowidth==0 || videoheight==0) {
			if( orientat==Configuration.ORIENTATION_PORTRAIT){
				ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
				lp.width = m_winwidth;
				lp.height = (int)(m_winwidth*std_pi);
				surfaceview.setLayoutParams( lp);
			}else{
				ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
				lp.width = m_winwidth;
				lp.height = m_winheight;
				surfaceview.setLayoutParams( lp);
			}
		}else {
			if( orientat==Configuration.ORIENTATION_PORTRAIT){
				if( videowidth != m_winwidth) {
					pi = m_winwidth/(float)videowidth;
					videoheight = (int)(videoheight*pi);
					videowidth = m_winwidth;
				}
				ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
				lp.width = videowidth;
				lp.height = videoheight;
				surfaceview.setLayoutParams( lp);
			}
			surfaceview.getHolder().setFixedSize(videowidth, videoheight);
		}
	}
	
	/**
	 * Swaps the fixed button icon for the current orientation and shows the floating play button
	 * only while paused.
	 */
	private void setUI( boolean isplay) {
		if( isplay) {
			int resid = orientat==Configuration.ORIENTATION_PORTRAIT ?
				R.drawable.zuvplayer_ic_pause_port:R.drawable.zuvplayer_ic_pause_land;
			ctl_fixed_play.setImageResource(resid);
			ctl_float_play.setVisibility(View.GONE);
		}else {
			int resid = orientat==Configuration.ORIENTATION_PORTRAIT ?
				R.drawable.zuvplayer_ic_play_port:R.drawable.zuvplayer_ic_play_land;
			ctl_fixed_play.setImageResource(resid);
			ctl_float_play.setVisibility(View.VISIBLE);
		}
	}
	
	private void cancelTimer() {
		if( m_timer != null) {
			m_timer.cancel(); m_timer = null;
		}
	}
	
	/**
	 * At most one timer exists; it fires at once and then every 1000 ms, and its thread only posts
	 * a message.
	 */
	private void startTimer() {
		if( m_timer == null) {
			m_timer = new Timer();
			m_timer.schedule(new TimerTask(){
				@Override
				public void run() {
					handler.sendEmptyMessage( PROGRESS_CHANGED);
				}
			}, 0, 1000); //每秒钟更新一次
		}
	}
	
	/**
	 * The metrics are read during onCreate, so the width and height match the orientation this
	 * instance was created in.
	 */
	private void initWin() {
		WindowManager m_winm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();  
		m_winm.getDefaultDisplay().getMetrics(dm);
		m_winwidth = dm.widthPixels;
		m_winheight = dm.heightPixels;
		log.info("screen : " + m_winwidth + "," + m_winheight);
	}
	
	private void find() {
		tv_position = (TextView)findViewById( R.id.tv_position);
		tv_duration = (TextView)findViewById( R.id.tv_duration);
		sb_process = (SeekBar)findViewById( R.id.sb_process);
		ctl_float_play = (ImageView) findViewById( R.id.ctl_float_play);
		ctl_fixed_play = (ImageView) findViewById( R.id.ctl_fixed_play);
		ctl_fullscreen = (ImageView) findViewById( R.id.ctl_fullscreen);
	}
	
	private void bind() {
		surfaceview.setOnTouchListener( touchlistener);
		ctl_float_play.setOnClickListener( playlistener);
		ctl_fixed_play.setOnClickListener( playlistener);
		ctl_fullscreen.setOnClickListener( screenlistener);
		sb_process.setOnSeekBarChangeListener( seeklistener);
	}

	/**
	 * Example: 3725000 becomes 3725 s, then minute 62, hour 1, second 5 and minute 2, giving
	 * "01:02:05"; a fixed locale keeps the digits as ASCII.
	 */
	public String getFormatTime(int time)
	{
		if( time <= 0 || time > Integer.MAX_VALUE) {
			return getString(R.string._hardware_player_label_process_zero_);
		}
		time /= 1000; //转成s
		int minute = time /60;
	    int hour = minute / 60;
	    int second = time % 60;
	    minute %= 60;
	    return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
	}
}
