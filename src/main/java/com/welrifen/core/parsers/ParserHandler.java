package com.welrifen.core.parsers;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This default handler helps many parsers out.
 */
public class ParserHandler extends DefaultHandler
{
    /**
     * Starts at 0; the document element is depth 1, because depth is incremented before subclasses
     * inspect it.
     */
    protected int depth = 0;
    private StringBuffer currentString = null;      // keeps strings as we read them in via characters

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        depth++;
        // The buffer restarts at every start tag, so text belonging to a parent is lost once a
        // child element opens.
        currentString = new StringBuffer();
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        depth--;
    }

    /**
     * Throws NullPointerException if called before any element has started.
     */
    public String getCurrentString() {
        return currentString.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String s = new String(ch, start, length);
        currentString.append(s);
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        // external entities and DTDs are not loaded; they resolve to empty content
        return new InputSource(new StringReader(""));
    }
}
