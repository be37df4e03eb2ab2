/*
 * Walks through one launch as a user would meet it. It fakes a camera device, mounts tmpfs volumes
 * with a card, starts the launcher activity and sends path-channel calls. It then opens the camera
 * screen through the photo channel, takes a shot, confirms it and hands the result back to the
 * app, printing each reply along the way. The volumes are unmounted in finally, so a failing step
 * leaves no mounts behind.
 */
package com.vallefen.ideal;

import static com.vallefen.ideal.Host.call;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.vallefen.ideal_audit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start: Android (Robolectric) launches the launcher activity, then the Dart side calls
 * its channels through the Flutter stand-in and each reply is printed. Run it with
 * mvn -q test -Dtest=AppStart (as root: the device's volumes are tmpfs mounts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * A reply stays unanswered while the activity it started has not returned, so the camera call
     * first prints "(no reply yet)".
     */
    private static void print(String call, Host.Reply reply) {
        System.out.println(call + " -> " + (reply.notImplemented ? "not implemented" : reply.answered ? reply.result : "(no reply yet)"));
    }

    @Test
    public void start() throws Exception {
        File device = Files.createTempDirectory("device").toFile();
        // Sets up the camera features, the camera info and the flash and focus state before
        // anything opens the camera.
        Host.giveCamera();
        // true also mounts a removable card, so GET_REMOVABLE_PATH and MOVE_FILE have a card to
        // answer with.
        Host.mountVolumes(device, true);
        try {
            MainActivity app = Host.launchApp().get();
            System.out.println("Android launched " + app.getClass().getName());

            print("path GET_REMOVABLE_PATH", call(app, "channel.vallefen.com/path", "GET_REMOVABLE_PATH"));
            // MOVE_FILE is given a file inside the app's files directory, which is the case
            // MainActivityTest checks against the card.
            File photo = new File(app.getFilesDir(), "photos/shelf.jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            print("path MOVE_FILE " + photo, call(app, "channel.vallefen.com/path", "MOVE_FILE", "FILE_PATH", photo.getPath()));
            print("path RENAME_FILE", call(app, "channel.vallefen.com/path", "RENAME_FILE"));

            // The shot is written under the device directory, at the path sent as photo_path.
            String shot = new File(device, "shot.jpg").getPath();
            Host.Reply camera = call(app, "channel.vallefen.com/photo", "OpenCameraActivity",
                    "photo_path", shot, "outlet_title", "Outlet 5", "employee", "Ivanov");
            print("photo OpenCameraActivity", camera);
            // Robolectric only records the intent the app started for a result, so the camera
            // screen is built from that intent by hand.
            ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            PureCameraActivity screen = Robolectric.buildActivity(PureCameraActivity.class, started.intent).setup().get();
            Camera.Size size = screen.getCamera().getParameters().getPictureSize();
            System.out.println("PureCameraActivity is showing: camera open, picture size " + size.width + "x" + size.height);
            // Presses the shot button, answers autofocus and waits for the processed photo.
            Host.shoot(screen);
            System.out.println("shot saved at " + shot + ": " + new File(shot).length() + " bytes");
            screen.findViewById(R.id.btn_success).performClick();
            // The pending camera call is answered only by handing the screen's result code and
            // intent back to the app.
            shadowOf(app).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            print("photo OpenCameraActivity, after success", camera);
        } finally {
            Host.unmountVolumes(device);
        }
    }
}
