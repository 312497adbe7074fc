/*
 * Tests the HTTP file getter against a local JDK HttpServer on the loopback address. The first
 * test checks how a partial download is resumed. A ranged request continues an existing partial
 * file, and the bytes that come back are placed after those already kept. The second test checks
 * where a channel's credentials are sent. It makes sure the login given to the getter reaches the
 * feed's host but is not forwarded when a redirect leads to a different host name.
 */
package com.welrifen.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welrifen.util.LogEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPFileGetterTest {
	@Test
	public void resumesAPartialDownloadWithARangeRequest() throws Exception {
		final byte[] content = new byte[5000];
		// Multiplying by 7 fills the content with a changing byte pattern, so bytes written at the
		// wrong offset fail the final array comparison.
		for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
		final String[] range = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/episode.mp3", exchange -> {
			range[0] = exchange.getRequestHeaders().getFirst("Range");
			// Keeps only the digits of the header, so "bytes=2744-" yields 2744 as the start
			// offset.
			int from = Integer.parseInt(range[0].replaceAll("\\D", ""));
			// For a start of 2744 this advertises "bytes 2744-4999/5000", and the body that
			// follows is the remaining 2256 bytes.
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
			exchange.sendResponseHeaders(206, content.length - from);
			exchange.getResponseBody().write(content, from, content.length - from);
			exchange.close();
		});
		server.start();
		try {
			// a partial file shorter than the 256 bytes compared is compared whole, from byte 0
			for (int have : new int[] {3000, 100}) {
				File partial = File.createTempFile("episode", ".partial");
				Files.write(partial.toPath(), Arrays.copyOf(content, have));
				IHttpFileGetter getter = HttpFileGetterFactory.createInstance(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/episode.mp3"));
				OutputStream out = GetterPreparer.getOutputStream(getter, partial.getPath(), new LogEvent(this, "download"));

				assertTrue(getter.writeToStream(out));
				// The getter is expected to restart 256 bytes before the end of what it has, so
				// 3000 kept bytes give "bytes=2744-" and 100 give "bytes=0-".
				assertEquals("bytes=" + Math.max(have - 256, 0) + "-", range[0]);
				// The file must end up byte-for-byte equal to the full content, not the partial
				// plus a duplicated overlap.
				assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aChannelsCredentialsGoOnlyToItsOwnHost() throws Exception {
		// Slot 0 records what the original path received and slot 1 what the redirect target
		// received.
		final String[] authorization = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String elsewhere = "http://127.0.0.1:" + server.getAddress().getPort() + "/elsewhere.mp3";
		for (final int at : new int[] {0, 1}) {
			server.createContext(at == 0 ? "/episode.mp3" : "/elsewhere.mp3", exchange -> {
				authorization[at] = exchange.getRequestHeaders().getFirst("Authorization");
				// Without credentials a handler sends a Basic challenge, and with them it
				// redirects to the other host.
				exchange.getResponseHeaders().add(authorization[at] == null ? "WWW-Authenticate" : "Location", authorization[at] == null ? "Basic realm=\"podcasts\"" : elsewhere);
				// A length of -1 sends the status with no response body.
				exchange.sendResponseHeaders(authorization[at] == null ? 401 : 302, -1);
				exchange.close();
			});
		}
		server.start();
		try {
			IHttpFileGetter getter = HttpFileGetterFactory.createInstance(new URL("http://localhost:" + server.getAddress().getPort() + "/episode.mp3"));
			getter.setUsername("listener");
			getter.setPassword("secret");
			try {
				getter.writeToStream(new ByteArrayOutputStream());
			} catch (IOException refused) {
				// the other host asks for a login that it is not given
			}
			assertTrue(authorization[0] != null);
			assertEquals(null, authorization[1]);
		} finally {
			server.stop(0);
		}
	}
}
