/*
 * An IOException subclass whose only addition is a constructor that takes a message.
 */
package com.welrifen.util;

import java.io.IOException;

public class PartialFileException extends IOException {
	public PartialFileException(String error) {
		super(error);
	}
}
