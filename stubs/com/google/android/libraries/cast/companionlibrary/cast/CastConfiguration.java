package com.google.android.libraries.cast.companionlibrary.cast;

/**
 * Stand-in for the Cast Companion Library's CastConfiguration (not served by any registry):
 * holds the receiver application id only.
 */
public class CastConfiguration {

	private final String applicationId;

	CastConfiguration(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public static class Builder {
		private final String applicationId;

		public Builder(String applicationId) {
			this.applicationId = applicationId;
		}

		public CastConfiguration build() {
			return new CastConfiguration(applicationId);
		}
	}
}
