/*
 * Turns media scanning of one directory on or off by deleting or creating an empty .nomedia marker
 * file inside it.
 */
package com.welrifen.core.updater;

import com.welrifen.util.FileUtil;
import com.welrifen.util.LOG;

import java.io.File;
import java.io.IOException;

public class MediaScanEnabler {
    private static final String NOMEDIA_FILENAME = ".nomedia";
    private String directory = "";
    private String fullFilename = null;
    
    public MediaScanEnabler(String directory) {
        this.directory = directory;
        // The marker name is appended directly, so the directory must end with a separator:
        // "/a/b/" gives "/a/b/.nomedia".
        this.fullFilename = directory + NOMEDIA_FILENAME;
    }
    
    public void setEnabled(boolean enableMediaScan) {
        try {
            if (enableMediaScan) {
                if (new File(fullFilename).exists()) {
                    LOG.i(this, "Enabling media scan of " + directory);
                    new File(fullFilename).delete();
                }
            } else {
                // Creates the marker only when the directory exists and the marker is absent. A
                // write failure is logged, not thrown.
                if (new File(directory).exists() && (!new File(fullFilename).exists())) {
                    LOG.i(this, "Disabling media scan of " + directory);
                    FileUtil.writeToFile(fullFilename, new byte[0]);
                }
            }
        } catch (IOException e) {
            LOG.e(this, "Enabling media scan",  e);
        }
        
    }
}
