/*
 * Exercises the camera screen on Robolectric's camera, sensor and looper shadows. Opening the
 * screen picks the picture size and camera parameters. A shot is processed on a background thread
 * and the saved image is checked pixel by pixel. The success, reload, back and failed-save paths
 * either finish the screen or recreate it. Flash and focus state survives recreation, the
 * controls' placement follows rotation events and angles, and the display-rotation degrees are
 * checked for back and front cameras. Each test starts from the device that giveCamera resets,
 * with a photo path in a fresh temporary folder.
 */
package com.vallefen.ideal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallefen.ideal_audit.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.ShadowDeviceCamera;

@RunWith(RobolectricTestRunner.class)
public class PureCameraActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * giveCamera's rotation vector sensor, needed to send events to the screen's listener.
     */
    private Sensor rotationSensor;
    /**
     * Where the screen saves its shot. A test may point it elsewhere before open(), as the
     * failed-save test does.
     */
    private File photo;

    @Before
    public void device() {
        // Runs before every test so that flash mode, autofocus and picture sizes start from the
        // same state, since that static state outlives a test.
        rotationSensor = Host.giveCamera();
        photo = new File(temp.getRoot(), "photo.jpg");
    }

    private ActivityController<PureCameraActivity> open() {
        // These are the same three extras the photo channel sends, and setup() runs the screen up
        // to resumed.
        Intent intent = new Intent(Host.context(), PureCameraActivity.class)
                .putExtra("photo_path", photo.getPath())
                .putExtra("outlet_title", "Outlet 5")
                .putExtra("employee", "Ivanov");
        return Robolectric.buildActivity(PureCameraActivity.class, intent).setup();
    }

    /** Runs the recreate() that a button posted; returns the new screen. */
    private static PureCameraActivity recreated(ActivityController<PureCameraActivity> screen) {
        // Buttons post recreate() to the main looper. Idling runs it, after which the controller
        // holds a new instance, so earlier references to the screen are stale.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static int icon(PureCameraActivity screen, int button) {
        // Identifies the button's icon by the resource id its drawable was created from, as the
        // shadow records it.
        return shadowOf(((ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensTheCameraWithAPreview() {
        PureCameraActivity screen = open().get();
        Camera camera = screen.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // With giveCamera's reset sizes, the chosen picture size is 1600x1200 (1.92 megapixels).
        // Flash starts off and JPEG quality is 90.
        assertEquals(1600, parameters.getPictureSize().width);
        assertEquals(1200, parameters.getPictureSize().height);
        assertEquals("off", parameters.getFlashMode());
        assertEquals(90, parameters.getJpegQuality());

        SurfaceView preview = screen.findViewById(R.id.preview);
        // The preview starts only once the surface reports its size. Orientation 90 matches the
        // back camera mounted at 90 with the display unrotated.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 1080, 1920);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(preview.getHolder(), shadowOf(camera).getPreviewDisplay());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
    }

    @Test
    public void keepsTheCamerasPictureSizeWhenNoneIsAbout2Mp() {
        // These sizes are about 0.3, 0.9 and 5.0 megapixels, none of them near 2, so the size the
        // parameters already held, 1280x960, stays.
        ShadowDeviceCamera.setPictureSizes("640x480,1280x720,2592x1944");
        Camera.Size size = open().get().getCamera().getParameters().getPictureSize();
        assertEquals(1280, size.width);
        assertEquals(960, size.height);
    }

    @Test
    public void theShotIsScaledRotatedStampedSavedAndShown() throws Exception {
        PureCameraActivity screen = open().get();
        Host.shoot(screen);

        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The 1600x1200 picture, turned a quarter to 1200x1600 and scaled by 0.7, gives 840x1120.
        assertEquals(840, saved.getWidth());
        assertEquals(1120, saved.getHeight());
        // Near the top-right corner the stamp band is red, and at (420, 800) the frame colour is
        // blue.
        int band = saved.getPixel(saved.getWidth() - 3, 2);
        assertTrue(Color.red(band) > 200 && Color.green(band) < 50 && Color.blue(band) < 50);
        int frame = saved.getPixel(420, 800);
        assertTrue(Color.blue(frame) > 120 && Color.red(frame) < 80);
        // Counts dark pixels in the 290x50 strip at the top left. More than 200 shows that the
        // stamp text was drawn.
        int text = 0;
        for (int x = 10; x < 300; x++) {
            for (int y = 0; y < 50; y++) if (Color.red(saved.getPixel(x, y)) < 100) text++;
        }
        assertTrue("stamp text pixels: " + text, text > 200);

        // After the shot, preview_layout is visible, photo_layout is invisible and photo_preview
        // holds an image.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.preview_layout).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.photo_layout).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.photo_preview)).getDrawable());
    }

    @Test
    public void reloadDeletesThePhotoAndReopensTheCamera() throws Exception {
        ActivityController<PureCameraActivity> controller = open();
        PureCameraActivity first = controller.get();
        Host.shoot(first);
        // Reload deletes the saved photo and posts a recreate. The new instance opens the camera
        // again and shows photo_layout.
        first.findViewById(R.id.btn_reload).performClick();

        PureCameraActivity again = recreated(controller);
        assertNotSame(first, again);
        assertFalse(photo.exists());
        assertNotNull(again.getCamera());
        assertEquals(View.VISIBLE, again.findViewById(R.id.photo_layout).getVisibility());
    }

    @Test
    public void successFinishesWithSuccess() {
        PureCameraActivity screen = open().get();
        // Success needs no shot first. It finishes with RESULT_OK and a success extra of true.
        screen.findViewById(R.id.btn_success).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("success", false));
    }

    @Test
    public void flashCyclesOffAutoTorchAndFocusToggles() throws Exception {
        ActivityController<PureCameraActivity> controller = open();
        // Flash starts off because giveCamera cycles FlashMode to 0. Each click moves on one mode
        // and recreates the screen, and both the camera's flash mode and the icon follow.
        assertEquals(R.drawable.ic_flash_off, icon(controller.get(), R.id.btn_flash));
        String[] labels = {"auto", "torch", "off"};
        int[] icons = {R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_off};
        for (int k = 0; k < labels.length; k++) {
            controller.get().findViewById(R.id.btn_flash).performClick();
            PureCameraActivity screen = recreated(controller);
            assertEquals(labels[k], screen.getCamera().getParameters().getFlashMode());
            assertEquals(icons[k], icon(screen, R.id.btn_flash));
        }

        assertEquals(R.drawable.ic_focus_on, icon(controller.get(), R.id.btn_focus));
        // Turning autofocus off shows a toast, and the recreated screen carries the off icon.
        controller.get().findViewById(R.id.btn_focus).performClick();
        assertEquals("Автофокус выключен", ShadowToast.getTextOfLatestToast());
        PureCameraActivity unfocused = recreated(controller);
        assertEquals(R.drawable.ic_focus_off, icon(unfocused, R.id.btn_focus));
        Camera camera = unfocused.getCamera();
        // With autofocus off, the shot is taken without a focus request and the photo is still
        // saved.
        Host.shoot(unfocused);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(photo.exists());

        // A second press turns autofocus back on, with its own toast and icon.
        unfocused.findViewById(R.id.btn_focus).performClick();
        assertEquals("Автофокус включен", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_focus_on, icon(recreated(controller), R.id.btn_focus));
    }

    @Test
    public void backCancelsWithNoPicture() {
        PureCameraActivity screen = open().get();
        // Back finishes cancelled, with a result intent whose picture_id is 0.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("picture_id", -1));
    }

    @Test
    public void aFailedSaveCancelsWithThePicturesIdAndName() throws Exception {
        // The photo's parent folder does not exist, so saving the shot fails.
        photo = new File(temp.getRoot(), "missing/photo.jpg");
        PureCameraActivity screen = open().get();
        Host.shoot(screen);

        assertEquals("Не удалось обработать изображение (не сохраненно)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        String name = result.getStringExtra("picture");
        String directory = PureCameraActivity.getPhotoDirectory(screen);
        assertTrue(name, name.startsWith(directory) && name.endsWith(".jpg"));
        // The picture extra is the photo directory, a stamp and .jpg, and picture_id is that
        // stamp's String.hashCode, so both extras name the same picture.
        String stamp = name.substring(directory.length(), name.length() - 4);
        assertEquals(stamp.hashCode(), result.getIntExtra("picture_id", 0));
    }

    private static int gravity(PureCameraActivity screen) {
        // Reads where the controls sit inside their FrameLayout.
        return ((FrameLayout.LayoutParams) screen.findViewById(R.id.controls).getLayoutParams()).gravity;
    }

    @Test
    public void theControlsFollowTheDevicesRotation() {
        PureCameraActivity screen = open().get();
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        // rotation vectors of the device held upright, then turned a quarter either way
        float[][] turns = {{0.5f, -0.5f, 0.5f, 0.5f}, {0.5f, 0.5f, -0.5f, 0.5f}};
        // The upright vector puts the controls at the bottom and the turned one puts them at the
        // top. The row stays horizontal both times.
        int[] gravities = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL};
        for (int k = 0; k < turns.length; k++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(rotationSensor).setValues(turns[k]).build());
            assertEquals(gravities[k], gravity(screen));
            assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) screen.findViewById(R.id.controls)).getOrientation());
        }
    }

    @Test
    public void anglesFallIntoQuarters() {
        PureCameraActivity screen = open().get();
        // Against the expected gravities, 44.4 and 315 (the same as −45) put the controls on the
        // right, 44.6 at the bottom, −100 (the same as 260) at the top and 180 on the left. So
        // angles wrap around 360, and the boundary between right and bottom lies between 44.4 and
        // 44.6.
        float[] angles = {44.6f, 44.4f, -100f, 180f, 315f};
        int[] gravities = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL};
        for (int k = 0; k < angles.length; k++) {
            screen.updateOrientation(angles[k]);
            assertEquals("angle " + angles[k], gravities[k], gravity(screen));
        }
    }

    @Test
    public void theImageIsTurnedUprightForBackAndFrontCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // A front camera mounted at 270 is added as id 1, beside giveCamera's back camera 0.
        ShadowCamera.addCameraInfo(1, front);
        PureCameraActivity screen = open().get();
        // For the back camera, the expected degrees equal (90 minus the display degrees) mod 360,
        // so ROTATION_270 gives −180, which is 180. For the front camera, (270 plus the display
        // degrees) mod 360 is mirrored as (360 minus it) mod 360, so ROTATION_0 gives 270 and then
        // 90.
        int[][] cases = { // display rotation, camera id, degrees
                {Surface.ROTATION_0, 0, 90}, {Surface.ROTATION_90, 0, 0}, {Surface.ROTATION_270, 0, 180},
                {Surface.ROTATION_0, 1, 90}, {Surface.ROTATION_270, 1, 180}, {Surface.ROTATION_90, 1, 0}};
        for (int[] c : cases) {
            shadowOf(screen.getWindowManager().getDefaultDisplay()).setRotation(c[0]);
            assertEquals("rotation " + c[0] + " camera " + c[1], c[2], screen.computeDisplayRotation(c[1]));
        }
    }
}
