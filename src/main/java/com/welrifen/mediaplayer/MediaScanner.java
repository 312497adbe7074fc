/*
 * Scans one file into the media store. The caller must set the connection with setConn before
 * connecting, because onMediaScannerConnected calls scanFile on conn with the stored filename and
 * mime type; completion is ignored.
 */
package com.welrifen.mediaplayer;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection conn=null;
    private String filename="";
    private String mimeType="";
    
    public MediaScanner(String filename, String mimeType) {
    	this.filename=filename;
    	this.mimeType=mimeType;
    }
    
    public MediaScannerConnection getConn() {
		return conn;
	}

	public void setConn(MediaScannerConnection conn) {
		this.conn = conn;
	}

	@Override
    public void onScanCompleted(String path, Uri uri) {
    }

    @Override
    public void onMediaScannerConnected() {
        conn.scanFile(filename, mimeType);    
    }
}
