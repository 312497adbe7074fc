/*
 * Fills the handler's channel from RSS 2.0 SAX events, where depth 3 holds the channel's own
 * fields and the item elements, and depth 4 holds the fields inside an item. Item fields are text
 * read at element end and written to the last item in the list. Enclosure and image data come from
 * attributes at element start. An item start adds a new Item only while the count is below the
 * maximum, and each item end raises the count. Dates are stored as found, with no reformatting.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.item.Item;
import com.welrifen.util.StringUtil;

import org.xml.sax.Attributes;

/**
 * Parses RSS 2.0 and puts into local Rss objects
 * 
 */
public class RssPopulatorRss20 extends RssPopulator {
	public RssPopulatorRss20(RssHandler handler) {
		super(handler);
	}

	/**
	 * Empty URLs are skipped, so an enclosure without a url keeps any URL already on the item.
	 */
	protected void setItemEnclosureUrl(Item currentItem, String newValue) {
		if (newValue.length() != 0) {
			currentItem.setEnclosureUrl(newValue);
		}
	}

	/**
	 * Only the first non-empty attribute URL is kept, but an image url element ending before any
	 * item can still replace it unconditionally.
	 */
	private void setChannelImageIfNotSet(String newValue) {
		if (handler.getChannel().getImage().getImageUrl().length() <= 0) {
			if (newValue.length() != 0) {
				handler.getChannel().getImage().setImageUrl(newValue);
			}
		}
	}

	@Override
	public void handleStartElement(String localName, Attributes attributes) {
		// depth 3 = tags under channel
		if (handler.getDepth() == 3) {
			if (localName.equals("item")) {
				if (handler.getNumItems() < handler.getMaxItems()) {
					handler.getChannel().getItems().add(new Item());
				}
			}
			// <thumbnail url="" /> = no xmlns thumbnail?
			if (localName.equals("thumbnail") || localName.equals("media:thumbnail")) {
				setChannelImageIfNotSet(StringUtil.killNull(attributes.getValue("url")));
			}
			// <itunes:image href="" />
			if (localName.equals("image") || localName.equals("itunes:image")) {
				setChannelImageIfNotSet(StringUtil.killNull(attributes.getValue("href")));
			}
		}

		// depth 4 = tags under item
		if (handler.getDepth() == 4) {
			if (localName.equals("enclosure")) {
				// <enclosure length="" type="" url="" />
				// channel IS set when here
				Item currentItem = handler.getChannel().getItems().getLast();
				// Length and type are written even when empty, unlike the URL.
				currentItem.setLength(StringUtil.killNull(attributes.getValue("length")));
				currentItem.setMimeType(StringUtil.killNull(attributes.getValue("type")));
				setItemEnclosureUrl(currentItem, StringUtil.killNull(attributes.getValue("url")));
			}
		}
	}

	@Override
	public void handleEndElement(String localName) {
		// channel tag = depth 3
		if (handler.getDepth() == 3) {
			if (localName.equals("title")) {
				handler.getChannel().setTitle(handler.getCurrentString());
			}
			if (localName.equals("link")) {
				handler.getChannel().setLink(handler.getCurrentString());
			}
			if (localName.equals("description")) {
				handler.getChannel().setDescription(handler.getCurrentString());
			}
			if (localName.equals("pubDate")) {
				handler.getChannel().setPubDate(handler.getCurrentString());
			}
			if (localName.equals("item")) {
				handler.setNumItems(handler.getNumItems() + 1);
			}
		}
		// item(s) = depth 4
		if (handler.getDepth() == 4) {
			// image - NO URL if no items.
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
				// Whichever of description and a non-empty content:encoded ends later wins.
				if (localName.equals("encoded")) {
					// content:encoded
					setDescriptionIfHasValue(currentItem);
				}

				if (localName.equals("source")) {
					currentItem.setSource(handler.getCurrentString());
				}
				// <itunes:duration>4:25</itunes:duration>
				if (localName.equals("duration")) {
					currentItem.setDuration(FieldSanitizer.sanitizeDuration(handler.getCurrentString()));
				}
				if (localName.equals("pubDate")) {
					currentItem.setPubDate(handler.getCurrentString());
				}
				if (localName.equals("guid")) {
					currentItem.setGuid(handler.getCurrentString());
				}
			}
		}
		// enclosure is attached to layer 4
	}

	private void setDescriptionIfHasValue(Item currentItem) {
		if (handler.getCurrentString().length() > 0) {
			currentItem.setDescription(handler.getCurrentString());
		}
	}
}
