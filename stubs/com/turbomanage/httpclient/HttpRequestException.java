/*
 * Stand-in for basic-http-client's HttpRequestException: the request could not be made or its reply could not be read.
 */
package com.turbomanage.httpclient;

public class HttpRequestException extends Exception {

	public HttpRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
