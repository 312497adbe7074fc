/*
 * Sends the user's current feed list to a recommendation server and returns the server's OPML
 * reply, and also keeps a persistent id that identifies the sender. submitFeeds builds an OPML
 * document from RssManager's channels and form-posts it. It hands back the reply body, an error
 * OPML on failure, or an empty string if the reply has no body.
 */
package com.welrifen.activity.subscribe;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrifen.apache.fourdotfive.http.HttpEntity;
import com.welrifen.apache.fourdotfive.http.NameValuePair;
import com.welrifen.apache.fourdotfive.http.client.entity.UrlEncodedFormEntity;
import com.welrifen.apache.fourdotfive.http.client.methods.CloseableHttpResponse;
import com.welrifen.apache.fourdotfive.http.client.methods.HttpUriRequest;
import com.welrifen.apache.fourdotfive.http.client.methods.RequestBuilder;
import com.welrifen.apache.fourdotfive.http.impl.client.CloseableHttpClient;
import com.welrifen.apache.fourdotfive.http.message.BasicNameValuePair;
import com.welrifen.apache.fourdotfive.http.util.EntityUtils;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.util.HttpUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.OpmlUtil;
import com.welrifen.util.PreferenceUtil;
import com.welrifen.util.StringUtil;
import com.welrifen.util.http.http45.HTTPClientFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class SubscribeSource {

	// the subscribed feeds are posted as OPML and the server replies with
	// an OPML document
	public static final String APP_HOST_URL_START = "http://apps.feedhost.example/AppWeb/";
	public static final String RECOMMENDATION_URL = APP_HOST_URL_START + "recommendations.jsp";

	public static String submitFeeds(String uniqueId) {

		// the system property "welrifen.recommendations.url" points the request at another server
		return postOpml(uniqueId, System.getProperty("welrifen.recommendations.url", RECOMMENDATION_URL));
	}

	private static String postOpml(String uniqueId, String url) {

		String receivedOpml = "";
		CloseableHttpClient closeable = null;
		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String opml = generateOpml(uniqueId);
			// The whole document travels as one form field named opml, URL-encoded as UTF-8.
			nvps.add(new BasicNameValuePair("opml", opml));

			HttpUriRequest httpPost = RequestBuilder.post().setUri(new URI(url)).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8")).build();
	    	CloseableHttpClient httpClient = HTTPClientFactory.createInstance();
	    	// Kept outside the try so the finally block can close the client even when execute
	    	// throws.
	    	closeable = httpClient;

	    	CloseableHttpResponse response = httpClient.execute(httpPost);
            HttpEntity respEntity = response.getEntity();

			if (respEntity != null) {
				// EntityUtils to get the response content
            	receivedOpml = EntityUtils.toString(respEntity);
			}
		} catch (Exception e) {
			// Any failure, including a malformed URL or a network error, reaches the caller as an
			// error OPML rather than an exception.
			receivedOpml = OpmlUtil.getErrorOpml();
			LOG.e(SubscribeSource.class, "Submitting feeds", e);

		} finally {

			HttpUtil.closeQuietly(closeable);
		}

		return receivedOpml;
	}

	private static String generateOpml(String uniqueId) {

		StringBuffer sb = new StringBuffer("");
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		sb.append("\r\n<opml version=\"1.1\">");
		sb.append("   <head>");
		sb.append("      <ownerName>" + uniqueId + "</ownerName>");
		sb.append("   </head>");
		sb.append("\r\n<body>");

		for (Channel channel : RssManager.getChannelListAdapter().getChannels()) {

			// Channels that need authentication and virtual feeds are left out of the submitted
			// list.
			if (channel.useAuthentication() || channel.isVirtual()) {
				continue;
			}

			// Title and URL are XML-escaped so quotes or ampersands cannot break the attribute
			// values.
			sb.append("\r\n<outline text=\"" + StringUtil.escapeXML(channel.getTitle()) + "\" xmlUrl=\"" + StringUtil.escapeXML(channel.getUrl()) + "\"/>");
		}

		sb.append("\r\n</body>");
		sb.append("\r\n</opml>");

		return StringUtil.encodeUtf(sb.toString());
	}

	public static String getUniqueId(Context context) {

		// get or generate a unique id used for creating recommendations
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0);
		// The default argument is evaluated on every call, so a fresh id is hashed even when one
		// is already stored, but only the stored one is returned. Saving it back through
		// RssManager's context, not the one passed in, makes the first generated id persist.
		String id = settings.getString("recommendations_unique_id", generateUniqueId());
		PreferenceUtil.savePreference(RssManager.getContext(), "recommendations_unique_id", id);

		return id;
	}

	private static String generateUniqueId() {

		// Math.random is below 1.0, so this is an integer from 0 to 999999; it is joined with the
		// current time in milliseconds and hashed.
		int randomNum = (int) (Math.random() * 1000000);

		return StringUtil.hashIt(System.currentTimeMillis() + " " + randomNum);
	}
}
