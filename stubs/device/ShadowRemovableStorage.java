package device;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * Device stand-in for a removable volume (an SD card), named in robolectric.properties:
 * Robolectric's Environment has one external volume. While a removable volume is set, the app's
 * external cache folders include one on it too, as on a device with a card.
 */
@Implements(Environment.class)
public class ShadowRemovableStorage extends ShadowEnvironment {
    private static File removableVolume;

    /** The root of the card, or null for none. */
    public static void setRemovableVolume(File volume) {
        removableVolume = volume;
    }

    @Implementation
    protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
        File[] dirs = ShadowEnvironment.buildExternalStorageAppCacheDirs(packageName);
        if (removableVolume == null) {
            return dirs;
        }
        File[] withCard = Arrays.copyOf(dirs, dirs.length + 1);
        withCard[dirs.length] = new File(removableVolume, "Android/data/" + packageName + "/cache");
        // The real Environment only builds these paths; here the card's cache folder is also
        // created on disk.
        withCard[dirs.length].mkdirs();
        return withCard;
    }
}
