/*
 * Stand-in for basic-http-client's HttpRequestException (obfuscated name k):
 * the request could not be made or its reply could not be read.
 */
package com.turbomanage.httpclient;

public class k extends Exception {

	public k(String message, Throwable cause) {
		super(message, cause);
	}
}
