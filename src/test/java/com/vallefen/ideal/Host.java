/*
 * Test helpers that stand in for Android's launch, the device and the Dart side of the method
 * channels. Tests first set up the device with giveCamera and mountVolumes, then launch
 * MainActivity with launchApp and send channel calls with call. Each call returns a Reply that the
 * handler fills in, possibly much later. Static device state is reset in giveCamera, and
 * unmountVolumes undoes mountVolumes.
 */
package com.vallefen.ideal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import com.vallefen.ideal_audit.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import device.ShadowDeviceCamera;
import device.ShadowRemovableStorage;
import plugin.registry.MethodCall;
import plugin.registry.MethodChannel;
import storage.FlashMode;

/** The host's part, for the tests and the start: Android's launch, the device and the Dart side. */
public final class Host {
    private Host() {}

    /** A Dart-side reply: what a call was answered with. */
    static final class Reply implements MethodChannel.Result {
        /**
         * answered turns true on any answer. notImplemented sets answered as well and leaves
         * result null, so callers check notImplemented before reading result.
         */
        boolean answered, notImplemented;
        Object result;

        @Override
        public void success(Object result) {
            answered = true;
            this.result = result;
        }

        @Override
        public void notImplemented() {
            answered = notImplemented = true;
        }
    }

    /**
     * The Robolectric application of the running test, used for packages, sensors and system
     * services.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity, as Android does. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launchApp() throws ClassNotFoundException {
        // Taken from the manifest's launcher entry rather than a named class. A package with no
        // launcher entry makes launch null, and the next line then throws.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume to visible before the
        // controller is returned.
        return Robolectric.buildActivity(activity, launch).setup();
    }

    /** Sends a method call on a channel, as the Dart side does; arguments are key, value, ... */
    static Reply call(MainActivity app, String channel, String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments pair up as key then value. An odd count throws ArrayIndexOutOfBoundsException,
        // a non-String key throws ClassCastException, and a repeated key keeps its last value.
        for (int k = 0; k < arguments.length; k += 2) map.put((String) arguments[k], arguments[k + 1]);
        Reply reply = new Reply();
        // The reply is returned as it stands: it is filled only when the handler answers, either
        // during send or later, for example when an activity result comes back.
        app.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, new MethodCall(method, map), reply);
        return reply;
    }

    /**
     * The device: a camera with flash and autofocus, one back camera mounted at 90 degrees, the
     * rotation vector sensor; the camera's own picture sizes, the flash and focus choices at their
     * first state (static state that Robolectric does not reset).
     */
    static Sensor giveCamera() {
        for (String feature : new String[] {PackageManager.FEATURE_CAMERA,
                PackageManager.FEATURE_CAMERA_FLASH, PackageManager.FEATURE_CAMERA_AUTOFOCUS}) {
            shadowOf(context().getPackageManager()).setSystemFeature(feature, true);
        }
        // Camera 0 is a back camera mounted at 90 degrees. PureCameraActivityTest adds a front
        // camera as id 1.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The sensor is returned so that tests can send rotation events to the screen's listener.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(rotation);
        // The picture sizes, autofocus and flash mode outlive a test, so each start puts them
        // back: sizes reset, autofocus on, and flash cycled round to mode 0.
        ShadowDeviceCamera.reset();
        FlashMode.getInstance().setAutoFocus(true);
        while (FlashMode.getInstance().getMode() != 0) FlashMode.getInstance().cycleMode();
        return rotation;
    }

    /**
     * Presses the shot button, focuses when asked to, waits for the photo to be processed and
     * runs what it posts to the main thread.
     */
    static void shoot(PureCameraActivity screen) throws InterruptedException {
        // A real single-thread executor replaces the paused AsyncTask executor. The photo
        // processing then actually runs and can be awaited.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Camera camera = screen.getCamera();
        screen.findViewById(R.id.shot).performClick();
        // The autofocus callback is fired with success only if the shot asked for focus, so a
        // screen with autofocus off skips it.
        if (shadowOf(camera).hasRequestedAutoFocus()) shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // shutdown lets the queued processing finish, and awaitTermination waits up to 30 seconds
        // for it.
        background.shutdown();
        background.awaitTermination(30, TimeUnit.SECONDS);
        // Idling the main looper then runs what the background work posted, such as showing the
        // photo or finishing the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Mounts the primary volume (under storage/emulated/0) and, with a card, the removable one
     * (storage/0A1B-2C3D) below base, each a filesystem of its own as on a device (needs root).
     * Returns the card's root, or the primary's without a card.
     */
    public static File mountVolumes(File base, boolean card) throws Exception {
        // The primary volume is mounted and registered as external storage first, so it exists
        // with or without a card.
        File primary = mount(new File(base, "storage/emulated/0"));
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        ShadowEnvironment.setExternalStorageState(primary, Environment.MEDIA_MOUNTED);
        // Without a card, only the primary volume is mounted and returned, and the removable
        // volume setting is left untouched.
        if (!card) return primary;
        File removable = mount(new File(base, "storage/0A1B-2C3D"));
        ShadowRemovableStorage.setRemovableVolume(removable);
        ShadowEnvironment.setExternalStorageState(removable, Environment.MEDIA_MOUNTED);
        return removable;
    }

    private static File mount(File dir) throws Exception {
        dir.mkdirs();
        // Each directory gets its own 4 MB tmpfs. The volumes are then separate filesystems, so a
        // file cannot simply be renamed from one to the other.
        run("mount", "-t", "tmpfs", "-o", "size=4m", "tmpfs", dir.getPath());
        return dir;
    }

    /** Unmounts what mountVolumes mounted below base. */
    public static void unmountVolumes(File base) throws Exception {
        // The removable volume is cleared first, so the next test starts with no card.
        ShadowRemovableStorage.setRemovableVolume(null);
        for (String volume : new String[] {"storage/emulated/0", "storage/0A1B-2C3D"}) {
            File dir = new File(base, volume);
            // Only directories that exist are unmounted, which covers tests that mounted no card
            // or nothing at all. -q keeps umount quiet.
            if (dir.exists()) run("umount", "-q", dir.getPath());
        }
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends the command's output to the test's own streams, and waitFor blocks until
        // the command ends.
        new ProcessBuilder(command).inheritIO().start().waitFor();
    }
}
