/*
 * Fills the handler's channel from Atom SAX events, at the depth the handler reports. Depth 2
 * carries feed-level fields and the entry element, and depth 3 carries the fields inside an entry.
 * An entry start adds a new Item only while fewer than the maximum have been counted, and each
 * entry end raises the count. Entry fields are always written to the last item in the list, so an
 * item has to be created at the start of an entry before any of its fields are written.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.item.Item;
import com.welrifen.util.DateUtil;
import com.welrifen.util.StringUtil;

import org.xml.sax.Attributes;

/**
 * Parses Atom feeds into RSS objects
 * 
 */
public class RssPopulatorAtom extends RssPopulator {

	public RssPopulatorAtom(RssHandler handler) {
		super(handler);
	}

	@Override
	public void handleStartElement(String localName, Attributes attributes) {
		// depth 2 = item tag
		if (handler.getDepth() == 2) {
			if (localName.equals("entry")) {
				if (handler.getNumItems() < handler.getMaxItems()) {
					handler.getChannel().getItems().add(new Item());
				}
			}
		}

		// depth 3 = tags under item
		if (handler.getDepth() == 3) {
			if (localName.equals("link")) {
				// Atom links are attributes rather than text, so they are read here at start; only
				// the first non-empty href of an entry is kept.
				setItemLinkIfNotSet(StringUtil.killNull(attributes.getValue("href")));
			}
		}
	}

	@Override
	public void handleEndElement(String localName) {
		// depth 2 = item tag
		if (handler.getDepth() == 2) {
			if (localName.equals("title")) {
				handler.getChannel().setTitle(handler.getCurrentString());
			}
			if (localName.equals("subtitle")) {
				handler.getChannel().setDescription(handler.getCurrentString());
			}
			if (localName.equals("logo")) {
				handler.getChannel().getImage().setImageUrl(handler.getCurrentString());
			}
			if (localName.equals("updated")) {
				handler.getChannel().setPubDate(formatAu2Date(handler.getCurrentString()));
			}

			if (localName.equals("entry")) {
				handler.setNumItems(handler.getNumItems() + 1);
			}
		}
		// Under:
		// entry = depth 3
		if (handler.getDepth() == 3 && handler.getChannel().getItems().size() != 0) {
			Item currentItem = handler.getChannel().getItems().getLast();
			if (localName.equals("title")) {
				currentItem.setTitle(handler.getCurrentString());
			}
			if (localName.equals("updated")) {
				currentItem.setPubDate(formatAu2Date(handler.getCurrentString()));
			}
			if (localName.equals("summary")) {
				// Writes the item's description; empty summary is ignored.
				setDescriptionIfHasValue(currentItem);
			}
			if (localName.equals("content")) {
				// Summary and content both feed the description, and whichever non-empty one ends
				// later wins.
				setDescriptionIfHasValue(currentItem);
			}
			// link handled in start element
		}
	}

	private void setDescriptionIfHasValue(Item currentItem) {
		if (handler.getCurrentString().length() > 0) {
			currentItem.setDescription(handler.getCurrentString());
		}
	}

	private void setItemLinkIfNotSet(String newValue) {
		Item currentItem = handler.getChannel().getItems().getLast();
		if (currentItem.getLink().length() <= 0) {
			if (newValue.length() != 0) {
				currentItem.setLink(newValue);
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
