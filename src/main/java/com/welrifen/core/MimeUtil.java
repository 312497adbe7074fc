package com.welrifen.core;

import android.webkit.MimeTypeMap;

import com.welrifen.core.item.Item;
import com.welrifen.util.FileUtil;

public class MimeUtil {

    private static MimeTypeMap map = MimeTypeMap.getSingleton();

    public static String getMimeType(String filename) {
        // The extension is lowercased before the map lookup.
        String extension = FileUtil.getExtension(filename).toLowerCase();

        String mimeType = map.getMimeTypeFromExtension(extension);
        // fall back for extensions the map doesn't know
        if (mimeType == null) {
        	// These checks run only when the map has no type; an unknown extension still returns
        	// null.
        	if (extension.equalsIgnoreCase("m4v"))
        		mimeType = "video/quicktime";
        	else if (extension.equalsIgnoreCase("m4b"))
            	mimeType = "audio/mp4a-latm";
        	else if (extension.equalsIgnoreCase("aac"))
        		mimeType = "audio/mpeg";
        }
        
        return mimeType;
    }

    /**
     * Falls back to the enclosure type the feed gave for the item when the extension is unknown.
     */
    public static String getMimeType(Item item, String filename) {
        String mimeType = getMimeType(filename);
        if (mimeType == null && item.getMimeType() != null && item.getMimeType().length() > 0) {
            mimeType = item.getMimeType();
        }
        return mimeType;
    }

}
