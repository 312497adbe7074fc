/*
 * An IOException holding only a message, a separate type callers can catch apart from other I/O
 * failures.
 */
package com.welrifen.mediaplayer;

import java.io.IOException;

public class UserRetryableException extends IOException {

	public UserRetryableException(String msg) {
		super(msg);
	}

	/** Class versioning id */
	private static final long serialVersionUID = -696320735240219766L;

}
