/*
 * Stand-in for the old social-network Android SDK's FacebookError: an error answer of the Graph or
 * REST API ({"error":{"message","type"}} or {"error_code","error_msg"}), with the error's type.
 */
package com.facebook.android;

public class FacebookError extends Throwable {
	private static final long serialVersionUID = 1L;

	private final String errorType;

	public FacebookError(String message) {
		this(message, null);
	}

	public FacebookError(String message, String errorType) {
		super(message);
		this.errorType = errorType;
	}

	/** The error's type as the server names it, e.g. "OAuthException"; null when it gives none. */
	public String getErrorType() {
		return errorType;
	}
}
