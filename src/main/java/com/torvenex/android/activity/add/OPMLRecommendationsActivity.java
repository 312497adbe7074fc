/*
 * Builds the recommendations directory. fetchChannel ignores its url and outline arguments, passes
 * the id from RecommendationClient.getUniqueId to submitFeeds, and parses the returned XML as OPML
 * into an outline.
 */
package com.torvenex.android.activity.add;

import com.torvenex.android.activity.add.recommendations.RecommendationClient;
import com.torvenex.rss.parsers.OpmlParser;
import com.torvenex.rss.parsers.Outline;

import java.io.StringReader;

import org.xml.sax.InputSource;

public class OPMLRecommendationsActivity extends DirectoryActivity 
{
    @Override
    protected Outline fetchChannel(String url, Outline _outline) throws Exception
    {
        String xml = RecommendationClient.submitFeeds(RecommendationClient.getUniqueId(OPMLRecommendationsActivity.this));
        OpmlParser parser = new OpmlParser();
        return parser.parse(new InputSource(new StringReader(xml)));
    }
    
    @Override
    protected String getFlurryDescription()
    {
        return "view recommendations";
    }
}
