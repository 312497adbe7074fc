package com.welrifen.util;

import java.io.IOException;

/**
 * An exception that indicates that we tried to download past the available
 * file size.
 */
public class RequestedRangeNotSatisfiableException extends IOException {
}
