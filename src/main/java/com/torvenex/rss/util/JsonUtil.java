/*
 * Downloads a JSON search response from a URL and builds a new RssChannel holding one RssItem per
 * element of responseData.entries, with title and snippet passed through scrubSearchString.
 */
package com.torvenex.rss.util;

import com.torvenex.rss.RssChannel;
import com.torvenex.rss.item.RssItem;
import com.torvenex.util.HTTPFileGetter;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.stringtree.json.JSONReader;

public class JsonUtil {

    
    public static RssChannel parseChannel(String url) throws Exception 
    {
        RssChannel channel = new RssChannel();
        URL searchUrl = new URL(url);
        HTTPFileGetter getter = new HTTPFileGetter(searchUrl);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        getter.writeToStream(baos);
        // Decodes the downloaded bytes as UTF-8, whatever charset the server reports.
        String result = new String(baos.toByteArray(), "UTF8");
        JSONReader reader = new JSONReader();
        HashMap json = (HashMap)reader.read(result);
        
        // If responseData is missing, calling get on the null result throws a
        // NullPointerException. A value of the wrong type throws a ClassCastException.
        ArrayList<HashMap> entries = (ArrayList)((HashMap)json.get("responseData")).get("entries");
        Iterator<HashMap> iter = entries.iterator();
        
        while (iter.hasNext())
        {
            RssItem item = new RssItem();
            HashMap feed = iter.next();
            // A missing title or contentSnippet reaches scrubSearchString as null and throws
            // there. A missing url only leaves the link null.
            item.setTitle(scrubSearchString((String)feed.get("title")));
            item.setLink((String)feed.get("url"));
            item.setDescription(scrubSearchString((String)feed.get("contentSnippet")));
            channel.getItems().add(item);
        }
        
        return channel;
    }
    
    /*
     * Removes leftover markup fragments from the title and description in the json result.
     */
    private static String scrubSearchString(String text)
    {
        // Each replace removes every occurrence of its literal, one after another.
        return text.replace("(b*", "").replace("(/b*", "").replace("(br*", "");
    }
}
