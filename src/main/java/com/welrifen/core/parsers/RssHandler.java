/*
 * Drives feed parsing from SAX events. The root element picks the populator: RSS 1.0 for RDF or
 * rdf:RDF, Atom for feed, RSS 2.0 otherwise. That choice is also recorded as the Channel type.
 * Start and end events are then forwarded to the chosen populator while fewer than maxItems items
 * have been counted.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.feed.Channel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This will take an RSS 1.0, RSS 2.0 or Atom feed and fill a Channel from it.
 */
public class RssHandler extends ParserHandler {
    /**
     * Changes only through setNumItems; nothing in this class advances it.
     */
    private int numItems = 0;
    private int maxItems = 10;
    private Channel channel = null;
    /**
     * RSS 2.0 is the starting populator, so it stays in use when the root matches neither RDF nor
     * feed.
     */
    private RssPopulator populator = new RssPopulatorRss20(this);

    public RssHandler(Channel c) {
        channel = c;
    }

    public Channel getChannel() {
        return channel;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public int getNumItems() {
        return numItems;
    }

    public void setNumItems(int numItems) {
        this.numItems = numItems;
    }

    public void setMaxItems(int newMaxItems) {
        maxItems = newMaxItems;
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        super.startElement(namespaceURI, localName, qName, attrs);

        // Once numItems reaches maxItems, element events no longer reach the populator; with the
        // default limit of 10 that happens after setNumItems(10).
        if (numItems < maxItems) {
            if (localName.length() == 0) {
                localName = qName;
            }

            if (getDepth() == 1) {
                if (localName.equals("RDF") || localName.equals("rdf:RDF")) {
                    populator = new RssPopulatorRss10(this);
                    channel.setRssType(Channel.RssType.RSS_10);
                } else if (localName.equals("feed")) {
                    populator = new RssPopulatorAtom(this);
                    channel.setRssType(Channel.RssType.ATOM);
                } else {
                    channel.setRssType(Channel.RssType.RSS_20);
                }
            }
            populator.handleStartElement(localName, attrs);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (numItems < maxItems) {
            if (localName.length() == 0) {
                localName = qName;
            }
            populator.handleEndElement(localName);
            super.endElement(namespaceURI, localName, qName);
        }
    }
}
