/*
 * Runs one HTTP request on an AsyncTask background thread and streams a 200 response into a SAX
 * handler supplied by the listener, decompressing it first when the server reports gzip. start()
 * creates a RequestTask whose doInBackground calls doRequest, which stores responseCode and
 * responseMessage in fields. onPostExecute then reads those fields to choose between onSuccess and
 * onError. The listener can adjust the connection and sees the response headers before the body is
 * parsed. Params go into the query string, or into the body for POST.
 */
package com.cysario.adlib;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for making simple http web requests in a thread
 */
class UrlRequest {

	public enum HttpMethod {
		GET,
		POST,
		DELETE,
	}

	public interface UrlRequestor {
		void onHeaders(Map<String,List<String>> headers);
		DefaultHandler getHandler();
		String getLogTag();
		void configureConnection(HttpURLConnection connection);
		void onSuccess();
		void onError(int code, String message);
	}

	@SuppressWarnings("rawtypes")
	public abstract static class UrlRequestCallback<T extends UrlRequestResult> {
	}
		
	public static class UrlRequestResult {
		public boolean success = false;
	}
	
	/**
	 * A handler can throw this to stop parsing early; doRequest catches it without setting
	 * responseMessage, so the request still counts as a success.
	 */
	@SuppressWarnings("serial")
	class SaxBreakOutException extends RuntimeException {
	}
	
	class RequestTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			if (listener != null) {
				// Each further attempt uses up one retry, so with retries at 0 doRequest runs
				// exactly once; with a null listener no request is made at all.
				while (responseCode != HttpURLConnection.HTTP_OK) {
					doRequest();
		        	if (retries > 0) {
		        		retries--;
		        	} else {
		        		break;
		        	}
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Object result) {
			if (listener != null) {
				// A 200 alone is not enough: if parsing threw after a 200, the catch in doRequest
				// set responseMessage, so onError is reported.
				if (responseCode == HttpURLConnection.HTTP_OK && responseMessage == null) {
					listener.onSuccess();
				} else {
					listener.onError(responseCode, responseMessage);
				}
			}
		}
	}

	protected String url;
	/**
	 * Appended verbatim, so the caller supplies separators and encoding, e.g. "a=1" then "&b=2"
	 * gives "a=1&b=2".
	 */
	protected StringBuilder params;
	protected UrlRequestor listener;
	private HttpURLConnection connection = null;
	/**
	 * Stays 0 if the request fails before a status is read, so onError then receives code 0.
	 */
	private int responseCode = 0;
	private String responseMessage;
	private int retries = 0;

	protected boolean finished = false;
	
	public UrlRequest(String url, UrlRequestor listener) {
		this.url = url;
		this.listener = listener;
	}
	
	protected HttpMethod method = HttpMethod.GET;
	
	public final void appendParam(String param) {
		if (params == null) {
			params = new StringBuilder();
		}
		params.append(param);
	}
	
	public final void start() {
		RequestTask task = new RequestTask();
		task.execute();
	}

	/**
	 * Sets the method used for this request.
	 * @param method
	 */
	public final void setMethod(HttpMethod method) {
		this.method = method;
	}

	/**
	 * Retrieves a log identifier either via the listener, or a default.
	 * @return String log identifier
	 */
	private String getLogTag() {
		return (listener != null) ? listener.getLogTag() : "UrlRequest";
	}

	public final Void doRequest() {
		boolean zipped = false;
		try {
			
			URL theurl;
			if (method == HttpMethod.POST) {
				theurl = new URL(url);
			} else {
				if (params != null) {
					theurl = new URL(url + "?" + params.toString());
				} else {
					theurl = new URL(url);
				}
			}
			
			Diagnostics.e(getLogTag(), theurl.toExternalForm());
		
			connection = (HttpURLConnection) theurl.openConnection();

			/* ask the server for a gzipped response */
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setUseCaches(false);

			if (listener != null) {
				// Called after the defaults above, so the listener can override them; the method
				// block below then sets doOutput and the request method again.
				listener.configureConnection(connection);
			}

			/* specific configuration by request method */
			if (method == HttpMethod.GET) {
				connection.setDoOutput(false);
				connection.setRequestMethod("GET");
			} else if (method == HttpMethod.POST) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				if (params != null) {
					Diagnostics.e(getLogTag(), "posted: " + params.toString());
					// The body must be written before getResponseCode, which sends the request;
					// getBytes uses the platform default charset.
					connection.getOutputStream().write(params.toString().getBytes());
				}
			} else if (method == HttpMethod.DELETE) {
	            connection.setDoOutput(false);
	            connection.setRequestMethod("DELETE");
			}

			responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Decides from the Content-Encoding header whether the stream must be wrapped in a
				// GZIPInputStream.
				zipped = "gzip".equalsIgnoreCase(connection.getContentEncoding());

				if (listener != null) {
					listener.onHeaders(connection.getHeaderFields());
				}
				
				InputStream istream = null;	
				BufferedInputStream buffer = null;
				try {
					Diagnostics.c(getLogTag(),
							"response zipped? " + zipped + " contentLength="
									+ connection.getContentLength());

					/* if zipped, unzip on the fly */
					istream = (zipped) 
						? new GZIPInputStream(connection.getInputStream())
						: connection.getInputStream();

					buffer = new BufferedInputStream(istream, 8192);

					/* finally, process the inputStream into results */
					DefaultHandler parser = listener.getHandler();
					// With no handler the body is not read, yet the request still reports success.
					if (parser != null) {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parse = factory.newSAXParser();
						XMLReader xr = parse.getXMLReader();

						/* do not resolve external entities from the downloaded document */
						try {
							// Parsers that do not support these features throw SAXException, which
							// is ignored so parsing still proceeds.
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException ignored) {
						}

						xr.setContentHandler(parser);
						xr.parse(new InputSource(buffer));
					}
					
				} finally {
					if (buffer != null) {
						buffer.close();
					}
					connection.disconnect();
				}

			} else {
				Diagnostics.e(getLogTag(), "ResponseCode: " + responseCode);
				responseMessage = connection.getResponseMessage();
			}

		} catch (SaxBreakOutException e) {
			
		} catch (Throwable e) {
			if (listener != null) {
				listener.getLogTag();
				Diagnostics.a(e);
				// The exception text becomes responseMessage, which makes onPostExecute report an
				// error even after a 200.
				responseMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}
}
