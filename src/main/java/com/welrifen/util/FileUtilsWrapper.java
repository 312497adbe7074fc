/*
 * Static wrappers that pass each argument unchanged to the matching Apache Commons IO FileUtils or
 * FilenameUtils call. They add no behavior of their own.
 */
package com.welrifen.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileUtilsWrapper {
    public static void forceMkdir(File directory) throws IOException {
        FileUtils.forceMkdir(directory);
    }

    public static void deleteQuietly(File file) {
        FileUtils.deleteQuietly(file);
    }

    public static String getFullPath(String file) {
        return FilenameUtils.getFullPath(file);
    }

    public static void cleanDirectory(File directory) throws IOException {
        FileUtils.cleanDirectory(directory);
    }
}
