/*
 * A Vector of channels, used as the feed list type.
 */
package com.welrifen.core.feed;

import java.util.Vector;

public class ChannelList extends Vector<Channel> {
	private static final long serialVersionUID = -309154715202734306L;
}
