/*
 * Runs a live loopback: audio captured from the microphone as 16-bit mono PCM at 8000 Hz is played
 * straight back on the music stream. start() builds both devices in init and launches two threads.
 * The recorder thread pushes a copy of each buffer it reads onto a shared deque, and the player
 * thread writes the packet at its head to the track. The volatile flag is the only stop signal for
 * both loops; stop() clears it, joins both threads and only then stops and releases the devices.
 */
package cc.zuv.android.hardware.mixer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records from the microphone and plays the captured audio back.
 */
public class ZuvMixer {
	private static final Logger log = LoggerFactory.getLogger(ZuvMixer.class);

	private AudioRecord m_in_rec;
	protected int m_in_buf_size;
	private byte[] m_in_bytes;
	private LinkedBlockingDeque<byte[]> m_in_q;

	private AudioTrack m_out_trk;
	private int m_out_buf_size;
	private byte[] m_out_bytes;

	private Thread record;
	private Thread play;
	/**
	 * Volatile so that a change made by start or stop is seen by both worker loops.
	 */
	private volatile boolean flag = true;
	
	public void start() {
		flag = true;
		init();
		record = new Thread(new recordSound());
		play = new Thread(new playRecord());
		record.start();
		play.start();
	}

	public void stop() {
		// Clearing the flag first lets both loops exit; once they have, the devices are stopped,
		// released and dropped, so start() must run again before reuse.
		flag = false;
		try {
			record.join();
			play.join();
		} catch (InterruptedException e) {
			log.error("stop", e);
		}
		m_in_rec.stop();
		m_in_rec.release();
		m_in_rec = null;
		m_out_trk.stop();
		m_out_trk.release();
		m_out_trk = null;
	}

	private void init() {
		// The recorder is created with exactly this platform minimum size, and each read asks for
		// that many bytes.
		m_in_buf_size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size);
		m_in_bytes = new byte[m_in_buf_size];
		m_in_q = new LinkedBlockingDeque<byte[]>();

		m_out_buf_size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size, AudioTrack.MODE_STREAM);
		m_out_bytes = new byte[m_out_buf_size];

	}

	class recordSound implements Runnable {
		public void run() {
			log.info("........recordSound run()......");
			m_in_rec.startRecording();
			while (flag) {
				m_in_rec.read(m_in_bytes, 0, m_in_buf_size);
				// The copy is needed because m_in_bytes is refilled by the next read, and queuing
				// the array itself would let later reads overwrite packets already queued.
				byte[] bytes_pkg = m_in_bytes.clone();
				log.info("........recordSound bytes_pkg==" + bytes_pkg.length);
				// keep at most the two latest packets
				if (m_in_q.size() >= 2) {
					m_in_q.removeFirst();
				}
				m_in_q.add(bytes_pkg);
			}
		}
	}

	class playRecord implements Runnable {
		public void run() {
			log.info("........playRecord run()......");
			byte[] bytes_pkg = null;
			m_out_trk.play();
			while (flag) {
				try {
					// getFirst reads the head without removing it, so only the recorder's trim
					// removes packets. While the deque is empty it throws, the catch logs the
					// exception and the loop tries again.
					m_out_bytes = m_in_q.getFirst();
					bytes_pkg = m_out_bytes.clone();
					m_out_trk.write(bytes_pkg, 0, bytes_pkg.length);
				} catch (Exception e) {
					log.error("error",e);
				}
			}
		}
	}

}
