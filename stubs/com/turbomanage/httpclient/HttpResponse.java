/*
 * Stand-in for basic-http-client's HttpResponse: status and body of a reply.
 */
package com.turbomanage.httpclient;

import java.nio.charset.Charset;

public class HttpResponse {
	private final int status;
	private final byte[] body;

	public HttpResponse(int status, byte[] body) {
		this.status = status;
		this.body = body;
	}

	/** The HTTP status code. */
	public int getStatus() {
		return status;
	}

	/** The body bytes. */
	public byte[] getBody() {
		return body;
	}

	/** The body as UTF-8 text. */
	public String getBodyAsString() {
		return new String(body, Charset.forName("UTF-8"));
	}
}
