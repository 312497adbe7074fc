package com.welrifen.core.parsers;

import org.xml.sax.Attributes;

/**
 * Receives the start and end element events forwarded by the RssHandler; each subclass handles one feed format.
 */
abstract public class RssPopulator {
    /**
     * Reaches the shared handler state, such as the channel and the item counters.
     */
    protected RssHandler handler = null;

    public RssPopulator(RssHandler handler) {
        this.handler = handler;
    }

    public abstract void handleEndElement(String currentNode);

    public abstract void handleStartElement(String currentNode, Attributes attrs);
}
