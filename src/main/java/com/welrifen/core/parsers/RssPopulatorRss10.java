/*
 * Fills the handler's channel from RSS 1.0 SAX events, where the channel, image and item elements
 * sit at depth 2 and their fields sit at depth 3. Depth-3 fields go to the channel until the
 * channel element has ended, which reachedChannelEnd tracks. Depth-3 fields also go to the last
 * item once any item exists, or to the image URL while the list is still empty. An item start adds
 * a new Item only while the count is below the maximum, and each item end raises the count.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.item.Item;
import com.welrifen.util.DateUtil;

import org.xml.sax.Attributes;

/**
 * Parses RSS 1.0
 * 
 */
public class RssPopulatorRss10 extends RssPopulator {
	/**
	 * Once true, later depth-3 title, link, description and date elements stop overwriting the
	 * channel fields.
	 */
	private boolean reachedChannelEnd = false;

	public RssPopulatorRss10(RssHandler handler) {
		super(handler);
	}

	/**
	 * TODO: Do we know if start of tag means start of channel or item? Might
	 * there be other tags between channel/item? Currently assuming no
	 */
	@Override
	public void handleStartElement(String localName, Attributes attributes) {
		// depth 2 = item tag
		if (handler.getDepth() == 2) {
			if (localName.equals("item")) {
				if (handler.getNumItems() < handler.getMaxItems()) {
					handler.getChannel().getItems().add(new Item());
				}
			}
			// <thumbnail url="" width="" height=""/>
			if (localName.equals("thumbnail")) {
				// The url attribute is stored as given, without the empty-value check used by the
				// other populators.
				handler.getChannel().getImage().setImageUrl(attributes.getValue("url"));
			}
		}
	}

	@Override
	public void handleEndElement(String localName) {
		// depth 2 = item tag
		if (handler.getDepth() == 2) {
			// end of channel tags.
			if (localName.equals("channel")) {
				reachedChannelEnd = true;
			}

			if (localName.equals("item")) {
				handler.setNumItems(handler.getNumItems() + 1);
			}
		}
		// channel tag = depth 3
		if (handler.getDepth() == 3 && !reachedChannelEnd) {
			if (localName.equals("title")) {
				handler.getChannel().setTitle(handler.getCurrentString());
			}
			if (localName.equals("link")) {
				handler.getChannel().setLink(handler.getCurrentString());
			}
			if (localName.equals("description")) {
				handler.getChannel().setDescription(handler.getCurrentString());
			}
			if (localName.equals("date") || localName.equals("dc:date")) {
				// <dc:date>2006-06-14T14:22:23+00:00</dc:date>
				handler.getChannel().setPubDate(formatAu2Date(handler.getCurrentString()));
			}
			if (localName.equals("item")) {
				handler.setNumItems(handler.getNumItems() + 1);
			}
		}
		// item(s) = depth 3
		if (handler.getDepth() == 3) {
			// image
			if (handler.getChannel().getItems().size() == 0) {
				if (localName.equals("url")) {
					handler.getChannel().getImage().setImageUrl(handler.getCurrentString());
				}
			} else {
				Item currentItem = handler.getChannel().getItems().getLast();
				if (localName.equals("title")) {
					currentItem.setTitle(handler.getCurrentString());
				}
				if (localName.equals("link")) {
					currentItem.setLink(handler.getCurrentString());
				}
				if (localName.equals("description")) {
					currentItem.setDescription(handler.getCurrentString());
				}
				if (localName.equals("source")) {
					currentItem.setSource(handler.getCurrentString());
				}

				if (localName.equals("duration")) {
					// <itunes:duration>4:25</itunes:duration>
					currentItem.setDuration(FieldSanitizer.sanitizeDuration(handler.getCurrentString()));
				}
				if (localName.equals("date") || localName.equals("dc:date")) {
					// <dc:date>2006-06-14T14:22:23+00:00</dc:date>
					currentItem.setPubDate(formatAu2Date(handler.getCurrentString()));
				}
			}
		}
	}

	/**
	 * Take an XML ISO 8601 date and format as RFC 822 (normal)
	 */
	private String formatAu2Date(String date) {
		// Example: 2006-06-14T14:22:23 is read with the first pattern and written as Wed, 14 Jun
		// 2006 14:22:23 followed by a zone offset.
		return DateUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", "EEE, d MMM yyyy HH:mm:ss Z");
	}

}
