/*
 * Stand-in for the old social-network Android SDK's DialogError: a sign-in or web dialog that
 * could not load (network or page error).
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
