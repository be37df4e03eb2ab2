/*
 * Sends calls to MainActivity's method channels the way the Dart side would, through Host.call,
 * and checks each answer together with what the activity starts, moves or stores. The photo
 * channel opens the camera screen and launches an APK's package. The path channel moves and finds
 * files across the primary volume and the card. The openapp channel starts a partner app and joins
 * its result file and broadcast into one answer. Package state comes from ShadowPackageManager,
 * activity results are handed back with receiveResult, and every test unmounts whatever it
 * mounted.
 */
package com.vallefen.ideal;

import static com.vallefen.ideal.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.vallefen.ideal_audit.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The channel names that calls are sent on. PARTNER is the package that the openapp channel
     * starts.
     */
    private static final String PHOTO = "channel.vallefen.com/photo";
    private static final String PATH = "channel.vallefen.com/path";
    private static final String OPEN_APP = "channel.vallefen.com/openapp";
    private static final String VISIT = "app.ideal.vallefen.com/cnannel";
    private static final String PARTNER = "com.intelligenceretail.www.pilot";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs after every test, including those that mounted nothing, because unmountVolumes only
     * unmounts directories that exist below the temporary root.
     */
    @After
    public void unmount() throws Exception {
        Host.unmountVolumes(temp.getRoot());
    }

    /**
     * The shadow package manager of the test's application, used to add installed packages and APK
     * archive info.
     */
    private final ShadowPackageManager packages = shadowOf(Host.context().getPackageManager());

    /** Installs a package, enabled or not, with a launcher activity or without one. */
    private void install(String packageName, boolean enabled, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A disabled install is how openAppBranches builds its disabled-partner case.
        info.applicationInfo.enabled = enabled;
        packages.installPackage(info);
        // Without the MAIN/LAUNCHER filter the package has no launch intent, and OPEN_FILE then
        // opens the store page instead.
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void openCameraActivityAnswersTheCameraScreensSuccess() throws Exception {
        // The camera features and camera info must exist before the camera screen is built from
        // the started intent.
        Host.giveCamera();
        MainActivity app = Host.launchApp().get();
        String photo = new File(temp.getRoot(), "shelf.jpg").getPath();
        Host.Reply reply = call(app, PHOTO, "OpenCameraActivity",
                "photo_path", photo, "outlet_title", "Outlet 5", "employee", "Ivanov");

        // The camera screen is started for request code 1001, and the three call arguments travel
        // as extras of the same names.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(PureCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(photo, started.intent.getStringExtra("photo_path"));
        assertEquals("Outlet 5", started.intent.getStringExtra("outlet_title"));
        assertEquals("Ivanov", started.intent.getStringExtra("employee"));

        // Robolectric does not run the started activity, so it is built from the recorded intent.
        PureCameraActivity screen = Robolectric.buildActivity(PureCameraActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.btn_success).performClick();
        assertTrue(screen.isFinishing());
        // Finishing the screen alone does not answer the call. Only the result delivered back to
        // the app does, and the success button gives true.
        assertFalse(reply.answered);
        shadowOf(app).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(true, reply.result);

        // A call with only photo_path still opens the screen. Back gives a cancelled result, which
        // is answered as false.
        Host.Reply cancelled = call(app, PHOTO, "OpenCameraActivity", "photo_path", photo);
        started = shadowOf(app).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(PureCameraActivity.class, started.intent).setup().get();
        screen.onBackPressed();
        shadowOf(app).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(false, cancelled.result);
    }

    @Test
    public void openFileLaunchesTheApksInstalledPackageOrAnswersFalse() throws Exception {
        MainActivity app = Host.launchApp().get();
        File apk = temp.newFile("partner.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.partner";
        // Only the archive info is known, so the APK names a package that is not installed, and
        // the call answers false.
        packages.setPackageArchiveInfo(apk.getPath(), archive);
        assertEquals(false, call(app, PHOTO, "OPEN_FILE", "file_path", apk.getPath()).result);

        // The package is installed but has no launcher activity, so the app opens the store
        // details page for it. This call's answer is not checked.
        install("com.example.partner", true, false);
        call(app, PHOTO, "OPEN_FILE", "file_path", apk.getPath());
        assertEquals(Uri.parse("market://details?id=com.example.partner"), shadowOf(app).getNextStartedActivity().getData());

        // With a launcher activity, the package's own launch intent is started and the call
        // answers true.
        install("com.example.partner", true, true);
        assertEquals(true, call(app, PHOTO, "OPEN_FILE", "file_path", apk.getPath()).result);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.partner.Main", launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A path with nothing behind it is answered false and starts nothing, even though the
        // package is installed.
        Host.Reply missingFile = call(app, PHOTO, "OPEN_FILE", "file_path", temp.getRoot() + "/gone.apk");
        assertEquals(false, missingFile.result);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void moveFileMovesAnInternalFileToTheCard() throws Exception {
        // Mounts the primary volume and a card, and the returned root is the card's.
        File card = Host.mountVolumes(temp.getRoot(), true);
        MainActivity app = Host.launchApp().get();
        File photo = new File(app.getFilesDir(), "photos/p1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        Host.Reply moved = call(app, PATH, "MOVE_FILE", "FILE_PATH", photo.getPath());
        // The path below the files directory is kept below the app's folder on the card.
        // filesDir/photos/p1.jpg becomes card/Android/data/com.vallefen.ideal/files/photos/p1.jpg,
        // and the original is gone afterwards.
        String expected = card + "/Android/data/com.vallefen.ideal/files/photos/p1.jpg";
        assertEquals(expected, moved.result);
        assertFalse(photo.exists());
        assertEquals(3, new File(expected).length());

        // The source no longer exists, so a second move answers the given path unchanged.
        Host.Reply missing = call(app, PATH, "MOVE_FILE", "FILE_PATH", photo.getPath());
        assertEquals(photo.getPath(), missing.result);
    }

    @Test
    public void moveFileWithoutACardAnswersTheOldPath() throws Exception {
        Host.mountVolumes(temp.getRoot(), false);
        MainActivity app = Host.launchApp().get();
        File photo = new File(app.getFilesDir(), "p2.jpg");
        Files.write(photo.toPath(), new byte[] {1});

        // With no card, the call answers the path it was given and leaves the file where it is,
        // and GET_REMOVABLE_PATH answers null.
        assertEquals(photo.getPath(), call(app, PATH, "MOVE_FILE", "FILE_PATH", photo.getPath()).result);
        assertTrue(photo.exists());
        assertNull(call(app, PATH, "GET_REMOVABLE_PATH").result);
    }

    @Test
    public void getFilePathPrefersTheCardsTwin() throws Exception {
        File card = Host.mountVolumes(temp.getRoot(), true);
        MainActivity app = Host.launchApp().get();
        // A twin is the file at the same path relative to the card's root as the original has to
        // the primary root: DCIM/a.jpg in both cases.
        File primary = new File(temp.getRoot(), "storage/emulated/0");
        File onPhone = new File(primary, "DCIM/a.jpg");
        File twin = new File(card, "DCIM/a.jpg");
        onPhone.getParentFile().mkdirs();
        onPhone.createNewFile();

        // Before the twin exists the phone's own path is answered, and once it exists the card's
        // path wins.
        assertEquals(onPhone.getPath(), call(app, PATH, "GET_FILE_PATH", "FILE_PATH", onPhone.getPath()).result);
        twin.getParentFile().mkdirs();
        twin.createNewFile();
        assertEquals(twin.getPath(), call(app, PATH, "GET_FILE_PATH", "FILE_PATH", onPhone.getPath()).result);
        // When neither copy exists, the call is still answered, with null.
        Host.Reply missing = call(app, PATH, "GET_FILE_PATH", "FILE_PATH", primary + "/DCIM/none.jpg");
        assertTrue(missing.answered);
        assertNull(missing.result);
    }

    @Test
    public void getSdCardPathAnswersTheTwinOrTheGivenPath() throws Exception {
        File card = Host.mountVolumes(temp.getRoot(), true);
        MainActivity app = Host.launchApp().get();
        // Unlike GET_FILE_PATH, this call answers the given path even though no file exists there,
        // and it switches to the twin once the twin is created.
        String onPhone = temp.getRoot() + "/storage/emulated/0/DCIM/b.jpg";

        assertEquals(onPhone, call(app, PATH, "GET_SD_CARD_PATH", "FILE_PATH", onPhone).result);
        File twin = new File(card, "DCIM/b.jpg");
        twin.getParentFile().mkdirs();
        twin.createNewFile();
        assertEquals(twin.getPath(), call(app, PATH, "GET_SD_CARD_PATH", "FILE_PATH", onPhone).result);
    }

    @Test
    public void getRemovablePathAnswersTheAppsFolderOnTheCard() throws Exception {
        File card = Host.mountVolumes(temp.getRoot(), true);
        MainActivity app = Host.launchApp().get();
        // The answer is the app's folder on the card, the same base that MOVE_FILE moves files
        // under.
        assertEquals(card + "/Android/data/com.vallefen.ideal/files", call(app, PATH, "GET_REMOVABLE_PATH").result);
    }

    /** Starts openApp with the partner app installed; returns the intent started for 1002. */
    private ShadowActivity.IntentForResult openApp(MainActivity app, Host.Reply[] reply) {
        // The call keys become the started intent's extras: USER_ID to id, VISIT_REMOTE_ID to
        // visit_id, IR_OUTLET_CODE to store_id, METHOD to method, IR_LOGIN to login and
        // IR_PASSWORD to password. VISIT_REMOTE_ID and STEP_ID are also saved for getVisit.
        reply[0] = call(app, OPEN_APP, "openApp", "USER_ID", 7, "VISIT_REMOTE_ID", "v-11",
                "STEP_ID", 3, "IR_OUTLET_CODE", "o-5", "METHOD", "shelf", "IR_LOGIN", "agent",
                "IR_PASSWORD", "secret");
        // Returns null when no partner activity was started. The reply goes out through reply[0]
        // because callers need both it and the intent.
        return shadowOf(app).getNextStartedActivityForResult();
    }

    /**
     * The partner's answer arrives as a file whose URI is the result intent's data, and this
     * writes that file's content as UTF-8.
     */
    private File resultFile(String content) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void openAppStartsThePartnerAppAndAnswersItsResultWithTheBroadcast() throws Exception {
        install(PARTNER, true, true);
        MainActivity app = Host.launchApp().get();
        Host.Reply[] reply = new Host.Reply[1];
        ShadowActivity.IntentForResult started = openApp(app, reply);

        assertEquals(1002, started.requestCode);
        Intent intent = started.intent;
        assertEquals(PARTNER, intent.getComponent().getPackageName());
        assertEquals("android.intent.action.RUN", intent.getAction());
        assertEquals("shelf", intent.getStringExtra("method"));
        assertEquals("agent", intent.getStringExtra("login"));
        assertEquals("secret", intent.getStringExtra("password"));
        assertEquals(7, intent.getIntExtra("id", 0));
        assertEquals("v-11", intent.getStringExtra("visit_id"));
        assertEquals("o-5", intent.getStringExtra("store_id"));

        // The broadcast is sent and the main looper idled before the result arrives, so its JSON
        // is already held when the result comes in.
        app.sendBroadcast(new Intent("IR_BROADCAST_SHARESHELF").putExtra("json", "{\"shelf\":42}"));
        shadowOf(Looper.getMainLooper()).idle();
        File result = resultFile("{\"photos\":2}");
        shadowOf(app).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(result)));
        // The answer joins the result file's content and the broadcast's JSON with a semicolon,
        // file first: {"photos":2} then {"shelf":42}.
        assertEquals("{\"photos\":2};{\"shelf\":42}", reply[0].result);
    }

    @Test
    public void aViewIntentDeliveredToTheRunningAppIsTheBroadcastResult() throws Exception {
        install(PARTNER, true, true);
        ActivityController<MainActivity> controller = Host.launchApp();
        Host.Reply[] reply = new Host.Reply[1];
        ShadowActivity.IntentForResult started = openApp(controller.get(), reply);

        // An ACTION_VIEW intent with a json extra, delivered to the running activity through
        // onNewIntent, takes the broadcast's place in the answer.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("json", "{\"shelf\":7}"));
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(resultFile("{}"))));
        assertTrue((String) reply[0].result, ((String) reply[0].result).contains("{\"shelf\":7}"));
    }

    @Test
    public void openAppBranches() throws Exception {
        MainActivity app = Host.launchApp().get();
        Host.Reply[] reply = new Host.Reply[1];
        // Each failure is answered notImplemented rather than with a result. The cases are a
        // missing partner package, a disabled one, a result file that is not JSON, a file that
        // does not exist, and a cancelled result with no intent.
        assertNull("partner app missing", openApp(app, reply));
        assertTrue("partner app missing", reply[0].notImplemented);

        install(PARTNER, false, true);
        assertNull("partner app disabled", openApp(app, reply));
        assertTrue("partner app disabled", reply[0].notImplemented);

        // Installing under the same package name again turns the disabled partner into an enabled
        // one.
        install(PARTNER, true, true);
        ShadowActivity.IntentForResult started = openApp(app, reply);
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(resultFile("not json"))));
        assertTrue("bad JSON", reply[0].notImplemented);

        started = openApp(app, reply);
        // unreadable.json is never created, so reading the result file fails.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(temp.getRoot(), "unreadable.json"))));
        assertTrue("unreadable result", reply[0].notImplemented);

        started = openApp(app, reply);
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue("cancelled", reply[0].notImplemented);
    }

    @Test
    public void theNextStartAnswersTheSavedVisitOnce() throws Exception {
        install(PARTNER, true, true);
        MainActivity first = Host.launchApp().get();
        // A fresh launch has no saved visit, which is answered notImplemented.
        assertTrue(call(first, VISIT, "getVisit").notImplemented);
        // openApp saves the visit when it starts the partner app. Its reply is not needed here.
        openApp(first, new Host.Reply[1]);

        MainActivity second = Host.launchApp().get();
        // The next launch answers the saved VISIT_REMOTE_ID and STEP_ID as JSON strings, with the
        // int 3 becoming "3". The launch after that finds nothing, so the visit is given out only
        // once.
        assertEquals("{\"VISIT_REMOTE_ID\":\"v-11\",\"STEP_ID\":\"3\"}", call(second, VISIT, "getVisit").result);
        assertTrue(call(Host.launchApp().get(), VISIT, "getVisit").notImplemented);
    }

    @Test
    public void otherMethodsAreNotImplemented() throws Exception {
        MainActivity app = Host.launchApp().get();
        for (String channel : new String[] {PHOTO, PATH, OPEN_APP}) {
            // Unknown method names on the photo, path and openapp channels fall through to
            // notImplemented.
            assertTrue(channel, call(app, channel, "unknown").notImplemented);
        }
    }
}
