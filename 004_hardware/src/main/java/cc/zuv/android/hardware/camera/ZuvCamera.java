/*
 * Wraps the legacy android.hardware.Camera API to preview, capture JPEG photos, and pass preview
 * frames and decoded bitmaps to a ZuvCameraListener. With a SurfaceView, the holder callbacks
 * drive the lifecycle: surfaceCreated opens the camera, surfaceChanged runs initCamera to
 * configure it and start preview, and surfaceDestroyed releases it. With a SurfaceTexture, the
 * caller invokes initCamera, which opens the camera itself. A capture stores the JPEG and the
 * device orientation in shared fields, and save later decodes and optionally rotates them. Camera
 * id, picture size and quality are read only when the camera is opened or configured, and
 * takepicture, light and zoom act only while isPreview is true.
 */
package cc.zuv.android.hardware.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuvCamera {
	private static final Logger log = LoggerFactory.getLogger(ZuvCamera.class);
	private Context mContext = null;
	private SurfaceHolder mSurfaceHolder = null;
	private SurfaceTexture mSurfaceTexture = null;
	private Camera mCamera = null;
	/**
	 * Latest JPEG from jpegCallback; save reads it and clears it only after a rotated save.
	 */
	private byte[] buffer = null;
	private boolean isPreview = false;
	/**
	 * Index passed to Camera.open; a change made by setFrontCamera or setBackCamera applies at the
	 * next open.
	 */
	private int mCameraId = 0;
	/**
	 * Requested picture size; initCamera overwrites it with the chosen supported size, so repeated
	 * calls can only narrow it.
	 */
	private int mWidth = 1920;
	private int mHeight = 1080;
	private int mQuality = 80;
	/**
	 * Raw degrees from the orientation listener, updated only while it is enabled;
	 * mLastOrientation freezes this value when a JPEG arrives.
	 */
	private int mOrientation;
	private int mLastOrientation;
	private OrientationEventListener mOrientationListener;
	private boolean mContinue = false;
	private ZuvCameraListener mListener;
	/**
	 * Fixed preview size applied on every initCamera.
	 */
	private int mPreviewWidth = 640;
	private int mPreviewHeight = 480;

	public ZuvCamera(Context context, ZuvCameraListener listener) {
		mContext = context;
		mListener = listener;
		log.info("相机存在：" + isCameraExist(mContext));
		log.info("自动对焦：" + supportAutoFocus(mContext));
		mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				mOrientation = (orientation);
			}
		};
	}

	public void rendView(SurfaceView surfaceView) {
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// Removing first keeps repeated rendView calls from registering the callback twice, which
		// would run initCamera twice per surface change.
		mSurfaceHolder.removeCallback(surfaceCallback);
		mSurfaceHolder.addCallback(surfaceCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void rendView(SurfaceTexture surfaceTexture) {
		mSurfaceTexture = surfaceTexture;
	}

	private void create() {
		mCamera = Camera.open(mCameraId); // 打开相机
	}

	public void destroy() {
		if (null != mCamera) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreview = false;
			mCamera.release();
			mCamera = null;
		}
	}

	public int getMaxCameraNum() {
		return Camera.getNumberOfCameras();
	}

	public void setFrontCamera() {
		int cameraNum = Camera.getNumberOfCameras();
		if (cameraNum > 1) {
			mCameraId = 1;
		}
	}

	public void setBackCamera() {
		mCameraId = 0;
	}

	public boolean getContinueMode() {
		return mContinue;
	}
	
	public void setContinueMode(boolean _continue) {
		mContinue = _continue;
	}

	public int getQuality() {
		return mQuality;
	}
	
	public void setQuality(int q) {
		mQuality = q;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public void EnableOrientation() {
		if (mOrientationListener != null) {
			mOrientationListener.enable();
		}
	}

	public void DisableOrientation() {
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
	}

	/**
	 * Maps 0 to 90, 3 to 180 and every other value to 0.
	 */
	public int getOriention(int orien) {
		if (orien == 0) {
			return 90;
		} else if (orien == 3) {
			return 180;
		}
		return 0;
	}

	public static boolean isCameraExist(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static boolean supportAutoFocus(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log.info("SurfaceHolder.Callback:surfaceChanged!");
			initCamera();// 实现相机的参数初始化
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// Opening here means initCamera, run next by surfaceChanged, finds mCamera set.
			mCamera = Camera.open(mCameraId);// 打开摄像头
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);// 设置用于显示拍照影像的SurfaceHolder对象
				log.info("SurfaceHolder.Callback: surfaceCreated!");
			} catch (IOException e) {
				// After release mCamera is null, so on the SurfaceView path initCamera skips
				// configuration entirely.
				destroy();
				log.error("打开预览失败", e);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			log.info("SurfaceHolder.Callback surface Destroyed");
			destroy();
		}
	};

	@SuppressWarnings("deprecation")
	public void initCamera() {
		// Stops a running preview first so repeated surfaceChanged calls can reapply parameters
		// and restart preview.
		if (isPreview) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.enableShutterSound(false);
			isPreview = false;
		}
		// The texture path has no surfaceCreated to open the camera, so it is opened here.
		if (null == mCamera && null != mSurfaceTexture) {
			create();
		}
		if (null != mCamera) {
			Parameters myParam = mCamera.getParameters();
			// Reports the upper bound for zoom() each time the camera is configured.
			mListener.onSetMaxZoom(myParam.getMaxZoom());
			myParam.setPictureFormat(ImageFormat.JPEG);
			myParam.setJpegQuality(mQuality);
			List<Size> pictureSizes = myParam.getSupportedPictureSizes();
			// Takes the first listed size whose width does not exceed mWidth, so the result
			// depends on the driver's order: with mWidth 1920 and sizes 4000x3000, 1920x1080,
			// 1280x720 it picks 1920x1080; if none qualifies the requested values are kept.
			for (int i = 0; i < pictureSizes.size(); i++) {
				Size size = pictureSizes.get(i);
				log.debug("pictureSizes:  " + size.width + "," + size.height);
				if (mWidth >= size.width) {
					mWidth = size.width;
					mHeight = size.height;
					break;
				}
			}
			log.info("pictureSizes:  " + mWidth + "," + mHeight);
			myParam.setPictureSize(mWidth, mHeight);
			// Joins the modes into one comma string and tests substrings, preferring continuous
			// video, then continuous picture, then auto; if none matches, the default focus mode
			// stays.
			StringBuffer sb_focusmode = new StringBuffer();
			List<String> focuseMode = myParam.getSupportedFocusModes();
			for (int i = 0; i < focuseMode.size(); i++) {
				sb_focusmode.append(focuseMode.get(i)).append(",");
			}
			String supportfocusmode = sb_focusmode.toString();
			log.info(supportfocusmode);
			if (supportfocusmode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (supportfocusmode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (supportfocusmode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			
			myParam.setPreviewFormat(ImageFormat.NV21);
			myParam.setPreviewSize(mPreviewWidth, mPreviewHeight);
			// Must precede setParameters because it writes the JPEG rotation into myParam; it also
			// updates cameraorientation for the preview callback.
			setRotation(mCamera, myParam, mCameraId);
			mCamera.setParameters(myParam);
			mCamera.setPreviewCallback(new PreviewCallback() {

				@Override
				public void onPreviewFrame(byte[] bytes, Camera camera) {
					if (mListener != null) {
						// cameraorientation counts quarter turns, 0 to 3, as set by setRotation.
						mListener.onGetCameraData(bytes, camera, cameraorientation);
					}

				}
			});
			try {

				// Only the texture path attaches its target here; the SurfaceView path attached
				// its holder in surfaceCreated.
				if (mSurfaceTexture != null) {
					mCamera.setPreviewTexture(mSurfaceTexture);
				}
			} catch (IOException e) {
				log.error("setPreviewTexture error {}", e.getMessage());
			}

			mCamera.startPreview();// 开始预览
			isPreview = true;
		}
	}

	private int cameraorientation;

	/**
	 * 设置相机方向
	 */
	private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
		// Expects a Surface.ROTATION_* constant; any other value leaves degrees at 0.
		int winrotation = mListener.getRatation();
		log.info("winrotation = " + winrotation);
		int degrees = 0;
		switch (winrotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		int camerarotation, displayorientation;
		// Front example: sensor 270 with ROTATION_90 gives (270+90)%360 = 0 and display 0. Back
		// example: sensor 90 with ROTATION_0 gives 90 for both, so cameraorientation is 1.
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			camerarotation = (cameraInfo.orientation + degrees) % 360;
			displayorientation = (360 - camerarotation) % 360; // compensate the mirror
		} else { // back-facing
			camerarotation = (cameraInfo.orientation - degrees + 360) % 360;
			displayorientation = camerarotation;
		}
		camera.setDisplayOrientation(displayorientation);
		parameters.setRotation(camerarotation);
		cameraorientation = camerarotation / 90;
	}

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				log.info("myAutoFocusCallback: success...");
			}
		}
	};

	// JPEG图片的回调,在此拿到的已经是JPEG格式的图片数据
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			log.info("JpegCallback:onPictureTaken...");
			if (null != data) {

				// Keeps a private copy of the JPEG bytes and snapshots the device orientation used
				// later by save.
				buffer = new byte[data.length];
				buffer = data.clone();
				mLastOrientation = mOrientation;
				// In single-shot mode preview stays stopped until the caller saves and calls
				// restart; in continuous mode the picture is saved at once and preview resumes.
				if (mContinue==false) { 
					mCamera.stopPreview();
					isPreview = false;
				}
				else {
					save();
					mCamera.startPreview();
					isPreview = true;
				}
			}
		}
	};

	// 快门按下的时候onShutter()被回调
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			log.info("ShutterCallback:onShutter...");
		}
	};

	/**
	 * Ignored unless preview is running; the JPEG arrives asynchronously in jpegCallback.
	 */
	public void takepicture() {
		if (isPreview) {
			if (mCamera != null)
				mCamera.takePicture(shutterCallback, null, jpegCallback);
		}
	}

	/**
	 * Flash changes apply only while previewing, so calls made before initCamera are dropped.
	 */
	public void light(boolean light) {
		if (isPreview && mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			if (light)
				p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			else
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(p);
		}
	}

	// 缩放
	public void zoom(int value) {
		if (isPreview && mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			p.setZoom(value);
			mCamera.setParameters(p);
		}
	}

	/**
	 * Returns false when no picture is stored or decoding fails. Without rotation the buffer is
	 * kept, so a later call decodes the same picture again.
	 */
	public boolean save() {
		if (buffer == null)
			return false;
		log.info("save-mOrientation : " + mLastOrientation);
		Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		if (bitmap == null) {
			return false;
		}
		if (!mListener.needRotate())
			return mListener.onSaveBitmap(mLastOrientation, bitmap);
		bitmap = rotateBitmap(mLastOrientation, bitmap);
		if (null != bitmap) {
			buffer = null;
			return mListener.onSaveBitmap(mLastOrientation, bitmap);
		}
		return false;
	}

	/**
	 * Resumes preview after a single-shot capture stopped it.
	 */
	public void restart() {
		if (!isPreview && mCamera != null) {
			mCamera.startPreview();
			isPreview = true;
		}
	}

	// 触发自动对焦
	public void focus() {
		// Checks only the device feature; autoFocusCallback logs success.
		if (supportAutoFocus(mContext) && mCamera != null) {
			mCamera.autoFocus(autoFocusCallback);
		}
	}

	// 通过对照片的解码得到原始照片数据的回调,在此处获得的数据是没有经过图像压缩的数据
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		// Only logs; takepicture passes null for the raw callback.
		public void onPictureTaken(byte[] data, Camera camera) {
			log.info("RawCallback:onPictureTaken...");
		}
	};

	PreviewCallback previewCallback = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			log.info("PreviewCallback:onPreviewFrame...");
		}
	};

	/**
	 * 
	 * 旋转图像
	 * 
	 * @param orientation 拍照时的设备方向
	 * 
	 * @param bitmap 要旋转的图片
	 * 
	 */

	public Bitmap rotateBitmap(int orientation, Bitmap bitmap) {

		// Buckets the raw degrees: 90 gives 180, 180 gives 270, 270 gives 0, while 0 or 350 gives
		// 90; -1 (unknown orientation) also satisfies the first test and gives 90.
		Matrix matrix = new Matrix();
		if (orientation > 325 || orientation <= 45) {
			matrix.setRotate(90);
		} else if (orientation > 45 && orientation <= 135) {
			matrix.setRotate(180);
		} else if (orientation > 135 && orientation < 225) {
			matrix.setRotate(270);
		} else {
			matrix.setRotate(0);
		}
		// Creates a new bitmap over the full source area with the rotation matrix and no
		// filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), // 这四个参数变化的是剪切
				matrix, false);
	}

	/**
	 * Callbacks through which ZuvCamera reports zoom range, preview frames and saved pictures, and
	 * asks for display rotation and whether to rotate.
	 */
	public interface ZuvCameraListener {
		void onSetMaxZoom(int value);
        /**
         * 预览帧数据回调
         */
        void onGetCameraData(byte[] data, Camera camera, int cameraMeta);

		/**
		 * lastOrientation is the raw degree value captured when the JPEG arrived.
		 */
		boolean onSaveBitmap(int lastOrientation, Bitmap bitmap);

        int getRatation();

        /**
         * When false, save passes the decoded bitmap unrotated.
         */
        boolean needRotate();

    }
}
