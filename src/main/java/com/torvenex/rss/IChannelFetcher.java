package com.torvenex.rss;

import com.torvenex.rss.item.RssItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The channel fetch is driven through this interface; ChannelFetcherThread gets instances from
 * RssChannelFetcherFactory.
 */
public interface IChannelFetcher {

	/** fetch a channel the appropriate way
	 * 
	 * @return a status message to display in the channel list
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public String fetchChannel(RssChannel channel) throws MalformedURLException, IOException, ParserConfigurationException, SAXException;
	
	/**
	 * Items found new in the last fetch.
	 */
	public List<RssItem> getItemsAdded();
}
