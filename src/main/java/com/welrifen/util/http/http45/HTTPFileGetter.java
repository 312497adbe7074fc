/*
 * Downloads one URL into a caller's stream with Apache HttpClient, optionally as a conditional
 * request and optionally resuming a partial file. setStartDownloadAtByte records the partial
 * file's length and its last bytes (up to 256); writeToStream then requests from that many bytes
 * earlier, checks the re-sent bytes match and writes only what follows. Progress goes to the
 * status listener after each buffer as a percent string. On success the response's ETag and
 * Last-Modified replace the stored ones for the next conditional request.
 */
package com.welrifen.util.http.http45;

import com.welrifen.apache.fourdotfive.http.client.methods.CloseableHttpResponse;
import com.welrifen.apache.fourdotfive.http.client.methods.HttpGet;
import com.welrifen.apache.fourdotfive.http.impl.client.CloseableHttpClient;
import com.welrifen.util.DateUtil;
import com.welrifen.util.IOUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.PartialFileException;
import com.welrifen.util.RequestedRangeNotSatisfiableException;
import com.welrifen.util.http.DownloadProgress;
import com.welrifen.util.http.DownloadResumeException;
import com.welrifen.util.http.HTTPFileGetterListener;
import com.welrifen.util.http.IHttpFileGetter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

public class HTTPFileGetter implements IHttpFileGetter {
	
	/**
	 * A null ETag or zero time leaves the matching conditional header out of the request.
	 */
	public HTTPFileGetter(String lastETag, long lastModified, URL source) {
		this.lastETag = lastETag;
		this.lastModified = lastModified;
		this.source = source;
	}

	public HTTPFileGetter(URL source) {
		this.source = source;
	}
	
	/**
	 * Field initializers run before either constructor body, so the constructors' assignments win
	 * over these defaults.
	 */
	protected String lastETag = null;
	
	protected long lastModified = 0;
	
	protected URL source = null;
	
	protected HTTPFileGetterListener statusListener = null;
	
	protected static final int OUTPUT_BUFFER_SIZE = 8192;
	
	protected static final int INPUT_BUFFER_SIZE = 8192;

	/**
	 * Number of trailing bytes of a partial file that are re-downloaded and compared when
	 * resuming.
	 */
	protected static final int DOWNLOAD_VALIDATION_BYTE_COUNT = 256;
	
	protected boolean canceled;
	
	protected static final String ACCEPT_HEADER_VALUE = "*, */*";
	
	protected String username = "";
	
	protected String password = "";

	protected long startDownloadAtByte;

	private byte[] verificationBytes;
	
	public long getStartDownloadAtByte() {
		return startDownloadAtByte;
	}
	
	/**
	 * Must be called before writeToStream to resume; a zero-length file leaves the offset at 0, so
	 * the download starts over.
	 */
	public void setStartDownloadAtByte(File partialFile) throws IOException {
		this.startDownloadAtByte = partialFile.length();
		verificationBytes = getValidationBytes(partialFile);
	}
	
	// User Agent shown to feed servers
	public static String userAgent = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; dream)";
	/**
	 * An empty preference falls back to a fixed string; a null one throws on length().
	 */
	public static void setUserAgent(String userAgentFromPreference) {
		if (userAgentFromPreference.length() > 0) {
			userAgent = userAgentFromPreference;
		} else {
			userAgent = "Mozilla/5.0 (Linux; U; Windows NT 6.1; en-us; dream) WelriFen"; 
		}
	}
	
	/**
	 * @return the statusListener
	 */
	public HTTPFileGetterListener getStatusListener() {
		return statusListener;
	}

	public void setStatusListener(HTTPFileGetterListener statusListener) {
		this.statusListener = statusListener;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean writeToStream(OutputStream destination) throws IOException {
		// The input stream from the remote source
		InputStream inputStream = null;
		// The output stream of the local destination
		BufferedOutputStream outputStream = null;
		
		// Credentials are scoped to the source host; an empty username yields a client with none.
		CloseableHttpClient client = HTTPClientFactory.createInstance(username, password, source.getHost());

		HttpGet currentMethod = new HttpGet(source.toString());

		CloseableHttpResponse response = null;
		
		currentMethod.addHeader(HTTP_HEADER_USER_AGENT, userAgent);
		currentMethod.addHeader(HTTP_HEADER_ACCEPT, ACCEPT_HEADER_VALUE);
		
		boolean resuming = isResuming();
		if (resuming) {
			// Steps back over bytes already held, e.g. a 1000-byte partial file gives verification
			// bytes 744 to 999 and the header "bytes=744-", so the server re-sends them for
			// comparison.
			startDownloadAtByte -=  verificationBytes.length;
			currentMethod.addHeader(HTTP_HEADER_RANGE, "bytes=" + startDownloadAtByte + "-");
		}
		
		if (lastETag != null) {
			currentMethod.addHeader(HTTP_HEADER_IF_NONE_MATCH, this.lastETag);						
		}
		
		if (lastModified != 0) {
			Date date = new Date(lastModified);
			String s = DateUtil.formatDate(date, "EEE, d MMM yyyy HH:mm:ss Z");
			currentMethod.addHeader(HTTP_HEADER_IF_MODIFIED_SINCE, s);						
		}
		
		try {
			response = client.execute(currentMethod);
			
			int responseCode = response.getStatusLine().getStatusCode();
			
			// Unauthorized
			if (responseCode == 401) {
				throw new IOException("Authentication failure for user: " + username);
			}
	
			// Not modified
			if (responseCode == 304) {
				LOG.i(this, "Feed not modified, not updating: " + this.lastModified +  "/" + this.lastETag);
				// Destination stays untouched and the stored ETag and Last-Modified are kept.
				return false;
			}
			
			if (responseCode == SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
				throw new RequestedRangeNotSatisfiableException();
			}
			
			// Other 4xx and 5xx codes fail here; any remaining code has its body copied.
			if ((responseCode >= 400) && (responseCode <= 599)) {
				throw new IOException("HTTP error received from server, response code: " + responseCode);
			}			
			
			// Length of body
			long expectedLength = response.getEntity().getContentLength();
			
			inputStream = response.getEntity().getContent();
			outputStream = new BufferedOutputStream(destination, OUTPUT_BUFFER_SIZE);
			
			byte[] buffer = new byte[INPUT_BUFFER_SIZE];

			long bytesWritten = 0;
			// Reset here, so a cancel() made before the body is read does not stop this download.
			canceled = false;

			if (resuming) {
				// The re-sent bytes are compared but never written to destination, since they
				// match the end of the partial file; if the stream ends early the unread tail
				// stays zero and is compared as such.
				byte[] justDownloadedBuffer = new byte[verificationBytes.length];
				// Fill the whole buffer; a single read may return fewer bytes
				int offset = 0;
				while (offset < justDownloadedBuffer.length) {
					int count = inputStream.read(justDownloadedBuffer, offset, justDownloadedBuffer.length - offset);
					if (count < 0) {
						break;
					}
					offset += count;
				}
				boolean verification = Arrays.equals(justDownloadedBuffer, verificationBytes);
				LOG.i(this, "Resuming download, verification: " + verification);
				if(!verification) {
					throw new DownloadResumeException("Resume verification failed");
				}
				// Counted so bytesWritten lines up with Content-Length, which covers these bytes
				// too.
				bytesWritten += justDownloadedBuffer.length;
			}
			
			while (!canceled) {
				int bytesRead = inputStream.read(buffer);
				if (bytesRead < 0) {
					break;
				}
				
				outputStream.write(buffer, 0, bytesRead);
				bytesWritten += bytesRead;
				
				// Maps progress to the whole file: with the 744-byte offset, a 1256-byte response
				// and 556 bytes read, (556+744)*100/(1256+744) gives 65.
				updateListener(bytesWritten, expectedLength, this.startDownloadAtByte);
			}

			if (canceled) {
				throw new IOException("Download canceled");
			}
			
			// If -1, then assume sending until connection is closed [RFC 2616]
			if ((expectedLength >= 0) && (expectedLength > bytesWritten)) {
				// A length of -1 skips this check; otherwise a body ending before Content-Length
				// fails the download.
				throw new PartialFileException("Partial: received " + bytesWritten + " of " + expectedLength);
			}
						
			try {
				// Stored only after a complete download, so failed, canceled or 304 attempts keep
				// the previous validators.
				this.lastETag = response.getFirstHeader(HTTP_HEADER_ETAG) == null ? null : response.getFirstHeader(HTTP_HEADER_ETAG).getValue();
				this.lastModified = response.getFirstHeader(HTTP_HEADER_LAST_MODIFIED) == null ? 0 : getHeaderFieldDate(response.getFirstHeader(HTTP_HEADER_LAST_MODIFIED).getValue(), 0);
			} catch (IllegalArgumentException ex) {
				// Unknown date/time format -- ignore
				this.lastETag = null;
				this.lastModified = 0;
			}
					
			return true;
		} finally {
			// Runs on every exit, including the 304 return and each throw; abort() ends the
			// request even if body bytes remain unread.
			IOUtil.closeQuietly(outputStream);
			IOUtil.closeQuietly(inputStream);
			currentMethod.abort();
			IOUtil.closeQuietly(response);
			IOUtil.closeQuietly(client);
		}
	}
	
	private boolean isResuming() {
		return startDownloadAtByte > 0;
	}

	/**
	 * Parses an HTTP date string with Date.parse; null or any parse failure returns Default.
	 */
	public long getHeaderFieldDate(String name, long Default) {
		if (name != null) {
			try {
				return Date.parse(name);
			}
			catch (Exception e) {
				// ignore any other exception
			}
		}
			
		return Default;
	}

	protected void updateListener(long bytesWritten, long totalBytes, long startByte) {
		if (this.statusListener != null) {
			// Note the argument order: startByte goes first to getProgress.
			statusListener.setDownloadProgress(new DownloadProgress().getProgress(startByte, bytesWritten, totalBytes));
		}
	}
	
	public String getLastETag() {
		return lastETag;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void cancel() {
		// Only sets a flag; the read loop checks it before each read and then throws IOException.
		canceled = true;
	}
	
	public byte[] getValidationBytes(File partialFile) throws FileNotFoundException, IOException {
		// find the last 256 bytes of the file, or the whole file if it is shorter
		int validationLength = (int) Math.min(partialFile.length(), DOWNLOAD_VALIDATION_BYTE_COUNT);
		// e.g. a 1000-byte file gives 256 bytes starting at 744; a 100-byte file gives all 100
		// from 0.
		int startIndex = (int) (partialFile.length() - validationLength);
		byte[] validationBytes = new byte[validationLength];
		RandomAccessFile raf = new RandomAccessFile(partialFile, "r");

		long seekPosition = startIndex;
		
		try {
			// seek to that position
			raf.seek(seekPosition);
			// read in those bytes
			raf.read(validationBytes);
		} catch (Exception e) {
			// Failures after opening are logged and swallowed, so the returned array may hold
			// zeros.
			LOG.e(this, "getValidationBytes: " + e.toString());
		} finally {
			raf.close();
		}
		
		return validationBytes;
	}
}
