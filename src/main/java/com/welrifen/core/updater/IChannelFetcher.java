/*
 * Defines fetching for one channel: fetchChannel returns a text result that ChannelUpdateThread
 * compares with ChannelUpdater.MESSAGE_UPDATED, and getItemsAdded lists the new items.
 */
package com.welrifen.core.updater;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

interface IChannelFetcher {

    String fetchChannel(Channel channel)
        throws MalformedURLException, IOException, ParserConfigurationException, SAXException;
    
    public List<Item> getItemsAdded();    
}
