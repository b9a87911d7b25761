/*
 * Runs a full-screen camera screen that previews through a ZuvCamera and saves shots on a
 * background thread. onCreate sizes the preview surface, wires every control to a listener, sets
 * up the camera and starts a HandlerThread. When the camera delivers a bitmap through
 * cameralistener.onSaveBitmap, an EVT_PICSAVE_START message asks that thread to write a JPEG under
 * the storage root. The result comes back as EVT_PICSAVE_FINISH, which triggers a media scan, or
 * EVT_PICSAVE_ERROR, which shows a toast. rendUI switches between the live controls and the
 * save/retake panel, and onDestroy queues EVT_THREAD_DESTROY so the thread stops only after
 * earlier messages.
 */
package cc.zuv.android.hardware.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.hardware.R;
import cc.zuv.android.hardware.camera.ZuvCamera;
import cc.zuv.android.hardware.mediascanner.ZuvMediaScannerNotifier;
import cc.zuv.android.manager.WinMan;
import cc.zuv.android.utility.ImageUtils;
import cc.zuv.utility.DateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvCameraActivity extends Activity {
	
    private static final Logger log = LoggerFactory.getLogger(ZuvCameraActivity.class);
	
    /**
     * Passed to ZuvCamera in onCreate; the quality value is used again when the bitmap is
     * compressed to JPEG.
     */
    public static final int CAMERA_IMAGE_QUALITY = 100;
    public static final int CAMERA_IMAGE_WIDTH = 1280;
    public static final int CAMERA_IMAGE_HEIGHT = 720;
    
    /**
     * False selects single-shot mode, where the shutter opens the save/retake panel; true would
     * instead lock the shutter for the timer. Nothing shown ever changes it.
     */
    private boolean iscontinue = false;
    
    private WinMan winman;
    
    private ZuvCamera zuvcamera;
    
    private SurfaceView mSurfaceView;
    private ToggleButton mLightBtn;
    private SeekBar mZoomBar;
    private ToggleButton mDeviceBtn;
    private Button mShutterBtn;
    private Button mCancelBtn;
    private Button mThumb;
    private Button mSaveBtn;
    private Button mRetalkBtn;
    private RelativeLayout rl_camera_before;
    private RelativeLayout rl_camera_after;
    
    private HandlerThread hThread;
    private Handler hHandler;
    /**
     * Codes handled by hHandler on hThread: START carries a Bitmap, while FINISH and ERROR carry
     * the file path.
     */
    public static final int EVT_PICSAVE_START  = 0x1001;
    public static final int EVT_PICSAVE_FINISH = 0x1002;
    public static final int EVT_PICSAVE_ERROR  = 0x1003;
    
    public static final int EVT_THREAD_DESTROY = 0x1004;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.zuvcamera_activity);
		
		winman = new WinMan(this);
		
		int rotation = winman.getRotation();
		int width  = winman.getWidth();
		int height = winman.getHeight();
		
		log.info("screen : " + rotation + "," + width + "," + height);
		
		mSurfaceView = (SurfaceView)findViewById(R.id.camera_preview);
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		
		lp.width = width;
		// The preview is 90 pixels shorter than the screen, so a 1280x720 reading gives a 1280x630
		// surface.
		lp.height = height - 90;
		
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.setOnClickListener(clicklistener);
		
		mZoomBar = (SeekBar)findViewById(R.id.seekbar_zoom);
		mZoomBar.setOnSeekBarChangeListener(seekbarlistener);
		mLightBtn = (ToggleButton)findViewById(R.id.camera_light);
		mLightBtn.setOnCheckedChangeListener(lightlistener);
		mDeviceBtn = (ToggleButton)findViewById(R.id.camera_device);
		mDeviceBtn.setOnCheckedChangeListener(devicelistener);
		mShutterBtn = (Button)findViewById(R.id.camera_shutter);
		mShutterBtn.setOnClickListener(clicklistener);
		mThumb = (Button)findViewById(R.id.camera_thumb);
		mThumb.setOnClickListener(clicklistener);
		
		mCancelBtn = (Button)findViewById(R.id.camera_cancel);
		mCancelBtn.setOnClickListener(clicklistener);
		
		mSaveBtn = (Button)findViewById(R.id.camera_save);
		mSaveBtn.setOnClickListener(clicklistener);
		mRetalkBtn = (Button)findViewById(R.id.camera_retalk);
		mRetalkBtn.setOnClickListener(clicklistener);
		
		rl_camera_before = (RelativeLayout)findViewById(R.id.rl_camera_before);
		rl_camera_after = (RelativeLayout)findViewById(R.id.rl_camera_after);
		
		/////////////////////////////////////////////
		zuvcamera = new ZuvCamera(this,cameralistener);
		// The size, quality, mode and lens are all set before rendView binds the camera to the
		// surface; devicelistener calls rendView again after switching lenses.
		zuvcamera.setSize(CAMERA_IMAGE_WIDTH,CAMERA_IMAGE_HEIGHT);
		zuvcamera.setQuality(CAMERA_IMAGE_QUALITY);
		zuvcamera.setContinueMode(iscontinue);
		zuvcamera.setBackCamera();
		zuvcamera.rendView(mSurfaceView);
		/////////////////////////////////////////////
		
		hThread = new HandlerThread("ZuvCamera");
		hThread.start();
		// Bound to hThread's looper, so handleMessage runs off the UI thread and a slow JPEG write
		// does not stall the screen.
		hHandler = new Handler(hThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EVT_PICSAVE_START:
					Bitmap bitmap = (Bitmap)msg.obj;
					
					// The name comes from DateUtils.renderDateKey, so two saves that get the same
					// key write to the same path.
					String filepath = StorageUtil.getAvaRoot() + "/" + DateUtils.renderDateKey() + ".jpg";
					
					boolean isok = ImageUtils.compressQuality(bitmap,filepath,CAMERA_IMAGE_QUALITY);
					
					int newevt = isok ? EVT_PICSAVE_FINISH : EVT_PICSAVE_ERROR;
					// The path goes along with both outcomes.
					hHandler.obtainMessage(newevt, filepath).sendToTarget();
					
					break;
				case EVT_PICSAVE_FINISH:
					String url = ((String) msg.obj);
					// scan图片
					new ZuvMediaScannerNotifier(getApplicationContext(), url,scannerlistener);
					
					break;
				case EVT_PICSAVE_ERROR:
					// the picture was not written: tell the user
					Toast.makeText(getApplicationContext(), R.string._hardware_camera_label_save_error_, Toast.LENGTH_SHORT).show();
					break;
				case EVT_THREAD_DESTROY:
					// Ends the looper; messages queued behind this one are not handled.
					hThread.quit();
					break;
				default:
					break;
				}
			}
		};
	}
	
	public void onResume() {
		super.onResume();
		// Guarded against null like onPause, though onCreate always assigns zuvcamera.
		if (zuvcamera != null) {
			log.info("onResume : enable");
			zuvcamera.EnableOrientation();
		}
	}

	public void onPause() {
		super.onPause();
		// Resets to the live controls so that a screen paused on the save/retake panel comes back
		// ready to shoot.
		rendUI(true);
        if (zuvcamera != null) {
        	log.info("onResume : disable");
        	zuvcamera.DisableOrientation();
        }
	}
    
	public void onDestroy() {
		super.onDestroy();
		// Quitting by message, not directly, lets saves queued earlier run on the thread before it
		// stops.
		hHandler.obtainMessage(EVT_THREAD_DESTROY).sendToTarget();
	}

	ZuvCamera.ZuvCameraListener cameralistener = new ZuvCamera.ZuvCameraListener(){
        public void onGetCameraData(byte[] data, Camera camera, int orientation){
        }
        
        // Returns true once the bitmap is queued; the real outcome of the write arrives later as
        // FINISH or ERROR.
        public boolean onSaveBitmap(int orientation,Bitmap bitmap) {
        	boolean isok = true; // 标记正常
        	hHandler.obtainMessage(EVT_PICSAVE_START,bitmap).sendToTarget();
        	return isok;
		}

		@Override
		public int getRatation() {
			// Gives the camera the current screen rotation from WinMan.
			return winman.getRotation();
		}

		@Override
		public boolean needRotate() {
			// Always asks the camera to apply rotation.
			return true;
		}

		@Override
		public void onSetMaxZoom(int maxzoom) {
			// The camera reports its zoom limit, so seekbar progress runs from 0 to that value and
			// goes straight to zoom().
			mZoomBar.setMax(maxzoom);
		}
    };
	
	View.OnClickListener clicklistener = new View.OnClickListener(){
	    public void onClick(View v){
	    	int id = v.getId();
	    	
	    	if (id==R.id.camera_save) { // 保存图片
	    		// Saves the captured shot, restarts the preview, then shows the live controls
	    		// again.
	    		zuvcamera.save();
	    		zuvcamera.restart();
	    		
	    		rendUI(true);
	    	} else
	    	if (id==R.id.camera_retalk) { // 重新摄像
	    		zuvcamera.restart();
	    		
	    		rendUI(true);
	    	} else 	    		
	    	if (id==R.id.camera_shutter) { // 快门按钮
	    		// Single-shot mode shows the save/retake panel; continuous mode only disables the
	    		// shutter until the timer ends.
	    		if (!iscontinue) {
	    			rendUI(false);
	    		} else {
	    			rendShutter(false);
	    			timer.start();
	    		}
	    		
	    		zuvcamera.takepicture(); // 摄像
	    	} else
	    	if (id==R.id.camera_cancel) {
	    		finish();
	    	} else
	    	if (id==R.id.camera_preview) { // 聚焦
	    		zuvcamera.focus();
	    	} 
	    }
	};
	private     ZuvMediaScannerNotifier.Listener scannerlistener = new ZuvMediaScannerNotifier.Listener(){
		@Override
		public void onComplete(String initurl, String path, Uri uri) {}
	};
	
	/**
	 * Runs 3000 ms with 1000 ms ticks; only onFinish acts, re-enabling the shutter three seconds
	 * after a continuous-mode shot.
	 */
	private  CountDownTimer timer = new CountDownTimer(3000, 1000){
		@Override
		public void onTick(long millisUntilFinished) {}
		
		@Override
		public void onFinish() {
			rendShutter(true);
		}
	};

	// 渲染快门按钮
	public void rendShutter(boolean flag) {
		// True shows the normal icon and enables the button; false shows the pressed icon and
		// disables it.
		mShutterBtn.setBackgroundResource(flag ? R.mipmap.ic_zuvcamera_shutter : R.mipmap.ic_zuvcamera_shutter_pressed);
		mShutterBtn.setEnabled(flag);
	}
	
	// 渲染UI
	public void rendUI(boolean isbefore) {
		// isbefore true shows the live panel with the zoom, light and lens controls; false shows
		// only the save/retake panel.
		rl_camera_after.setVisibility(isbefore ? View.GONE : View.VISIBLE);
		rl_camera_before.setVisibility(isbefore ? View.VISIBLE : View.GONE);
        
		mZoomBar.setVisibility(isbefore ? View.VISIBLE : View.GONE);
		mLightBtn.setVisibility(isbefore ? View.VISIBLE : View.GONE);
		mDeviceBtn.setVisibility(isbefore ? View.VISIBLE : View.GONE);
	}
	
    CompoundButton.OnCheckedChangeListener lightlistener = new CompoundButton.OnCheckedChangeListener(){
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        	log.info("OnCheckedChangeListener:onCheckedChanged:" + isChecked);
        	// setChecked with the state the button already has does not fire this listener again,
        	// so there is no loop.
        	mLightBtn.setChecked(isChecked);
            zuvcamera.light(isChecked);
       }
    };
    
    CompoundButton.OnCheckedChangeListener devicelistener = new CompoundButton.OnCheckedChangeListener(){
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        	log.info("OnCheckedChangeListener:onCheckedChanged:" + isChecked);
        	mDeviceBtn.setChecked(isChecked);
            // Checked means the back lens and unchecked the front; the preview is then rebound to
            // the new lens.
            if(isChecked){
            	zuvcamera.setBackCamera();
            } else {
            	zuvcamera.setFrontCamera();
            }
            zuvcamera.rendView(mSurfaceView);
        }
    };

    SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener(){
        public void onStopTrackingTouch(SeekBar seekBar){
        }
        public void onStartTrackingTouch(SeekBar seekBar){
        }
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        	log.info("OnSeekBarChangeListener:onProgressChanged:" + progress);
        	// Fires for user drags and for programmatic changes alike, passing progress as the
        	// zoom level.
        	zuvcamera.zoom(progress);
        }
    };
    
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_CAMERA) {
    		// The hardware camera key takes a picture without starting the shutter timer; in
    		// single-shot mode it shows the save/retake panel, as the on-screen shutter does.
    		if (!iscontinue) {
    			rendUI(false);
    		}
    		zuvcamera.takepicture();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
