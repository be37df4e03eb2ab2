/*
 * Lazily created singleton that finds the roots of mounted external storage volumes and copies a
 * file or directory tree between paths. getStorageVolumePaths keeps the mounted app cache
 * directories and climbs from each to its volume root via getRootPath. copyFile creates the
 * target's parent directories, hands off to copyRecursively, and turns any IOException into false.
 */
package storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.vallefen.ideal.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {
    private static StorageHelper instance = null;

    private StorageHelper() {}

    public static StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper();
        }

        return instance;
    }

    // Walks up the parents while they report the same total space, i.e. finds the volume's root.
    private String getRootPath(File file) {
        if (file == null) {
            return null;
        }

        String resultPath = file.getAbsolutePath();

        long totalSpace = file.getTotalSpace();
        // A parent on another volume reports a different total space, which stops the climb, so
        // resultPath ends at the highest ancestor with the same total. Going past the filesystem
        // root makes f null, so if every ancestor matches the result is "/".
        for (File f = file;; f = f.getParentFile()) {
            if (f == null) {
                break;
            } else if (f.getTotalSpace() != totalSpace) {
                break;
            }

            resultPath = f.getAbsolutePath();
        }

        return resultPath;
    }

    private void copyRecursively(File oldLocation, File target) throws IOException {
        if (oldLocation.isDirectory()) {
            if (!target.exists()) {
                target.mkdir();
            }

            String[] files = oldLocation.list();
            for (int i = 0; i < oldLocation.listFiles().length; ++i) {
                copyRecursively(new File(oldLocation, files[i]),
                        new File(target, files[i]));
            }
        }
        else {
            Log.e(StorageHelper.class.getSimpleName(), "oldLocation: " + oldLocation);

            // Splits the target's absolute path at the last '/': /a/b/c.txt gives fileName c.txt
            // and targetLocation /a/b/.
            String fileName = target.getAbsolutePath().substring(target.getAbsolutePath().lastIndexOf("/") + 1);
            Log.e(MainActivity.class.getSimpleName(), "fileName: " + fileName);

            String targetLocation = target.getAbsolutePath().substring(0, target.getAbsolutePath().lastIndexOf("/") + 1);
            Log.e(MainActivity.class.getSimpleName(), "targetLocation " + targetLocation);

            File targetDirectory = new File(targetLocation);
            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs();
            }
            File targetFile = new File(targetDirectory + "/" + fileName);


            // try-with-resources closes both streams even if a read or write throws, and the
            // exception then propagates up to copyFile.
            try (InputStream in = new FileInputStream(oldLocation);
                 OutputStream out = new FileOutputStream(targetFile)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; bytes move in chunks of up
                // to 1024.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public List<String> getStorageVolumePaths(Context context, boolean removable) {
        File[] volumes = ContextCompat.getExternalCacheDirs(context);
        if (volumes == null || volumes.length == 0) {
            return null;
        }
        // A single volume yields null when it is missing, not mounted, or emulated while removable
        // is false.
        if (volumes.length == 1) {
            if (volumes[0] == null) {
                return null;
            }
            if (!"mounted".equals(EnvironmentCompat.getStorageState(volumes[0]))) {
                return null;
            }
            if (!removable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment
                    .isExternalStorageEmulated()) {
                return null;
            }
        }
        final List<String> volumePaths = new ArrayList<String>();
        // Index 0 is the primary volume, added only when removable is true or it is the only
        // entry; with two mounted volumes and removable false, only the second root is returned.
        if (removable || volumes.length == 1) {
            volumePaths.add(getRootPath(volumes[0]));
        }
        // Later volumes are added whenever they are mounted, whatever removable is, and null
        // entries are skipped.
        for (int i = 1; i < volumes.length; i++) {
            if (volumes[i] == null) {
                continue;
            }
            final String status = EnvironmentCompat.getStorageState(volumes[i]);
            if ("mounted".equals(status)) {
                volumePaths.add(getRootPath(volumes[i]));
            }
        }
        if (volumePaths.isEmpty()) {
            return null;
        }
        return volumePaths;
    }

    public boolean copyFile(String oldPath, String newPath) {
        File oldLocation = new File(oldPath);
        if (!oldLocation.exists()) {
            return false;
        }

        try {
            // The part of newPath before its last name element is the parent directory: /x/y/z.bin
            // gives /x/y/.
            String targetLocation = newPath.substring(0, newPath.lastIndexOf(new File(newPath).getName()));

            File targetDirectory = new File(targetLocation);
            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs();
            }

            copyRecursively(oldLocation, new File(newPath));
        } catch (IOException e) {
            Log.e(StorageHelper.class.getSimpleName(), e.getMessage());
            return false;
        }

        return true;
    }
}
