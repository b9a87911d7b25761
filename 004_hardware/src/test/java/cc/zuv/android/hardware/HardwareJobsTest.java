/*
 * Exercises the hardware module's wrappers against the shadows of the Android media classes: the
 * audio, sound-pool and video players, the audio and video recorders, the microphone-to-speaker
 * mixer, volume, media scanning and text to speech. Private fields are read by reflection to reach
 * the framework object each wrapper owns. Listener callbacks are logged as strings into calls, and
 * their order is compared as a whole. Work on other threads is waited for with polling loops
 * capped at a few seconds, and main-looper work with an explicit idle.
 */
package cc.zuv.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.SurfaceView;

import cc.zuv.android.hardware.mediascanner.ZuvMediaScannerNotifier;
import cc.zuv.android.hardware.mixer.ZuvMixer;
import cc.zuv.android.hardware.player.ZuvAudioPlayer;
import cc.zuv.android.hardware.player.ZuvSoundPlayer;
import cc.zuv.android.hardware.player.ZuvVideoPlayer;
import cc.zuv.android.hardware.recorder.ZuvAudioRecord;
import cc.zuv.android.hardware.recorder.ZuvVideoRecord;
import cc.zuv.android.hardware.tts.iflytec.IflyNativeService;
import cc.zuv.android.hardware.volume.ZuvVolume;

import com.android.providers.media.MediaStoreProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HardwareJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test gets a fresh list, since JUnit makes a new test object for every test method.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** Every source the device's media player opens lasts 5 s and prepares at once. */
	@Before
	public void media() {
		// The shadow player prepares only sources it has media info for; this provider answers for
		// every source with a 5000 ms duration, which getDuration checks later.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(5000, 0);
			}
		});
	}

	/**
	 * getDeclaredField looks only in the owner's own class, not its superclasses; a wrong name
	 * throws NoSuchFieldException and fails the test.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void audioPlayerPreparesStartsPausesResumesAndStops() throws Exception {
		ZuvAudioPlayer player = new ZuvAudioPlayer(new ZuvAudioPlayer.Listener() {
			public void onPrepared() { calls.add("prepared"); }
			public void onCompleted() { calls.add("completed"); }
			public void onErrored() { calls.add("errored"); }
			public void onStart() { calls.add("start"); }
			public void onStop() { calls.add("stop"); }
			public void onPause() { calls.add("pause"); }
			public void onResume() { calls.add("resume"); }
		});
		// EMULATE makes calls in a wrong player state behave as on a device instead of throwing at
		// once, so the repeated start and pause below run through.
		shadowOf((MediaPlayer) field(player, "mediaplayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.prepare(app.getAssets(), "beep.ogg");
		// Preparing completes through the main looper, so the looper must be idled before the
		// duration is read or start is called.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, player.getDuration());
		player.prepare("/sdcard/song.mp3");
		shadowOf(Looper.getMainLooper()).idle();
		// The second start adds nothing to calls, while the second pause is logged as resume: a
		// pause on a paused player resumes it.
		player.start();
		player.start();
		player.pause();
		player.pause();
		player.stop();
		// After stop the player must be prepared again before start; this no-argument prepare does
		// that and reports prepared.
		player.prepare();
		shadowOf(Looper.getMainLooper()).idle();
		player.start();
		// paused, started again, it pauses again
		player.pause();
		// A start after a pause is logged as start, not resume, so only a pause on a paused player
		// reports resume.
		player.start();
		player.pause();
		assertEquals(Arrays.asList("prepared", "prepared", "start", "pause", "resume", "stop", "prepared", "start",
				"pause", "start", "pause"), calls);
	}

	@Test
	public void soundPlayerPlaysPooledSoundsOnly() throws Exception {
		// Sounds are kept under the key they were pooled with: the asset name for the first, and
		// the number 7 for the raw resource.
		ZuvSoundPlayer player = new ZuvSoundPlayer();
		player.poolsound(app.getAssets(), "beep.ogg");
		player.poolsound(app, R.raw.beep, 7);
		player.playsound(7);
		player.playsound("beep.ogg");
		SoundPool pool = (SoundPool) field(player, "soundpool");
		// The shadow records plays by resource id, so only the raw resource's play can be checked
		// here; the asset play is not checked.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep));
		shadowOf(pool).clearPlayed();
		// Key 8 and an unknown name were never pooled, so nothing plays and no exception escapes.
		player.playsound(8);
		player.playsound("missing.ogg");
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void videoPlayerRunsStartAndSeekAskedBeforePrepare() throws Exception {
		SurfaceView view = new SurfaceView(app);
		ZuvVideoPlayer player = new ZuvVideoPlayer(new ZuvVideoPlayer.Listener() {
			public void onCompleted() { }
			public void onPrepared() { calls.add("prepared"); }
			public void onBufferingUpdate(int percent) { }
			public void onError(int what, int extra) { calls.add("error"); }
			public void onSeekComplete() { }
			public void onInfo(int what, int extra) { }
			public void onSizeChanged(int width, int height) { }
			public void onShowController(boolean show) { }
			public void onToggleController() { }
		}, view);
		player.setVideoPath("/sdcard/clip.mp4", 0);
		// A start and a seek asked before prepare are held: the player is not playing yet, and
		// both take effect once it is prepared.
		player.start();
		player.seek(3000);
		assertFalse(player.isPlaying());
		player.prepare();
		// The prepared callback comes through the main looper, so the looper must be idled; calls
		// holding only prepared shows no error was reported.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("prepared"), calls);
		// prepared, the clip plays from there, though it has no picture size
		assertTrue(player.isPlaying());
		// The held seek has been applied: the position is 3000 ms of the 5000 ms that the media
		// info gave.
		assertEquals(3000, player.getPosition());
		assertEquals(5000, player.getDuration());
	}

	@Test
	public void audioRecordRecordsTheMicIntoItsFile() throws Exception {
		ZuvAudioRecord record = new ZuvAudioRecord();
		record.prepare(app.getCacheDir() + "/voice.amr");
		record.start();
		assertTrue(record.isRunning());
		// The recorder is read from the field after start, and again below, because a new prepare
		// may put a different recorder there.
		MediaRecorder recorder = (MediaRecorder) field(record, "recorder");
		assertEquals(app.getCacheDir() + "/voice.amr", shadowOf(recorder).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		// prepared for another file while recording: the next recording goes there
		record.prepare(app.getCacheDir() + "/next.amr");
		// Preparing for a new file ends the running recording, so isRunning is false until the
		// next start.
		assertFalse(record.isRunning());
		record.start();
		recorder = (MediaRecorder) field(record, "recorder");
		assertEquals(app.getCacheDir() + "/next.amr", shadowOf(recorder).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		record.stop();
		assertFalse(record.isRunning());
	}

	@Test
	public void videoRecordTellsItsListener() throws Exception {
		ZuvVideoRecord record = new ZuvVideoRecord(new ZuvVideoRecord.Listener() {
			public void onPrepared() { calls.add("prepared"); }
			public void onErrored() { calls.add("errored"); }
			public void onStart() { calls.add("start"); }
			public void onStop() { calls.add("stop"); }
		});
		// The preview surface is given before prepare.
		record.rendView(new SurfaceView(app));
		record.prepare(app.getCacheDir() + "/clip.3gp");
		record.start();
		// A second start while recording adds no callback, so start appears only once in calls.
		record.start();
		assertTrue(record.isRunning());
		record.stop();
		assertEquals(Arrays.asList("prepared", "start", "stop"), calls);
	}

	@Test
	public void mixerReadsTheMicUntilStopped() throws Exception {
		final AtomicInteger reads = new AtomicInteger();
		// The shadow microphone fills each buffer with ones at once and counts each read, so work
		// on the mixer's own thread shows up as a growing count.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				reads.incrementAndGet();
				Arrays.fill(data, offset, offset + size, (byte) 1);
				return size;
			}
		});
		ZuvMixer mixer = new ZuvMixer();
		mixer.start();
		// The mixer reads on its own thread, so this waits up to 3 s for the first read rather
		// than sleeping for a fixed time.
		for (long deadline = System.currentTimeMillis() + 3000; reads.get() == 0 && System.currentTimeMillis() < deadline;) {
			Thread.sleep(10);
		}
		assertTrue(reads.get() > 0);
		// Taken before stop so the asserts below look at the very objects that were in use.
		AudioRecord mic = (AudioRecord) field(mixer, "m_in_rec");
		AudioTrack track = (AudioTrack) field(mixer, "m_out_trk");
		mixer.stop();
		// the microphone and the track are given back
		assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
		// Two reads of the count 100 ms apart must be equal, showing the reading thread has
		// stopped reading.
		Thread.sleep(100);
		int stopped = reads.get();
		Thread.sleep(100);
		assertEquals(stopped, reads.get());
		// started again, it records again
		mixer.start();
		// Waits for reads beyond the stopped count, proving that a second start begins a new
		// reading loop.
		for (long deadline = System.currentTimeMillis() + 3000; reads.get() == stopped && System.currentTimeMillis() < deadline;) {
			Thread.sleep(10);
		}
		mixer.stop();
		assertTrue(reads.get() > stopped);
	}

	@Test
	public void volumeAndModes() {
		// ZuvVolume works on the music stream: its maximum and current volume match STREAM_MUSIC
		// on the AudioManager.
		ZuvVolume volume = new ZuvVolume(app);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMaxVolume());
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertEquals(5, volume.getVolume());
		// Mode and ringer mode are set through the wrapper and read back through it.
		volume.setMode(AudioManager.MODE_IN_CALL);
		assertEquals(AudioManager.MODE_IN_CALL, volume.getMode());
		volume.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(AudioManager.RINGER_MODE_SILENT, volume.getRingerMode());
	}

	@Test
	public void mediaScannerHandsOnTheScannedUri() throws Exception {
		// The media provider must be registered for a scan to insert a row and yield a content
		// Uri.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		final List<Object> scanned = new ArrayList<Object>();
		// Scanning starts on construction, with no further call; the result arrives on another
		// thread, so the test polls for up to 3 s.
		new ZuvMediaScannerNotifier(app, "/sdcard/DCIM/a.jpg", new ZuvMediaScannerNotifier.Listener() {
			public void onComplete(String orign, String outpath, Uri uri) {
				scanned.addAll(Arrays.asList(orign, outpath, uri));
			}
		});
		for (long deadline = System.currentTimeMillis() + 3000; scanned.isEmpty() && System.currentTimeMillis() < deadline;) {
			Thread.sleep(10);
		}
		// The listener gets the original path, the scanned path and the Uri; the first image row
		// in an empty store gets id 1, so the Uri ends in 1.
		assertEquals("/sdcard/DCIM/a.jpg", scanned.get(0));
		assertEquals("/sdcard/DCIM/a.jpg", scanned.get(1));
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), scanned.get(2));
	}

	@Test
	public void textToSpeechIsOneInstanceThatQueuesText() {
		// instance returns the same object each time it is called with the same context.
		IflyNativeService tts = IflyNativeService.instance(app);
		assertSame(tts, IflyNativeService.instance(app));
		tts.speak("你好");
		tts.speak("再见");
		// The last TextToSpeech created is taken to be the engine the wrapper holds.
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals(Arrays.asList("你好", "再见"), shadowOf(engine).getSpokenTextList());
		// QUEUE_ADD means the second text waits behind the first instead of cutting it off.
		assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(engine).getQueueMode());
	}
}
