// Stand-in for the Google Mobile Ads SDK's ad request: with no ad network here, it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {

		/**
		 * Ignores the flag, unlike the SDK builder, which records it.
		 */
		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
