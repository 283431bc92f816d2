/*
 * Stand-in for basic-http-client's HttpResponse (obfuscated name l): status and body of a reply.
 */
package com.turbomanage.httpclient;

import java.nio.charset.Charset;

public class l {
	private final int status;
	private final byte[] body;

	public l(int status, byte[] body) {
		this.status = status;
		this.body = body;
	}

	/** The HTTP status code (getStatus). */
	public int a() {
		return status;
	}

	/** The body bytes (getBody). */
	public byte[] b() {
		return body;
	}

	/** The body as UTF-8 text (getBodyAsString). */
	public String c() {
		return new String(body, Charset.forName("UTF-8"));
	}
}
