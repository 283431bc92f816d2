/*
 * Stand-in for basic-http-client's AndroidHttpClient: a plain GET on
 * HttpURLConnection, with the URL mapped onto the stand-in server by standin.StandIn.
 */
package com.turbomanage.httpclient.android;

import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandIn;

public class AndroidHttpClient {

	public AndroidHttpClient() {
	}

	/** GETs the URL; any status is returned as a reply, only a failed exchange throws HttpRequestException. */
	public HttpResponse get(String url) throws HttpRequestException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(StandIn.rewrite(url)).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			return new HttpResponse(status, body.toByteArray());
		} catch (IOException e) {
			throw new HttpRequestException("GET " + url + " failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
