/*
 * Fills a Channel from OPML during a SAX parse, using the depth counter kept by ParserHandler. In
 * a document shaped opml/body/outline, each outline at depth 3 (directly under body) becomes one
 * Item carrying its text, xmlUrl, description, itemType and imageUrl. An ownerName element at
 * depth 3 sets the channel owner. Outlines nested deeper are skipped.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is a SAX parser for OPML files.  It reads the outlines into the items of a Channel.
 */
public class OpmlRssChannelHandler extends ParserHandler {
    private Channel channel = null;

    public OpmlRssChannelHandler(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        super.startElement(namespaceURI, localName, qName, attrs);

        if (localName.length() == 0) localName = qName;

        // Depth has already been raised for this element, so the root is 1 and a direct child of
        // body or head is 3.
        switch (depth) {
            case 3:
                if (localName.equals("outline")) {
                    String title = StringUtil.killNull(attrs.getValue("text"));
                    String link = StringUtil.killNull(attrs.getValue("xmlUrl"));
                    String description = StringUtil.killNull(attrs.getValue("description"));
                    String recomendationneItemType = StringUtil.killNull(attrs.getValue("itemType"));
                    String imageUrl = StringUtil.killNull(attrs.getValue("imageUrl"));

                    Item item = new Item();
                    item.setTitle(title);
                    item.setLink(link);
                    item.setDescription(description);
                    item.setRecommendationItemType(recomendationneItemType);
                    item.setImageUrl(imageUrl);
                    channel.getItems().add(item);
                }
                break;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.length() == 0) localName = qName;

        // Checked before super.endElement lowers depth, so depth still equals the ending element's
        // own level, for example 3 for opml/head/ownerName. At that point getCurrentString holds
        // the text read since that element started.
        switch (depth) {
            case 3:
                if (localName.equals("ownerName"))
                    channel.setOwnerName(getCurrentString());
                break;
        }

        super.endElement(namespaceURI, localName, qName);
    }

}
