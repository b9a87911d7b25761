/*
 * Records microphone audio to a file as AMR narrowband through one MediaRecorder, and turns the
 * recorder's peak amplitude into a smoothed level. prepare sets the output file and readies the
 * recorder, start begins capture, and stop ends it and releases the recorder. The isrunning flag
 * makes start and stop act only once per run. Calling prepare during an active run first tears
 * down that recorder and builds a fresh one.
 */
package cc.zuv.android.hardware.recorder;

import android.media.MediaRecorder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvAudioRecord {
	private static final Logger log = LoggerFactory.getLogger(ZuvAudioRecord.class);
	private MediaRecorder recorder = null;
	private boolean isrunning = false;
	private double ema = 0.0;
	/**
	 * 指数平滑中最新幅值所占的权重
	 */
	static final public double EMA_FILTER = 0.6;

	public ZuvAudioRecord() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}

	public void prepare(String filePath) {
		// Stop, reset and release happen only for an active run; otherwise the existing recorder
		// is reused as it is.
		if(isrunning){
			recorder.stop();
			recorder.reset();
			recorder.release();
			// the released recorder is done: a new one, set up as in the constructor, takes the file
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			isrunning = false;
		}
		recorder.setOutputFile(filePath);
		try {
			// Errors from prepare are logged and not rethrown, so this method returns normally
			// either way.
			recorder.prepare();
		} catch (IllegalStateException e) {
			log.error("\u72b6\u6001\u9519\u8bef", e);
		} catch (IOException e) {
			log.error("IO\u9519\u8bef", e);
		}
	}

	public void start() {
		if (!isrunning) {
			recorder.start();
			ema = 0.0;// 防止幅值残留
			isrunning = true;
		}
	}

	public void stop() {
		if (isrunning) {
			recorder.stop();
			recorder.release();
			recorder = null;
			isrunning = false;
		}
	}

	public boolean isRunning() {
		return isrunning;
	}

	public double getAmplitude() {
		// getMaxAmplitude reports the peak since its previous call, so each call starts a new
		// measuring window; once stop has nulled the recorder the result is 0.
		if (recorder != null)
			return (recorder.getMaxAmplitude() / 2700.0);
		else
			return 0;
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// With EMA_FILTER 0.6, a prior ema of 1.0 and a new amp of 2.0 give 0.6*2.0 + 0.4*1.0 =
		// 1.6.
		ema = ZuvAudioRecord.EMA_FILTER * amp + (1.0 - ZuvAudioRecord.EMA_FILTER) * ema;
		return ema;
	}

}
