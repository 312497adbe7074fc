package com.welrifen.util.http;

/**
 * Receives download progress as a percent string, "0" when unknown.
 */
public interface HTTPFileGetterListener {
	/**
	 * pcComplete (String): percent complete
	 */
	public void setDownloadProgress(String pcComplete);
}
