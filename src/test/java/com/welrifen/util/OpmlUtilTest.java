/*
 * Feeds OpmlUtil's error OPML through OpmlParser and expects an outline with no children, so an
 * error reply yields no feeds.
 */
package com.welrifen.util;

import static org.junit.Assert.assertEquals;

import com.welrifen.core.parsers.OpmlParser;
import com.welrifen.core.parsers.Outline;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class OpmlUtilTest {

	@Test
	public void errorOpmlParsesToNoFeeds() throws Exception {
		// as OpmlLoaderRecommendations reads a reply
		Outline outline = new OpmlParser().parse(new InputSource(new StringReader(OpmlUtil.getErrorOpml())));
		assertEquals(0, outline.getChildren().size());
	}
}
