package com.welrifen.apache.http.impl.conn.tsccm;

import java.lang.ref.Reference;

/**
 * An interface to be implemented by those who need to handle Reference objects. This callback-style interface allows you to pull unused objects off of a ReferenceQueue.
 */
@Deprecated
public interface RefQueueHandler {

    /**
     * This class will be called for every Reference in a non-empty ReferenceQueue
     * 
     * @param ref The Reference to...reference.
     */
    void handleReference(Reference<?> ref);
}
