/*
 * Marks HTTP responses with a fixed sync header and checks responses for it, failing with an
 * IOException subtype when the header is absent or holds another value.
 */
package com.welrifen.sync;

import com.welrifen.apache.fourdotfive.http.Header;
import com.welrifen.apache.fourdotfive.http.HttpResponse;

import java.io.IOException;

public class FeedSyncHeaderValidation {

	public static final String SYNC_HEADER_NAME = "welrifen-sync";
	public static final String SYNC_HEADER_VALUE = "valid";
	
	/**
	 * An inner, non-static class, so creating it needs an enclosing FeedSyncHeaderValidation
	 * instance; being an IOException, it reaches ordinary I/O error handlers.
	 */
	@SuppressWarnings("serial")
	public class InvalidSyncHeaderException extends IOException {
		
		public InvalidSyncHeaderException(String detailMessage) {
			super(detailMessage);
		}
	}
	
	public void validate(HttpResponse response) throws InvalidSyncHeaderException {
		
		Header syncHeader = response.getFirstHeader(SYNC_HEADER_NAME);
		if (syncHeader == null) {
			throw new InvalidSyncHeaderException("sync header is null");
		} else if (!syncHeader.getValue().equals(SYNC_HEADER_VALUE)) {
			throw new InvalidSyncHeaderException("header is invalid: " + syncHeader.getValue());
		}
	}
	
	public void addHeader(HttpResponse response) {
		response.addHeader(FeedSyncHeaderValidation.SYNC_HEADER_NAME, FeedSyncHeaderValidation.SYNC_HEADER_VALUE);
	}
	
}
