/*
 * Parses feed bytes into a Channel with RssHandler, capping items at maxItemsToFetch, which is 10
 * unless changed. The raw bytes are tried first so the parser can detect their encoding. If that
 * attempt throws anything, the bytes are re-decoded with StringUtil.repairEncoding and parsed once
 * more, and a failure there propagates to the caller.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.Flurry;
import com.welrifen.core.feed.Channel;
import com.welrifen.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RssParser {
    private int maxItemsToFetch = 10;   // default to 10

    public RssParser() {
    }

    public int getMaxItemsToFetch() {
        return maxItemsToFetch;
    }

    public void setMaxItemsToFetch(int maxItemsToFetch) {
        this.maxItemsToFetch = maxItemsToFetch;
    }

    private Channel parse(InputSource is) throws ParserConfigurationException, SAXException, IOException {
        Channel channel = new Channel();
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(false);
        SAXParser parser = parserFactory.newSAXParser();
        RssHandler rssHandler = new RssHandler(channel);
        // The limit is copied into each new handler, so setMaxItemsToFetch only affects later
        // parse calls.
        rssHandler.setMaxItems(maxItemsToFetch);
        parser.parse(is, rssHandler);
        return channel;
    }

    public Channel parse(byte[] xml) throws ParserConfigurationException, SAXException, IOException {
        Channel channel;
        try {
            // try to parse with what we have
            Flurry.onEvent("Parse feed first try");

            InputSource is = new InputSource(new ByteArrayInputStream(xml));
            channel = parse(is);
        } catch (Exception e) {
            // if that failed try repairing the encoding
            Flurry.onEvent("Parse feed second try (repair)");

            // The retry parses into a fresh Channel; anything the failed first attempt had filled
            // in is dropped.
            char[] repaired = StringUtil.repairEncoding(xml);
            InputSource is = new InputSource(new CharArrayReader(repaired));
            channel = parse(is);
        }
        return channel;
    }
}
