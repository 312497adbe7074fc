package com.welrifen.util.http.http45;

import com.welrifen.apache.fourdotfive.commons.logging.LogConfigurationException;
import com.welrifen.apache.fourdotfive.commons.logging.LogFactory;
import com.welrifen.apache.fourdotfive.http.auth.AuthScope;
import com.welrifen.apache.fourdotfive.http.auth.UsernamePasswordCredentials;
import com.welrifen.apache.fourdotfive.http.client.CredentialsProvider;
import com.welrifen.apache.fourdotfive.http.client.config.RequestConfig;
import com.welrifen.apache.fourdotfive.http.conn.ssl.DefaultHostnameVerifier;
import com.welrifen.apache.fourdotfive.http.conn.ssl.SSLConnectionSocketFactory;
import com.welrifen.apache.fourdotfive.http.impl.client.BasicCredentialsProvider;
import com.welrifen.apache.fourdotfive.http.impl.client.CloseableHttpClient;
import com.welrifen.apache.fourdotfive.http.impl.client.HttpClientBuilder;
import com.welrifen.apache.fourdotfive.http.impl.client.HttpClients;
import com.welrifen.apache.fourdotfive.http.ssl.SSLContexts;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;

public class HTTPClientFactory {
	
	static {
		try {
			// This shouldn't throw any exception for modern apis
			LOG.i(HTTPClientFactory.class, "Workaround - attempting for older devices using commons logging");
			LogFactory.getLog("WORKAROUND");
			LOG.i(HTTPClientFactory.class, "Workaround - not necessary");
		} catch (LogConfigurationException e) {
			LOG.w(HTTPClientFactory.class, "Workaround - succeeded");
		}
	}
	
	public static CloseableHttpClient createInstance() {
		// Empty username, so no credentials are registered.
		return createInstance("", "", AuthScope.ANY_HOST);
	}

	public static CloseableHttpClient createInstance(String username, String password, String host) {
		// 30 s to connect, and 60 s of silence between data packets before a read fails.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(30*1000) // timeout for establishing the connection
				.setSocketTimeout(60*1000) // timeout for waiting for data
				.build();

		HttpClientBuilder builder = HttpClients.custom()
				.setDefaultCredentialsProvider(getCredentialsProvider(username, password, host))
				.setSSLHostnameVerifier(new DefaultHostnameVerifier())  // verify the host name against the certificate
				.setDefaultRequestConfig(requestConfig);

		// On API 22 and below the socket factory is set explicitly with the default hostname verifier
		if(ApiCompatibility.isVersionLessThanOrEqualTo(22))
			builder.setSSLSocketFactory(new SSLConnectionSocketFactory(SSLContexts.createDefault(), new DefaultHostnameVerifier()));
		
		return builder.build();
	}

	private static CredentialsProvider getCredentialsProvider(String username, String password, String host) {
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		
		// Credentials apply to the given host on any port, so a redirect to another host gets
		// none. An empty username skips them. A null username would throw here.
		if (username.length() > 0) {
			credentialsProvider.setCredentials(
					new AuthScope(host, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials(username, password));
		}
		
		return credentialsProvider;
	}
}
