/*
 * Stand-in for Smack 3.x's XMPPException (obfuscated name t). It is unchecked here because the
 * app's login and send calls do not declare it, yet their callers catch it to report a failure.
 */
package org.a.a;

public class t extends RuntimeException {

	public t(String message) {
		super(message);
	}

	public t(String message, Throwable cause) {
		super(message, cause);
	}
}
