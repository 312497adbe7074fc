/*
 * IOException subtype that HTTPFileGetter throws when re-sent bytes differ from the partial file's
 * tail.
 */
package com.welrifen.util.http;

import java.io.IOException;

public class DownloadResumeException extends IOException {

	public DownloadResumeException(String msg) {
		super(msg);
	}
}
