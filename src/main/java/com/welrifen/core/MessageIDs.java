package com.welrifen.core;

/**
 * Marks the classes that send Handler messages; the ids themselves are written as literals at
 * their senders (UpdateHandler subclasses, ServiceStartedListener).
 */
public interface MessageIDs {
}
