/*
 * Records camera video with microphone audio into a 3GP file (H.263 at 176x144 and 15 fps, AMR
 * narrowband audio, capped at 10000 ms) and reports its life cycle to a caller-supplied Listener.
 * The constructor configures the recorder, rendView attaches a SurfaceView as preview, prepare
 * sets the file and readies it, and start and stop run the capture. isRunning makes start and stop
 * act only once per run. stop releases the recorder, and nothing here builds a new one.
 */
package cc.zuv.android.hardware.recorder;

import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvVideoRecord {
	private static final Logger log = LoggerFactory.getLogger(ZuvVideoRecord.class);
	private MediaRecorder mRecorder = null;
	 private SurfaceHolder mSurfaceHolder;
	 private Listener recordlistener;
	 private boolean isRunning=false;
	/**
	 * MediaRecorder requires this order: sources before the output format, and the format before
	 * size, frame rate and encoders.
	 */
	public ZuvVideoRecord(Listener listener) {
		mRecorder = new MediaRecorder();
		// 设置视频图像录入源
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 设置音频录入源
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置录入媒体的输出格式
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// 设置视频尺寸
		mRecorder.setVideoSize(176, 144);
		// 设置视频帧率
		mRecorder.setVideoFrameRate(15);
		// 设置视频的编码格式
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
		// 设置音频的编码格式
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置捕获的最大时长
		mRecorder.setMaxDuration(10000);
		recordlistener=listener;
		// errored is a field initializer, so it has already been assigned before this constructor
		// body runs.
		mRecorder.setOnErrorListener(errored);
	}
	public void rendView(SurfaceView surfaceView){
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mSurfaceHolder.addCallback(surfaceCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// MediaRecorder takes the preview display only before prepare, so rendView must be called
		// between construction and prepare.
		mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
	}
	/**
	 * The what and extra codes are dropped, so the listener learns only that an error occurred.
	 */
	MediaRecorder.OnErrorListener errored = new MediaRecorder.OnErrorListener() {
		public void onError(MediaRecorder mr, int what, int extra) {
			recordlistener.onErrored();
		}
	};
	public void prepare(String filePath) throws IOException{
		mRecorder.setOutputFile(filePath);
		mRecorder.prepare();
		// onPrepared fires only after prepare succeeds; an IOException propagates to the caller
		// and skips it.
		recordlistener.onPrepared();
	}
	// /开始录制视频
	public void start() {
		if (!isRunning) {
			mRecorder.start();
			isRunning = true;
			recordlistener.onStart();
		}
	}

	// /结束录制
	public void stop() {
		if(isRunning){
			mRecorder.stop();
			mRecorder.release();// 释放
			isRunning = false;
			recordlistener.onStop();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * These callbacks only log; the preview surface is read once in rendView and is not set again
	 * when the surface is created or changed.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log.info("SurfaceHolder.Callback:surfaceChanged!");
		}

		public void surfaceCreated(SurfaceHolder holder) {
			log.info("SurfaceHolder.Callback: surfaceCreated!");
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			log.info("SurfaceHolder.Callback surface Destroyed");
		}
	};
	public static interface Listener{
		void onPrepared();
		void onErrored();
		void onStart();
		void onStop();
	}
}
