/*
 * Reads OPML through non-validating SAX parsers into one of two shapes. parse builds an Outline
 * tree with OpmlHandler, while parseChannel collects top-level outlines as the items of a Channel
 * with OpmlRssChannelHandler. parse(File) and parseAndRepair only prepare an InputSource for
 * parse. parseAndRepair first downloads the whole document into memory and re-decodes it with
 * StringUtil.repairEncoding.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.feed.Channel;
import com.welrifen.util.StringUtil;
import com.welrifen.util.http.HttpFileGetterFactory;
import com.welrifen.util.http.IHttpFileGetter;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <?xml version="1.0" encoding="UTF-8" ?>
 * <opml version="1.0">
 * <head>
 * <title>mySubscriptions.opml</title>
 * </head>
 * <body>
 * <outline text="CNET News.com" description="Tech news and business reports"
 * xmlUrl="http://news.com.com/2547-1_3-0-5.xml" htmlUrl="http://news.com.com/"
 * language="unknown" />
 * <outline text="washingtonpost.com - Politics"
 * description="Politics News and Analysis"
 * xmlUrl="http://www.washingtonpost.com/rss/headlines" htmlUrl="" language="en" />
 */

public class OpmlParser {

    public Outline parse(File opmlFile) throws ParserConfigurationException, SAXException, IOException {
        // FileReader supplies already-decoded characters, so any encoding named in the XML
        // declaration is not applied.
        InputSource is = new InputSource(new FileReader(opmlFile));
        return parse(is);
    }

    public Channel parseChannel(InputSource inpSource) throws ParserConfigurationException, SAXException, IOException {
        Channel channel = new Channel();
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // Default factory settings also leave namespace awareness off, so handlers can receive an
        // empty localName with the name in qName, which they fall back to.
        parserFactory.setValidating(false);
        SAXParser parser = parserFactory.newSAXParser();

        OpmlRssChannelHandler handler = new OpmlRssChannelHandler(channel);
        parser.parse(inpSource, handler);
        return channel;
    }

    public Outline parse(InputSource inpSource) throws ParserConfigurationException, SAXException, IOException {
        // The handler renames this root to ROOT and hangs every top-level outline beneath it.
        Outline outline = new Outline();
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(false);
        SAXParser parser = parserFactory.newSAXParser();

        OpmlHandler handler = new OpmlHandler(outline);
        parser.parse(inpSource, handler);
        return outline;
    }

    public Outline parseAndRepair(String opmlUrl) throws ParserConfigurationException, SAXException, IOException {
        IHttpFileGetter getter = HttpFileGetterFactory.createInstance(new URL(opmlUrl));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        getter.writeToStream(stream);
        // The repaired characters are fed through a reader, so the parser does not decode the
        // bytes again.
        char[] buffer = StringUtil.repairEncoding(stream.toByteArray());

        InputSource inpSource = new InputSource(new CharArrayReader(buffer));
        return parse(inpSource);
    }
}
