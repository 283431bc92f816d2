/*
 * Builds the SeldaNia app-wall list view and fills it from the network. initWithAppId must run
 * first: it keeps the application context and an EnvironmentInfo, which getAppWall checks and
 * hands to UrlBuilder. getAppWall returns the list at once, then a background thread fetches the
 * params answer, builds the wall URL from it, fetches and parses the entries, and posts them to
 * the main thread. Failed fetches or bad JSON become null or an empty list, so the wall simply
 * stays empty.
 */
package com.seldania.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Debug;
import com.seldania.sdk.util.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandIn;

/**
 * Stand-in for the SeldaNia app-wall service: the wall is a plain list of apps. In the background it
 * fetches the params and then the wall entries as JSON (a list, or {"apps":[..]}, of
 * {"title","description","url"}) from the stand-in site (StandIn.rewrite of the UrlBuilder URLs).
 * With no stand-in setting or no answer the wall stays empty. Tapping an entry opens its url.
 */
public final class SeldaNia {
	/**
	 * Application context, so the wall and the activities it starts hold no activity.
	 */
	private static Context appContext;
	/**
	 * Set by initWithAppId; isInitialized tests it, and the wall's UrlBuilder reads it.
	 */
	private static EnvironmentInfo environment;

	private SeldaNia() {
	}

	public static void initWithAppId(String appId, StoreType storeType, Context context) {
		appContext = context.getApplicationContext();
		environment = new EnvironmentInfo(appContext, appId, storeType);
		BtLog.log(Log.INFO, "Initialized with app id " + appId);
	}

	public static boolean isInitialized() {
		return environment != null;
	}

	/** A new wall view; entries appear when the wall answer arrives. */
	public static View getAppWall() {
		if (!isInitialized()) {
			throw new IllegalStateException("SeldaNia.initWithAppId was not called");
		}
		// Rows are added to entries and the adapter together on the main thread, so adapter
		// position i always matches entries.get(i) in the click handler.
		final List<JSONObject> entries = new ArrayList<JSONObject>();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_list_item_1);
		ListView wall = new ListView(appContext);
		wall.setAdapter(adapter);
		wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = entries.get(position).optString("url", "");
				if (url.length() > 0) {
					// Starting an activity from a non-activity context needs
					// FLAG_ACTIVITY_NEW_TASK.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						appContext.startActivity(intent);
					} catch (RuntimeException e) {
						BtLog.log(Log.WARN, "Cannot open " + url);
					}
				}
			}
		});
		// With StandIn.base() null no thread starts, so the list has no rows.
		if (StandIn.base() == null) {
			return wall;
		}
		Debug debug = Debug.DEBUGGING_OFF;
		final UrlBuilder urls = debug.hasDebugUrls() ? debug.getDebugUrlBuilder(environment) : new UrlBuilder(environment);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("SeldaNia wall") {
			@Override
			public void run() {
				// If the params fetch fails, ParamsFile gets null, but the wall URL is still
				// requested.
				ParamsFile paramsFile = new ParamsFile(parseObject(fetch(urls.getParamsUrl())));
				String body = fetch(urls.getAppWallUrl(paramsFile, false));
				final List<JSONObject> loaded = parseEntries(body);
				// Adapter and list changes must happen on the UI thread, so the parsed rows are
				// handed over through the main-looper handler.
				main.post(new Runnable() {
					@Override
					public void run() {
						entries.addAll(loaded);
						for (JSONObject entry : loaded) {
							String description = entry.optString("description", "");
							adapter.add(entry.optString("title", "") + (description.length() > 0 ? "\n" + description : ""));
						}
					}
				});
			}
		}.start();
		return wall;
	}

	private static JSONObject parseObject(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	private static List<JSONObject> parseEntries(String body) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (body == null) {
			return list;
		}
		try {
			String text = body.trim();
			// A body "[{..}]" is read as the list itself; "{"apps":[..]}" uses its apps array; an
			// object without apps gives null and the loop adds nothing.
			JSONArray apps = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("apps");
			for (int i = 0; apps != null && i < apps.length(); i++) {
				JSONObject entry = apps.optJSONObject(i);
				// Elements that are not objects, such as strings or numbers, are skipped.
				if (entry != null) {
					list.add(entry);
				}
			}
		} catch (Exception e) {
			BtLog.log(Log.WARN, "Bad app wall answer: " + e);
		}
		return list;
	}

	/** The body of a GET through the stand-in setting, or null on no answer. */
	private static String fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(StandIn.rewrite(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200, such as 204 or 404, is treated like no answer.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(Util.toByteArray(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			BtLog.log(Log.WARN, "No answer from " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
