/*
 * Builds the list of candidate storage roots for the chooser from three sources: the default
 * external storage directory, writable mounts parsed from the output of the mount command, and the
 * app's own folders returned by getExternalFilesDirs. Each helper appends to the shared list in
 * that order. The default folder and the app folders get custom descriptions for display.
 */
package com.welrifen.util.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class StorageDetector {

    public static final String ANDROID_DATA_DIRECTORY = "Android/data";

    public List<StorageDirectory> getExternalSDCardDirectories(Context context) {
        List<StorageDirectory> fileList = new ArrayList<StorageDirectory>();
        addDefaultDirectory(fileList);
        addMountedDirectories(context, fileList);
        addAndroidDataDirectories(context, fileList);
        return fileList;
    }

    void addMountedDirectories(Context context, List<StorageDirectory> fileList) {
        List<StorageDirectory> sdCardMounts = getExternalSCardMounts(context);
        for (StorageDirectory file : sdCardMounts) {
            // The default root is already first in the list, so a mount at the same path is
            // skipped.
            if (!file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                fileList.add(new StorageDirectory(file.getAbsolutePath()));
            }
        }
    }

    private void addDefaultDirectory(List<StorageDirectory> fileList) {
        fileList.add(new StorageDirectory(Environment.getExternalStorageDirectory().getAbsolutePath()) {
            @Override
            public String getPathDescription() {
                return "[Default] - " + Environment.getExternalStorageDirectory();
            }
        });
    }

    private List<StorageDirectory> getExternalSCardMounts(Context context) {
        List<StorageDirectory> validMounts = new ArrayList<StorageDirectory>();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            processBuilder.command("mount");
            // Error output is merged into the same stream, so any error lines are parsed like
            // mount lines and are kept only if they match the include pattern.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            // All output is read before the process is waited on, so a long mount list cannot
            // fill the pipe and block the process.
            String mountOutput = IOUtils.toString(process.getInputStream());
            process.waitFor();
            LOG.i(Storage.class, mountOutput);

            // A line is kept if it names a /storage/, /mnt/sdcard or /mnt/extSdCard path, then a
            // listed file system type, then rw; for example, /dev/block/vold/179:1 /mnt/extSdCard
            // vfat rw 0 0 matches.
            String include = ".*(/storage/|/mnt/sdcard|/mnt/extSdCard).*(fuse|vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
            // Any line mentioning legacy, secure, asec or Android/obb is dropped, even if it
            // matched the include pattern.
            String exclude = ".*(legacy|secure|asec|Android/obb).*";

            String[] fields = mountOutput.split("\n");
            for (String field : fields) {
                if (field.matches(include) && !field.matches(exclude)) {
                    String[] mountItemfields = field.split(" ");
                    // The mount point is taken as the second space-separated field, which is
                    // /mnt/extSdCard in the example above.
                    StorageDirectory file = new StorageDirectory(mountItemfields[1]);
                    validMounts.add(file);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and shown as a toast, and the mounts collected so far are
            // still returned.
            String message = "Error getting external SD card directories: " + e.toString();
            LOG.e(Storage.class, message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return validMounts;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addAndroidDataDirectories(Context context, List<StorageDirectory> fileList) {
        if (ApiCompatibility.isVersionAtLeast(Build.VERSION_CODES.KITKAT)) {
            // Returns one folder per storage volume; entries can be null for volumes that are
            // unavailable, hence the check below.
            File[] fileArray = context.getExternalFilesDirs("");
            if (fileArray != null) {
                for (File file : fileArray) {
                    if (file != null) {
                        StorageDirectory storageDirectoryLimited = new StorageDirectory(file.getAbsolutePath()) {
                            @Override
                            public String getPathDescription() {
                                // Shows the path up to and including Android/data; for example,
                                // /storage/emulated/0/Android/data/x/files is listed as
                                // /storage/emulated/0/Android/data.
                                int index = getAbsolutePath().indexOf(ANDROID_DATA_DIRECTORY);
                                String substring = getAbsolutePath().substring(0, index + ANDROID_DATA_DIRECTORY.length());
                                return substring;
                            }
                        };
                        fileList.add(storageDirectoryLimited);
                    }
                }
            }
        }
    }

}
