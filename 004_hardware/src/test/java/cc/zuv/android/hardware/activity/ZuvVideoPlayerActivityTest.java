/*
 * Drives the video player activity under Robolectric, with a shadow media player that reports one
 * 125000 ms movie that takes 10 ms to prepare. build makes the launch intent, and text and icon
 * read labels and the play button's image resource. play moves the main looper's fake clock
 * forward, then idles the looper every 50 ms of real time for up to four seconds until the
 * position label matches, so updates that reach the looper late still run. The first test plays,
 * pauses, seeks, saves state and restores it into a second activity. The second checks the
 * landscape layout and pausing by a tap.
 */
package cc.zuv.android.hardware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.zuv.android.hardware.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ZuvVideoPlayerActivityTest {

	/**
	 * Any path works here, because the media info provider at the start of each test answers every
	 * data source with the same movie.
	 */
	private static final String MOVIE = "/sdcard/movie.mp4";

	/** The device's media player knows a movie of 2:05 that takes 10 ms to prepare. */
	@Before
	public void movie() {
		// The provider is static shadow state, so it is set again before each test rather than
		// once for the class.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// 125000 ms is 2 min 5 s, shown as "00:02:05". The 10 ms preparation is why the
				// play calls add 10 to whole seconds, as in 3010 and 1010.
				return new ShadowMediaPlayer.MediaInfo(125000, 10);
			}
		});
	}

	/**
	 * Returns a controller that has not been started, so a caller can choose setup() or the
	 * create(state) chain. The offset extra is always 0, so any other start position must come
	 * from saved state.
	 */
	private static ActivityController<ZuvVideoPlayerActivity> build() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZuvVideoPlayerActivity.class);
		intent.putExtra(ZuvVideoPlayerActivity.EXTRA_VIDEO_URI, MOVIE);
		intent.putExtra(ZuvVideoPlayerActivity.EXTRA_VIDEO_OFFSET, 0L);
		return Robolectric.buildActivity(ZuvVideoPlayerActivity.class, intent);
	}

	private static String text(ZuvVideoPlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(ZuvVideoPlayerActivity activity) {
		// The drawable's shadow keeps the resource id it was loaded from, which lets the asserts
		// tell the play drawable from the pause drawable.
		return shadowOf(((ImageView) activity.findViewById(R.id.ctl_fixed_play)).getDrawable()).getCreatedFromResId();
	}

	/** Lets the player prepare and play for a while, then waits for the progress timer's next tick. */
	private static void play(ZuvVideoPlayerActivity activity, long millis, String position) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		for (long deadline = System.currentTimeMillis() + 4000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (text(activity, R.id.tv_position).equals(position)) {
				return;
			}
		}
		assertEquals(position, text(activity, R.id.tv_position));
	}

	@Test
	public void playsPausesSeeksAndKeepsItsPlaceAcrossSavedState() throws Exception {
		ActivityController<ZuvVideoPlayerActivity> controller = build().setup();
		ZuvVideoPlayerActivity activity = controller.get();
		// Before play starts, the duration label still shows zero.
		assertEquals("00:00:00", text(activity, R.id.tv_duration));
		// 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, hence "01:02:05".
		assertEquals("01:02:05", activity.getFormatTime(3725000));

		activity.findViewById(R.id.ctl_fixed_play).performClick();
		// 3010 ms is 10 ms of preparation plus 3000 ms of playback, so the position label should
		// read "00:00:03".
		play(activity, 3010, "00:00:03");
		assertEquals("00:02:05", text(activity, R.id.tv_duration));
		// half of the movie is buffered: half of the bar
		activity.listener.onBufferingUpdate(50);
		// Secondary progress is in milliseconds of the movie: 50% of 125000 is 62500.
		assertEquals(62500, ((SeekBar) activity.findViewById(R.id.sb_process)).getSecondaryProgress());
		assertEquals(R.drawable.zuvplayer_ic_pause_port, icon(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.ctl_float_play).getVisibility());

		// A second click on the same button pauses. The icon turns back to play and the floating
		// play button reappears, and a click on that button resumes play.
		activity.findViewById(R.id.ctl_fixed_play).performClick();
		assertEquals(R.drawable.zuvplayer_ic_play_port, icon(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ctl_float_play).getVisibility());
		activity.findViewById(R.id.ctl_float_play).performClick();
		assertEquals(R.drawable.zuvplayer_ic_pause_port, icon(activity));

		// the user drags the bar to 1:00
		SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_process);
		// The listener is taken from the shadow and driven through start, change and stop by hand,
		// with fromUser true, as a real drag would.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 60000, true);
		drag.onStopTrackingTouch(bar);
		// No clock advance is needed: after the seek to 60000 ms the label only has to pick up the
		// new position.
		play(activity, 0, "00:01:00");

		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		assertEquals(125000, state.getInt(ZuvVideoPlayerActivity.KEY_DURATION));
		// The position is compared in whole seconds because playback may have gone a few
		// milliseconds past 60000 before the save.
		assertEquals(60, state.getInt(ZuvVideoPlayerActivity.KEY_POSITION) / 1000);
		controller.pause().stop().destroy();

		// The bundle goes to both create and restoreInstanceState. Since the fresh intent's offset
		// is 0, the 1:00 position can only come from the bundle.
		ZuvVideoPlayerActivity restored = build().create(state).start().restoreInstanceState(state).resume().get();
		assertEquals("00:02:05", text(restored, R.id.tv_duration));
		assertEquals("00:01:00", text(restored, R.id.tv_position));
		// 1100 ms covers the new 10 ms preparation plus just over a second, which is enough to
		// reach 61 s.
		play(restored, 1100, "00:01:01");
		// the movie plays to its end: the screen is reset for the next tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals(R.drawable.zuvplayer_ic_play_port, icon(restored));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeOpensFullScreenWithItsOwnIcons() throws Exception {
		ZuvVideoPlayerActivity activity = build().setup().get();
		// Under the land qualifier the window must carry FLAG_FULLSCREEN.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		activity.findViewById(R.id.ctl_fixed_play).performClick();
		play(activity, 1010, "00:00:01");
		// Landscape uses its own pause and play drawables, which end in _land.
		assertEquals(R.drawable.zuvplayer_ic_pause_land, icon(activity));
		// a tap on the picture pauses it
		int[] at = new int[2];
		// The tap is placed 5 px inside the video container, using its position in the window.
		activity.findViewById(R.id.video_container).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point form a single tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		// Moving the clock 400 ms lets any work the tap schedules on the main looper, delayed work
		// included, run before the icon is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(R.drawable.zuvplayer_ic_play_land, icon(activity));
	}
}
