/*
 * Runs one background GET to the OMS server, with app name, platform, distribution, pro flag and
 * app version as query parameters, most of them read from preferences when the task is built. A
 * body that comes back is saved to a file, and each event ID in it gets one MessageReceived
 * analytics event. A 304 reply gives no body, and then only the check time is recorded. ETags are
 * stored per full URL and sent back as If-None-Match. The listener hears when the task starts and
 * when it finishes or is cancelled, so a caller can avoid starting overlapping runs.
 */
package com.cysario.oms;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class OmsRequestTask extends AsyncTask
{
	private Context context = null;
	private String appName = null;
	private String distribution = null;
	/**
	 * Placeholder only; the constructor always overwrites it with the stored environment, which
	 * defaults to 2.
	 */
	private int environment = -1;
	private boolean isPro = true;
	private OmsRequestListener listener = null;

	interface OmsRequestListener
	{
		void onTaskStarted();
		void onTaskFinished();
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// Reports false without touching the network when context or appName is null, so the
		// result is always a Boolean.
		return (context != null && appName != null ? requestOmsEvents() : false);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The cast holds because doInBackground only ever returns a Boolean.
		super.onPostExecute((Boolean)result);
		if (listener != null)
		{
			listener.onTaskFinished();
		}
	}

	/**
	 * One Message Service request task constructor. At instantiation time, this class will read the application
	 * preferences to determine the various OMS request parameters.
	 *
	 * @param applicationContext The context from which to perform the OMS request
	 */
	public OmsRequestTask(Context applicationContext)
	{
		context = applicationContext;
		appName = PreferenceStore.getString(context, "pref_oms_app_name", "");
		environment = PreferenceStore.getInt(context, "pref_oms_server_environment", 2);
		isPro = PreferenceStore.getBoolean(context, "pref_oms_is_pro", true);

		// A stored distribution string takes precedence over the numeric index, so clearing the
		// string is what lets the index apply again.
		distribution = PreferenceStore.getString(context, "pref_oms_distribution_string", null);
		if (distribution == null)
		{
			int distIndex = PreferenceStore.getInt(context, "pref_oms_distribution", 0);
			// Maps the stored index to a store name; for example 2 gives "nook", and any value
			// outside 0 to 5 falls back to "googleplay".
			switch (distIndex)
			{
			case 0:
				distribution = "googleplay";
				break;
			case 1:
				distribution = "amazon";
				break;
			case 2:
				distribution = "nook";
				break;
			case 3:
				distribution = "getjar";
				break;
			case 4:
				distribution = "handmark";
				break;
			case 5:
				distribution = "sprintid";
				break;
			default:
				distribution = "googleplay"; // default to Google Play
				break;
			}
		}

	}

	public final void setListener(OmsRequestListener optionalListener)
	{
		listener = optionalListener;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (listener != null)
		{
			listener.onTaskStarted();
		}
	}

	@Override
	protected void onCancelled()
	{
		// AsyncTask calls onCancelled instead of onPostExecute after cancellation, so the listener
		// must be told the task has finished here too.
		super.onCancelled();
		if (listener != null)
		{
			listener.onTaskFinished();
		}
	}

	private boolean requestOmsEvents()
	{
		boolean success = false;
		try
		{
			// A missing package throws and is caught below, so the task then returns false.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", appName);
			map.put("plat", "android");
			map.put("dist", distribution);
			map.put("pro", String.valueOf(isPro));
			map.put("version", version);

			String response = performGetRequest(Logger.getServerUrl(environment), map);

			// If we got a non-null response, save the server response
			Logger.log("OMS http request response: " + response);
			if (response != null)
			{
				// A null response means the server answered 304 and nothing new is processed.
				Logger.saveFile(context, "oms_file", response);

				// For every OMS event returned, try to log an analytics event once
				List<OmsMessage> messages = OmsMessage.loadMessages(context, false);
				if (messages != null)
				{
					for (OmsMessage message : messages)
					{
						// The per-event flag keeps MessageReceived to one log per event ID across
						// all runs.
						if (!PreferenceStore.getBoolean(context, "pref_analytics_sent_" + message.getEventId(), false))
						{
							OmsAnalytics.logEvent(context, "MessageReceived", message.getEventId(), message.getMessageId());
							PreferenceStore.putBoolean(context, "pref_analytics_sent_" + message.getEventId(), true);
						}
					}
				}

				// Log all OMS events, then only the valid ones
				if (Logger.debug && messages != null)
				{
					Logger.log("Logging all OMS events.");
					for (OmsMessage m : messages)
					{
						Logger.log(m.toString());
					}

					Logger.log("Logging only valid OMS events.");
					List<OmsMessage> validMessages = OmsMessage.loadMessages(context, true);
					if (validMessages != null)
					{
						for (OmsMessage m : validMessages)
						{
							Logger.log(m.toString());
						}
					}
				}
			}
			// Reached on a 304 as well, so the next check waits a full interval. Any exception
			// skips it, so a failed request is retried on the next check.
			PreferenceStore.putLong(context, "pref_oms_update_last_check", System.currentTimeMillis());
			success = true;
		}
		catch (Exception ex)
		{
			// failure is reported through the return value
		}
		return success;
	}

	private String performGetRequest(String baseUrl, HashMap<String, String> params) throws Exception
	{
		InputStream is = null;
		HttpURLConnection conn = null;
		try
		{
			String urlString = baseUrl;
			// An empty or null map leaves the base URL without a "?".
			if (params != null && !params.isEmpty())
			{
				urlString += "?" + buildQueryString(params);
			}
			Logger.log("OMS get request url: " + urlString);

			conn = (HttpURLConnection)(new URL(urlString).openConnection());
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// Basic authorization for the OMS server
			conn.setRequestProperty("Authorization", "basic " + Base64Encoder.encode("oms:YOUR_PASSWORD".getBytes()));
			conn.setRequestProperty("connection", "close");
			// Check for a saved ETag header - if there is one, apply it as an If-None-Match header for this request
			String eTag = PreferenceStore.getString(context, "pref_etag_" + conn.getURL().toString(), null);
			// The key uses the full URL with its query string, so each parameter combination keeps
			// its own ETag.
			if (eTag != null)
			{
				Logger.log("Setting eTag header: " + eTag);
				conn.setRequestProperty("If-None-Match", eTag);
			}
			conn.connect();
			// Returns before reading any body; the finally block still disconnects.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				return null;
			}
			is = conn.getInputStream();

			// Read the response
			if (is != null)
			{
				String body = readStream(is);
				// Save the ETag header from the response, so that it can be sent with the next request
				eTag = conn.getHeaderField("ETag");
				// The ETag is only stored after the whole body has been read without error.
				if (eTag != null)
				{
					Logger.log("Saving eTag header: " + eTag);
					PreferenceStore.putString(context, "pref_etag_" + conn.getURL().toString(), eTag);
				}
				return body;
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception ex)
		{
			// Every failure, including the bare exception for a null stream, reaches the caller
			// wrapped in a new Exception.
			throw new Exception(ex);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private static String buildQueryString(HashMap<String, String> paramMap)
	{
		StringBuilder queryString = new StringBuilder();
		for (String key : paramMap.keySet())
		{
			// Pairs are joined with "&" in HashMap iteration order, not insertion order.
			if (queryString.length() > 0)
			{
				queryString.append("&");
			}
			queryString.append(key);
			String value = paramMap.get(key);
			// A null value writes the key alone, for example "dist" instead of "dist=googleplay".
			if (value != null)
			{
				queryString.append("=");
				try
				{
					// Values are form-encoded; for example "My App" becomes "My+App".
					queryString.append(URLEncoder.encode(value, "UTF-8"));
				}
				catch (UnsupportedEncodingException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return queryString.toString();
	}

	private static String readStream(InputStream is) throws IOException
	{
		byte[] buffer = new byte[1024 * 16]; // 16KB
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true)
		{
			// Reads in 16 KB chunks until read returns -1 at the end of the stream.
			int len = is.read(buffer);
			if (len == -1)
			{
				break;
			}
			out.write(buffer, 0, len);
		}
		out.flush();
		byte[] returnBytes = out.toByteArray();
		// Bytes are decoded with the platform's default charset.
		return new String(returnBytes);
	}
}
