package com.welrifen.core.item;

import android.content.Context;

import com.welrifen.core.RssManager;

import org.apache.commons.io.FilenameUtils;

/**
 * The filename scrubber does its best to ensure that the filename we choose is valid, and when necessary modifies it to
 * make it work.
 */
public class FilenameScrubber {

  static final String QUERYARGS = ".QUERYARGS.";
  /**
   * Reserves room for ".PART", so that the partial-download name also stays within 255 characters:
   * 255 - 5 = 250.
   */
  private static final int MAX_FILENAME_LENGTH = 255 - Item.PARTIAL_SUFFIX.length();

  /*
   * Characters that are replaced with '_' in filenames.
   */
  private static char[] ILLEGAL_CHARS = {
    '%', ':', '|', '?', '[', ']'
  };

  /**
   * @param fullFilename
   * @param packageName If the filename contains the package name, the extension is searched for after it
   * @param isVirtual Virtual filenames are returned unchanged
   * @return the scrubbed filename
   */
  protected String scrub(String fullFilename, String packageName, boolean isVirtual) {
    // Virtual filenames skip all scrubbing, including the length limit.
    if (!isVirtual) {
      // Replace querystring stuff with something that won't confuse the file system
      fullFilename = replaceQueryArgs(fullFilename, packageName);

      // Make sure we don't have any illegal filename characters
      for (char illegal : ILLEGAL_CHARS) {
        fullFilename = fullFilename.replace(illegal, '_');
      }

      fullFilename = fullFilename.trim();
      fullFilename = trimExcessChars(fullFilename, MAX_FILENAME_LENGTH);
    }
    return fullFilename;
  }

  private String replaceQueryArgs(String fullFilename, String packageName) {
    int qmark = fullFilename.indexOf('?');
    if (qmark != -1) {
      String queryArgs = fullFilename.substring(qmark + 1, fullFilename.length());
      String beforeQueryArgs = fullFilename.substring(0, qmark);
      String oldExtension = null;
      int extensionPos = -1;

      // Find the extension; when the package name is in the path, only look after it
      if (fullFilename.contains(packageName)) {
        // Only a dot after the package name counts, so dots inside the package name are never
        // taken as the extension.
        extensionPos = beforeQueryArgs.indexOf(".", fullFilename.indexOf(packageName) + packageName.length());
      } else {
        // With no separator, indexOfLastSeparator gives -1 and the search starts at 0. The first
        // dot in the last segment is used, so "a.tar.gz" gives "tar.gz".
        extensionPos = beforeQueryArgs.indexOf(".", FilenameUtils.indexOfLastSeparator(beforeQueryArgs) + 1);
      }
      if (extensionPos != -1) {
        oldExtension = beforeQueryArgs.substring(extensionPos + 1, beforeQueryArgs.length());
        beforeQueryArgs = beforeQueryArgs.substring(0, extensionPos);
      }

      if (extensionPos != -1 && oldExtension != null) {
        // Example: "/dir/ep.mp3?id=5" becomes "/dir/ep.QUERYARGS.id=5.mp3", which keeps the real
        // extension last.
        fullFilename = beforeQueryArgs + QUERYARGS + queryArgs + "." + oldExtension;
      } else {
        fullFilename = fullFilename.replace("?", "_");
      }

    }

    return fullFilename;
  }

  Context getTheContext() {
    return RssManager.getContext();
  }

  /**
   * Trims excess characters from the end of an item filename, keeping the extension
   * 
   * @param fullFilename
   * @param maxChars
   * @return the trimmed filename
   */
  String trimExcessChars(String fullFilename, int maxChars) {
    // Only the name part is measured, and the directory is always kept whole.
    if (FilenameUtils.getName(fullFilename).length() > maxChars) {
      if (FilenameUtils.getExtension(fullFilename).length() > 0) {
        // Use one additional char for the .
        int desiredFilenameLength = maxChars - 1 - FilenameUtils.getExtension(fullFilename).length();
        // If the extension alone is too long for maxChars, the filename is returned unchanged.
        if (desiredFilenameLength >= 0) {
          String filename = FilenameUtils.getBaseName(fullFilename).substring(0, desiredFilenameLength);
          filename = filename + "." + FilenameUtils.getExtension(fullFilename);
          fullFilename = FilenameUtils.getFullPath(fullFilename) + filename;
        }
      } else {
        String filename = FilenameUtils.getName(fullFilename).substring(0, maxChars);
        fullFilename = FilenameUtils.getFullPath(fullFilename) + filename;
      }
    }
    return fullFilename;
  }

}
