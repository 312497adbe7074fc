/*
 * A File for a candidate storage root that adds a display description, the string to store as the
 * preference, and a status label.
 */
package com.welrifen.util.storage;

import android.os.Environment;

import java.io.File;

public class StorageDirectory extends File {
    public static final String STATUS_OK = "OK";
    public static final String STATUS_LIMITED = "Limited";
    private static final long serialVersionUID = -8765025604774191891L;

    public StorageDirectory(String pathname) {
        super(pathname);
    }

    public boolean isLimited() {
        return getAbsolutePath().contains("Android/data");
    }

    public String getPathDescription() {
        return getAbsolutePath();
    }

    /**
     * The default root is stored as an empty string, which Storage.initialize reads back as the
     * default.
     */
    public String getSaveablePath() {
        if (getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return "";
        } else {
            return getAbsolutePath();
        }
    }

    public String getStatus() {
        String status;
        // The checks run in order, so a missing Android/data folder reads Missing, not Limited; an
        // empty path stands for the default root and is OK.
        if (getPath().length() == 0) {
            status = STATUS_OK;
        } else if (!exists()) {
            status = "Missing";
        } else if (canWrite() == false) {
            status = "Read only";
        } else if (isLimited()) {
            status = STATUS_LIMITED;
        } else {
            status = STATUS_OK;
        }
        return status;
    }
}
