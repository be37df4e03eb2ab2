/*
 * Runs StorageHelper, SettingsStore and FlashMode under Robolectric, with volumes laid out under a
 * temporary folder by Host.mountVolumes. Called with false, mountVolumes returns the only, primary
 * volume; called with true, it returns a card, and the primary is then at root plus
 * /storage/emulated/0. getStorageVolumePaths gives null, never an empty list, when no volume
 * qualifies, and its flag decides whether the primary can be listed. Volumes are unmounted after
 * each test so that mounts do not carry over.
 */
package storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.vallefen.ideal.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final StorageHelper storage = StorageHelper.getInstance();

    @After
    public void unmount() throws Exception {
        // This runs before the TemporaryFolder rule deletes the root, so the volumes are unmounted
        // while their folders still exist.
        Host.unmountVolumes(temp.getRoot());
    }

    @Test
    public void oneVolumeCountsOnlyWhenMountedAndNotEmulatedForNonRemovableRequests() throws Exception {
        File primary = Host.mountVolumes(temp.getRoot(), false);
        ShadowEnvironment.setExternalStorageState(primary, Environment.MEDIA_UNMOUNTED);
        // When the sole volume is unmounted nothing qualifies, so the result is null rather than
        // an empty list.
        assertNull(storage.getStorageVolumePaths(context, true));

        ShadowEnvironment.setExternalStorageState(primary, Environment.MEDIA_MOUNTED);
        assertEquals(Collections.singletonList(primary.getPath()), storage.getStorageVolumePaths(context, true));
        // With the primary emulated, false excludes it; as it is the only volume, the list empties
        // and null comes back.
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        assertNull(storage.getStorageVolumePaths(context, false));
        ShadowEnvironment.setIsExternalStorageEmulated(false);
        assertEquals(Collections.singletonList(primary.getPath()), storage.getStorageVolumePaths(context, false));
    }

    @Test
    public void aSecondVolumeCountsWhenMounted() throws Exception {
        File card = Host.mountVolumes(temp.getRoot(), true);
        // This is the primary that mountVolumes sets up beside the card, at a fixed path under the
        // root.
        String primary = temp.getRoot() + "/storage/emulated/0";
        assertEquals(Arrays.asList(primary, card.getPath()), storage.getStorageVolumePaths(context, true));
        // With false only the card is listed, even though the primary is mounted.
        assertEquals(Collections.singletonList(card.getPath()), storage.getStorageVolumePaths(context, false));

        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_REMOVED);
        // After the card is removed, true still lists the primary, but false has nothing left and
        // gives null.
        assertEquals(Collections.singletonList(primary), storage.getStorageVolumePaths(context, true));
        assertNull(storage.getStorageVolumePaths(context, false));
    }

    @Test
    public void copyFileCopiesAFileOrAFolderIntoNewFolders() throws Exception {
        // A missing source makes copyFile return false instead of throwing.
        assertFalse(storage.copyFile(temp.getRoot() + "/none.jpg", temp.getRoot() + "/copy.jpg"));

        File file = temp.newFile("a.jpg");
        Files.write(file.toPath(), new byte[] {4, 5});
        // Folders x and y do not exist yet, so copyFile must create the missing parent folders.
        File copy = new File(temp.getRoot(), "x/y/a.jpg");
        assertTrue(storage.copyFile(file.getPath(), copy.getPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(copy.toPath()));
        // The target repeats its folder's name, as in shelf/shelf; the bytes must still land in a
        // file at that exact path.
        File named = new File(temp.getRoot(), "shelf/shelf");
        assertTrue(storage.copyFile(file.getPath(), named.getPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(named.toPath()));

        File folder = temp.newFolder("photos", "day");
        Files.write(new File(folder, "b.jpg").toPath(), new byte[] {6});
        // Copying photos, the parent of day, is recursive: day/b.jpg must reappear under
        // card/photos.
        assertTrue(storage.copyFile(folder.getParent(), temp.getRoot() + "/card/photos"));
        assertArrayEquals(new byte[] {6}, Files.readAllBytes(new File(temp.getRoot(), "card/photos/day/b.jpg").toPath()));
        // The source is still there afterwards, so this is a copy and not a move.
        assertTrue(file.exists());
    }

    @Test
    public void settingsStoreKeepsTheLastVisitUntilCleared() {
        // Every step uses a new SettingsStore, so the values must come from stored preferences and
        // not from instance fields.
        new SettingsStore(context).saveLastVisit("v-1", "4");
        Map<String, String> visit = new SettingsStore(context).getLastVisit();
        assertEquals("v-1", visit.get("LAST_VISIT_REMOTE_ID"));
        assertEquals("4", visit.get("LAST_VISIT_STEP_ID"));

        new SettingsStore(context).clear();
        visit = new SettingsStore(context).getLastVisit();
        // After clear, both keys still map to an empty string rather than being absent.
        assertEquals("", visit.get("LAST_VISIT_REMOTE_ID"));
        assertEquals("", visit.get("LAST_VISIT_STEP_ID"));
    }

    @Test
    public void flashModeCyclesOffAutoTorchAndFocusToggles() {
        FlashMode mode = new FlashMode();
        assertTrue(mode.isAutoFocus());
        String[] labels = {"auto", "torch", "off"};
        // Three cycles step the mode to 1, 2 and then 0, with labels auto, torch and off, so a new
        // FlashMode starts in mode 0, off.
        for (int k = 0; k < 3; k++) {
            mode.cycleMode();
            assertEquals((k + 1) % 3, mode.getMode());
            assertEquals(labels[k], mode.getLabel());
        }
        // Cycling the flash mode leaves auto focus unchanged.
        assertTrue(mode.isAutoFocus());
        mode.toggleAutoFocus();
        assertFalse(mode.isAutoFocus());
        mode.toggleAutoFocus();
        assertTrue(mode.isAutoFocus());
    }
}
