/*
 * Drives ZuvCameraActivity through its buttons: taking a picture, saving it into storage and the
 * media store, retaking, failing to save, and the flash, zoom, camera-switch and cancel controls.
 * The @Before step gives the device mounted storage, a media provider and two cameras. open()
 * builds the screen and raises its preview surface so the camera starts previewing. The open
 * Camera is reached by reflection through the activity's zuvcamera field, so settings made by the
 * screen are read off the camera itself. Saving happens off the main thread, so its results are
 * polled for with a time limit.
 */
package cc.zuv.android.hardware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.hardware.R;
import cc.zuv.android.hardware.camera.ZuvCamera;

import com.android.providers.media.MediaStoreProvider;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZuvCameraActivityTest {

	/** The device: mounted storage, a back camera (id 0) and a front one (id 1). */
	@Before
	public void device() {
		// Storage is reported mounted so that the save path under external storage can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the media provider so that scanning the saved picture adds the row the first
		// test queries.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// The two cameras differ in facing and orientation, so a switch opens a different id,
		// which the last test reads back as 1.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	private static ZuvCameraActivity open() {
		// setup takes the activity through create, start and resume, but the surface callbacks
		// come only from surfaceUp.
		ActivityController<ZuvCameraActivity> controller = Robolectric.buildActivity(ZuvCameraActivity.class).setup();
		surfaceUp(controller.get());
		return controller.get();
	}

	/** Brings the preview surface up, as the window system would. */
	private static void surfaceUp(ZuvCameraActivity activity) {
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Each callback is given destroyed first, so a second call, as after switching cameras,
		// runs the full teardown and setup again; 720 by 1280 is the size the preview starts at.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 720, 1280);
		}
	}

	/** The camera the screen has open. */
	private static Camera camera(ZuvCameraActivity activity) throws Exception {
		// Two reflective steps, the activity's private zuvcamera and then that ZuvCamera's
		// mCamera; renaming either field breaks this helper.
		Field zuvcamera = ZuvCameraActivity.class.getDeclaredField("zuvcamera");
		zuvcamera.setAccessible(true);
		Field camera = ZuvCamera.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		return (Camera) camera.get(zuvcamera.get(activity));
	}

	@Test
	public void shutterSaveAndRetake() throws Exception {
		// the camera stand-in hands over empty JPEG data: let it decode
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		ZuvCameraActivity activity = open();
		// The two layouts show which step the screen is on: before while framing, after once a
		// picture is taken.
		View before = activity.findViewById(R.id.rl_camera_before);
		View after = activity.findViewById(R.id.rl_camera_after);
		assertEquals(View.VISIBLE, before.getVisibility());
		assertEquals(View.GONE, after.getVisibility());
		// the shutter's word is dark on its light and grey shapes
		assertEquals(Color.BLACK, ((Button) activity.findViewById(R.id.camera_shutter)).getCurrentTextColor());

		// The shadow camera delivers the picture inside the click, so the layouts switch with no
		// waiting.
		activity.findViewById(R.id.camera_shutter).performClick();
		assertEquals(View.GONE, before.getVisibility());
		assertEquals(View.VISIBLE, after.getVisibility());

		activity.findViewById(R.id.camera_save).performClick();
		// Save returns the screen to framing at once, before the file is written.
		assertEquals(View.VISIBLE, before.getVisibility());
		// the picture is written and scanned on the screen's own thread
		String saved = null;
		// Polls the media store every 20 ms for up to 5 s; the DATA column of the first row is the
		// path of the saved file.
		for (long deadline = System.currentTimeMillis() + 5000; saved == null && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
			Cursor scanned = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			saved = scanned.moveToFirst() ? scanned.getString(0) : null;
			scanned.close();
		}
		// The message argument prints the path that was found if the check fails.
		assertTrue(saved, saved.startsWith(StorageUtil.getAvaRoot() + "/") && saved.endsWith(".jpg"));
		assertTrue(new File(saved).length() > 0);

		activity.findViewById(R.id.camera_shutter).performClick();
		// Retake after a second shot drops that picture and goes back to framing.
		activity.findViewById(R.id.camera_retalk).performClick();
		assertEquals(View.VISIBLE, before.getVisibility());
	}

	@Test
	public void aPictureThatCannotBeWrittenIsReported() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		// the storage root is a file, where no picture can be written
		ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
		ZuvCameraActivity activity = open();
		activity.findViewById(R.id.camera_shutter).performClick();
		activity.findViewById(R.id.camera_save).performClick();
		String error = activity.getString(R.string._hardware_camera_label_save_error_);
		// The error toast comes from the failing save off the main thread, so the test waits up to
		// 5 s for its text.
		for (long deadline = System.currentTimeMillis() + 5000; !error.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline;) {
			Thread.sleep(20);
		}
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void texturePreviewOpensTheCamera() throws Exception {
		ZuvCameraActivity activity = Robolectric.buildActivity(ZuvCameraActivity.class).setup().get();
		// A second ZuvCamera, sharing the activity's listener, is bound to a SurfaceTexture
		// instead of the screen's SurfaceView; initCamera alone must start the preview, with no
		// surface callbacks.
		ZuvCamera texture = new ZuvCamera(activity, activity.cameralistener);
		texture.rendView(new SurfaceTexture(0));
		texture.initCamera();
		Field camera = ZuvCamera.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		assertTrue(shadowOf((Camera) camera.get(texture)).isPreviewing());
	}

	@Test
	public void lightZoomSwitchAndCancel() throws Exception {
		ZuvCameraActivity activity = open();
		((ToggleButton) activity.findViewById(R.id.camera_light)).setChecked(true);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(activity).getParameters().getFlashMode());

		// a camera that zooms in 10 steps: the zoom bar takes its range when the preview starts
		Camera.Parameters params = camera(activity).getParameters();
		// max-zoom is set as a raw parameter, and only a new surfaceChanged makes the screen read
		// it, since the zoom range is taken when the preview starts.
		params.set("max-zoom", 10);
		camera(activity).setParameters(params);
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Only the first callback is called, with the same size open() used.
		holder.getCallbacks().iterator().next().surfaceChanged(holder, 0, 720, 1280);
		((SeekBar) activity.findViewById(R.id.seekbar_zoom)).setProgress(2);
		// Seek bar progress 2 reaches the camera as zoom 2.
		assertEquals(2, camera(activity).getParameters().getZoom());

		((ToggleButton) activity.findViewById(R.id.camera_device)).setChecked(false);
		surfaceUp(activity);
		// Id 1 is the front camera registered in device(), and it is previewing.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(activity)).isPreviewing());

		// Cancel ends the screen, leaving it finishing.
		activity.findViewById(R.id.camera_cancel).performClick();
		assertTrue(activity.isFinishing());
	}
}
