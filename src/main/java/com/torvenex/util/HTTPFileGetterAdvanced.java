package com.torvenex.util;

import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.LOGPersistent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;

/**
 * Downloads a URL into a stream with Apache Commons HttpClient. It supports resuming from a byte
 * offset, conditional GETs by ETag or Last-Modified, credentials, and cancellation. After a
 * complete download, lastETag and lastModified hold the server's values for the next request.
 */
public class HTTPFileGetterAdvanced {
	protected static final int OUTPUT_BUFFER_SIZE = 8192;
	protected static final int INPUT_BUFFER_SIZE = 8192;
	protected static final String ACCEPT_HEADER_VALUE = "*, */*";
	
	//this is according to internet standards
	protected static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
	
        public static String userAgent = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; dream)";

	protected String lastETag = null;	//ETag used to determine if caches content has changed
        protected long lastModified = 0;	//some servers use this instead of the ETag

	protected URL source = null;
	/**
	 * Resume offset in bytes. A value of 0 or less requests the whole resource.
	 */
	protected long startDownloadAtByte;
	protected int connectTimeoutMillis = 30*1000;
	protected int readTimeoutMillis = 60*1000;
	protected HTTPFileGetterListener statusListener = null;
	protected String username = "";
	protected String password = "";
		
	protected boolean cancelled;
	
	/**
	 * Kept in a field so cancelHard can abort the request that is in flight.
	 */
	private GetMethod currentMethod = null;



	
   public HTTPFileGetterAdvanced(String lastETag,  long lastModified, URL source)
    {
    	this.lastETag = lastETag;
    	this.lastModified = lastModified;
    	this.source = source;

    }

    public HTTPFileGetterAdvanced(URL source)
    {
    	this.source = source;
    }
	public long getStartDownloadAtByte() {
		return startDownloadAtByte;
	}


	public void setStartDownloadAtByte(long startDownloadAtByte) {
		this.startDownloadAtByte = startDownloadAtByte;
	}


	public int getConnectTimeoutMillis() {
		return connectTimeoutMillis;
	}


	public void setConnectTimeoutMillis(int connectTimeoutMillis) {
		this.connectTimeoutMillis = connectTimeoutMillis;
	}


	public int getReadTimeoutMillis() {
		return readTimeoutMillis;
	}


	public void setReadTimeoutMillis(int readTimeoutMillis) {
		this.readTimeoutMillis = readTimeoutMillis;
	}


	//
        // Different websites like different userAgents; an empty preference
        // restores the default one
        //
        public static void setUserAgent(String userAgentFromPreference)
        {                
                if (userAgentFromPreference.length() > 0)
                {
                    userAgent = userAgentFromPreference;
                }
                else
                {
                    userAgent = "Mozilla/5.0 (Linux; U; Windows NT 6.1; en-us; dream) WelriFen";
                }
        }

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



	public InputStream getInputStream() throws IOException
	{
		// The whole body is held in memory before the stream is returned. A 304 answer gives an
		// empty stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
		writeToStream(baos);
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		BufferedInputStream bis = new BufferedInputStream(bais, INPUT_BUFFER_SIZE);
		return bis;
	}
	
	public boolean writeToFile(String filename) throws IOException
	{
    	return writeToStream(FileUtil.getOutputStream(filename));
	}
	
	/**
	 * Returns false on 304 Not Modified and true after a complete body. Throws IOException on 401,
	 * on any other 400-599 code, on cancel, or on a short body. A 416 throws
	 * RequestedRangeNotSatisfiableException.
	 */
	public boolean writeToStream(OutputStream os) 
	 throws IOException
	{
		Flurry.onEvent("FileGetter Advanced");
		

		HttpClient client = new HttpClient();
		currentMethod = new GetMethod(this.source.toString());
		
	
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectTimeoutMillis);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, readTimeoutMillis);
		client.getParams().setParameter("http.useragent", userAgent);
	

	    currentMethod.addRequestHeader("Accept", "*, */*");
		
		if (startDownloadAtByte > 0)
		{
			// For example, an offset of 1000 sends "bytes=1000-", which asks for everything from
			// byte 1000 on.
			currentMethod.addRequestHeader("Range", "bytes=" + startDownloadAtByte + "-");
		}
		
		//add ETag header if we have ETag
		
		if (lastETag != null)
		{
			currentMethod.addRequestHeader("If-None-Match", lastETag);
		}
                
                // feeds without an ETag fall back to the last modified date
                if (lastModified != 0)
		{
                        String dateString = DateUtil.formatDate(new Date(lastModified), DateUtil.DATE_FORMAT_GMT);
                        currentMethod.addRequestHeader("If-Modified-Since", dateString);
                }

                      
		//assign credentials
		setCredentials(client);
		
		InputStream is = null;
		BufferedOutputStream bos = null;
		try
		{
			//execute the request
			int responseCode;
			responseCode = client.executeMethod(currentMethod);
			
			if (responseCode == HttpStatus.SC_NOT_MODIFIED)
			{
				LOG.i(this, "Feed not modified, not updating: " + lastModified + "/" + lastETag);
				releaseConnection(currentMethod);
				return false;
			}
			else if (responseCode == HttpStatus.SC_UNAUTHORIZED)
			{
				//cleanup
				releaseConnection(currentMethod);
				
				throw new IOException("Authentication failure for user: " + username);
			}
			
			else if (responseCode == HTTP_REQUESTED_RANGE_NOT_SATISFIABLE)
			{
				//cleanup
				releaseConnection(currentMethod);
				throw new RequestedRangeNotSatisfiableException();
			}
			//check for http error codes indicating a server problem
			else if ( (responseCode >= HttpStatus.SC_BAD_REQUEST) && (responseCode <= 599))
			{
				// cleanup
				releaseConnection(currentMethod);

				throw new IOException("HTTP error received from server, response code: " + responseCode);
			}

			//obtain expected length
			long expectedLength = currentMethod.getResponseContentLength();

			
			//start the download operation
                        is = currentMethod.getResponseBodyAsStream();

			bos = new BufferedOutputStream(os, OUTPUT_BUFFER_SIZE);

			//create io buffer for the file output
			byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];				   
			long bytesWritten = 0;
			// Reset for each download, so a cancel() made before this point has no effect. A
			// cancel during the loop stops it after the current read returns.
			cancelled = false;

			//read buffer from source and write to the file
			while ( ! cancelled)
			{
				int length = is.read(buffer);
				if (length < 0)
				{
					break;
				}

				bos.write(buffer, 0, length);
				bytesWritten += length;

				//catch download progress information
				updateListener(bytesWritten, expectedLength, startDownloadAtByte);

			}
			if (cancelled)
			{
				// Aborting drops the connection instead of reading the rest of the body.
				currentMethod.abort();
				throw new IOException("Download cancelled");
			}
			
			//if didn't download the entire file, make sure to throw an error
			if ( (expectedLength >=0) && (expectedLength > bytesWritten))
			{
				// expectedLength is -1 when no Content-Length is sent, which skips this check. For
				// a range request it counts only the remaining bytes.
				throw new PartialFileException("Partial: received " + bytesWritten + " of " + expectedLength);
			}
			try
			{
				//retrive the ETAG header from the server - if the server doesn't support it will be null
				lastETag = (currentMethod.getResponseHeader("ETag") == null ? null : currentMethod.getResponseHeader("ETag").getValue() );
				
				//retrieve the Last-Modified date from the server - if the server doesn't support it will be null
				lastModified = (currentMethod.getResponseHeader("Last-Modified") == null ? 0 : 
					getHeaderFieldDate(currentMethod.getResponseHeader("Last-Modified").getValue(), 0));
			}catch (IllegalArgumentException iae)
			{
				//when a host returns a malformed header, we can't read it	
				//just don't use it this time around
				lastETag = null;
				// Both validators are cleared, so the next request is unconditional.
				lastModified = 0;
			}
			

			return true;
		}finally
		{
			// Each close is guarded separately so one failure doesn't skip the rest. The catches
			// also absorb the streams that are still null when a status check returns or throws
			// early.
			try{bos.flush();}catch(Exception e){}
			try{bos.close();}catch(Exception e){}
			try{is.close();}catch(Exception e){}
			releaseConnection(currentMethod);
		}
	}
	
	   /**
     * eliminates possible null pointer reference
     */
    public  long getHeaderFieldDate(String date, long defaultValue)
    {
    	long result = defaultValue;
    	if (date != null)
    	{
    		try
    		{
    			// Unparseable dates leave defaultValue in place.
    			result = Date.parse(date);
    		}catch (Exception e)
    		{
    			//ignore - 
    		}
    	}
    	return result;
    	
    }
	protected void logLastModified()
	{
		LOG.e(this, "Etag: " + lastETag);
		LOG.e(this, "LastMod: " + lastModified);
		
	}
	private void releaseConnection(GetMethod method)
	{
		try
		{
			method.releaseConnection();
		}catch (Exception e)
		{
			//ignore
		}
	}
	private void setCredentials(HttpClient client)
	{
		// see if we were passed in a username
		if (username.length() > 0)
		{
			List<String> authPrefs = new ArrayList<String>(); 
			authPrefs.add(AuthPolicy.DIGEST);
			authPrefs.add(AuthPolicy.BASIC);
			// Credentials go out with the first request instead of after a 401, with digest
			// preferred over basic.
			client.getParams().setAuthenticationPreemptive(true);
			client.getParams().setParameter("http.auth.scheme-priority", authPrefs);
			// A port of -1 means the URL names none, so the credentials are scoped to the scheme's
			// default port.
			int port = source.getPort() == -1 ? source.getDefaultPort() : source.getPort();
			client.getState().setCredentials(new AuthScope(source.getHost(), port, AuthScope.ANY_REALM), 
				 new UsernamePasswordCredentials(username, password));

		}

	}
	/**
	 * keep track of the % of the file we downloaded
	 */
	 protected void updateListener(long bytesWritten, long totalBytes, long startByte)
	    {
		 if (statusListener != null)
		 {
			 	// A total of 0 or -1 (unknown length) shows "??" instead of a percentage.
			 	if (totalBytes< 1)
			 	{
			 		statusListener.setDownloadProgress("??");
			 		return;
			 	}
	    		// The start offset is added to both sides so a resumed download shows overall
	    		// progress. For example, 500 of 1500 remaining bytes after a 1000 byte offset
	    		// gives 1500*100/2500 = 60.
	    		String percent = String.valueOf(((bytesWritten + startByte) * 100L/ (totalBytes + startByte ) * 100L/100));
	    		statusListener.setDownloadProgress(percent);
		 }
	    }

	 public String getLastETag()
	 {
		 return lastETag;
	 }
	 
	 public long getLastModified()
	 {
		 return lastModified;
	 }
	 

	   public void cancel()
	{
		   // This only sets a flag, so a read that is blocked isn't interrupted; cancelHard aborts
		   // the connection instead.
		   cancelled = true;
	}

   /**
    * Hard cancel disconnects the long standing HTTP request, this is a measure of last resort.
    */
	public void cancelHard() 
	{
		try{
			LOGPersistent.i(this, "Aborting http method");
			if (currentMethod != null)
			{
				currentMethod.abort();
			}
		}catch (Exception e)
		{
			LOGPersistent.i(this, "Error aborting method: " + e.toString());
		}
		
	}	
 	
}
