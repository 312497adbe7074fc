/*
 * Fetches a URL with one GET and returns the body as text. A fresh client is made for each call,
 * and the response and the client are both closed whether the call returns or throws.
 */
package com.welrifen.util;

import com.welrifen.apache.fourdotfive.http.client.methods.CloseableHttpResponse;
import com.welrifen.apache.fourdotfive.http.client.methods.HttpGet;
import com.welrifen.apache.fourdotfive.http.impl.client.CloseableHttpClient;
import com.welrifen.apache.fourdotfive.http.util.EntityUtils;
import com.welrifen.util.http.http45.HTTPClientFactory;

import java.io.Closeable;
import java.io.IOException;

public class HttpUtil {

	/**
	 * Returns the body of a GET as a String; an HTTP error status is thrown as an IOException.
	 */
	public static String doGet(String url) throws IOException {
		CloseableHttpClient client = HTTPClientFactory.createInstance();
		CloseableHttpResponse response = null;
		try {
			response = client.execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			// Any status of 300 or more is thrown, e.g. a 404. Only bodies with a lower status are
			// read.
			if (status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			// UTF-8 is the charset used when the entity declares none.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// The response is null when execute threw; closeQuietly skips null.
			closeQuietly(response);
			closeQuietly(client);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		IOUtil.closeQuietly(closeable);
	}
}
