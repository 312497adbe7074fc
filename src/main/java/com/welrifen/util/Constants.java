package com.welrifen.util;

/**
 * Shared constants of the application; the classes that implement it now hold their own values.
 */
public interface Constants {
}
