/*
 * Stand-in for the old social-network Android SDK's Facebook object (the app's modified fork). It
 * keeps the old wire format: Graph calls to https://graph.facebook.com/<path> (GET with a query
 * string, other verbs as a multipart POST with method=<verb>), REST calls to
 * https://api.facebook.com/restserver.php, each with format=json and the access token. Every URL goes
 * through standin.StandIn.rewrite, so with the setting it reaches the stand-in server. Sign-in is a
 * plain dialog whose "Log in" fetches a token from the server's dialog/oauth (no web view, no SSO).
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.shared.lib.net.MultipartUpload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandIn;

public class Facebook {

	/** The listener of sign-in and of the web dialogs (FbDialog). */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onDialogError(DialogError e);

		void onCancel();
	}

	private static final String GRAPH_URL = "https://graph.facebook.com/";
	private static final String REST_URL = "https://api.facebook.com/restserver.php";
	private static final String OAUTH_URL = "https://m.facebook.com/dialog/oauth";
	private static final String DIALOG_URL = "https://m.facebook.com/dialog/";
	private static final String REDIRECT_URL = "fbconnect://success";
	private static final String FEED_REDIRECT_URL = "http://redirect.example/redirect/";
	private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private String[] permissions = new String[0];

	// The sign-in that is still open: its request code and the listener it will answer.
	private int pendingRequestCode;
	private DialogListener pendingListener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	// ---- session ----

	/** A token is set and not expired (an expiry of 0 never expires). */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public String getAppId() {
		return appId;
	}

	/** The permissions granted by the last sign-in. */
	public String[] getPermissions() {
		return permissions;
	}

	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	// ---- requests ----

	/** REST call: the bundle names the method ("method"). */
	public String request(Bundle parameters) throws IOException {
		if (parameters == null || !parameters.containsKey("method")) {
			throw new IllegalArgumentException("REST call without a \"method\" parameter");
		}
		return call(REST_URL, parameters, "GET");
	}

	public String request(String path, Bundle parameters) throws IOException {
		return request(path, parameters, "GET");
	}

	/** Graph call; a verb other than GET is sent as a POST carrying method=<verb>. */
	public String request(String path, Bundle parameters, String httpMethod) throws IOException {
		return call(GRAPH_URL + path, parameters, httpMethod);
	}

	/** Graph POST with one file part (photo or video upload), reporting the percentage sent. */
	public String request(String path, Bundle parameters, String httpMethod, InputStream data, String fileName,
			MultipartUpload.ProgressListener listener) throws IOException {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = data.read(buffer)) > 0) {
			file.write(buffer, 0, n);
		}
		data.close();

		Bundle params = withDefaults(parameters, httpMethod);
		HttpURLConnection conn = open(GRAPH_URL + path);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		byte[] fields = formFields(params).getBytes("UTF-8");
		byte[] head = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"source\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
		byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		byte[] bytes = file.toByteArray();
		conn.setFixedLengthStreamingMode(fields.length + head.length + bytes.length + tail.length);
		OutputStream out = conn.getOutputStream();
		out.write(fields);
		out.write(head);
		for (int sent = 0; sent < bytes.length;) {
			int count = Math.min(8192, bytes.length - sent);
			out.write(bytes, sent, count);
			sent += count;
			if (listener != null) {
				listener.onProgress((int) (sent * 100L / bytes.length));
			}
		}
		out.write(tail);
		out.close();
		return read(conn);
	}

	/** Logs out: the REST method auth.expireSession, then the token is dropped. */
	public String logout(Context context) throws IOException {
		Bundle parameters = new Bundle();
		parameters.putString("method", "auth.expireSession");
		String response = request(parameters);
		accessToken = null;
		accessExpires = 0;
		return response;
	}

	// ---- web dialog URLs ----

	/** The web page that sends a friend request to the user. */
	public String getFriendRequestUrl(String userId) {
		return DIALOG_URL + "friends/?id=" + encode(userId) + "&app_id=" + encode(appId) + "&display=touch&redirect_uri="
				+ encode(REDIRECT_URL);
	}

	/** The web feed dialog that posts a link to the target's wall; it ends at the redirect page. */
	public String getFeedDialogUrl(String targetId, String linkUrl, String linkName) {
		StringBuilder url = new StringBuilder(DIALOG_URL).append("feed?app_id=").append(encode(appId))
				.append("&display=touch&to=").append(encode(targetId)).append("&redirect_uri=")
				.append(encode(FEED_REDIRECT_URL));
		if (linkUrl != null && linkUrl.length() > 0) {
			url.append("&link=").append(encode(linkUrl));
		}
		if (linkName != null && linkName.length() > 0) {
			url.append("&name=").append(encode(linkName));
		}
		return url.toString();
	}

	// ---- sign-in ----

	/**
	 * Asks to log in with a plain dialog. "Log in" fetches a token from the server's dialog/oauth in
	 * the background and completes on the main thread with {access_token, expires_in}; "Cancel" (or
	 * back) calls onCancel.
	 */
	public void authorize(Activity activity, final String[] perms, int requestCode, DialogListener listener) {
		pendingRequestCode = requestCode;
		pendingListener = listener;
		StringBuilder scope = new StringBuilder();
		for (String p : perms) {
			scope.append(scope.length() > 0 ? ", " : "").append(p);
		}
		new AlertDialog.Builder(activity).setTitle("Log in")
				.setMessage("Log in to allow the app: " + (scope.length() > 0 ? scope : "basic access") + ".")
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fetchToken(perms);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finishCancel();
					}
				}).show();
	}

	/** The result of a sign-in activity; this sign-in opens none (no single sign-on), so nothing to do. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** After the activity was recreated: the sign-in still open answers this listener instead. */
	public void resumeAuthorize(DialogListener listener, int requestCode) {
		if (pendingListener != null && pendingRequestCode == requestCode) {
			pendingListener = listener;
		}
	}

	private void finishCancel() {
		DialogListener listener = pendingListener;
		pendingListener = null;
		if (listener != null) {
			listener.onCancel();
		}
	}

	private void fetchToken(final String[] perms) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("sign-in") {
			@Override
			public void run() {
				StringBuilder scope = new StringBuilder();
				for (String p : perms) {
					scope.append(scope.length() > 0 ? "," : "").append(p);
				}
				String answer = null;
				IOException failure = null;
				try {
					HttpURLConnection conn = open(OAUTH_URL + "?client_id=" + encode(appId) + "&scope=" + encode(scope.toString())
							+ "&type=user_agent&display=touch&redirect_uri=" + encode(REDIRECT_URL));
					answer = read(conn);
				} catch (IOException e) {
					failure = e;
				}
				final String text = answer;
				final IOException error = failure;
				main.post(new Runnable() {
					@Override
					public void run() {
						finishSignIn(text, error, perms);
					}
				});
			}
		}.start();
	}

	private void finishSignIn(String answer, IOException failure, String[] perms) {
		DialogListener listener = pendingListener;
		pendingListener = null;
		if (listener == null) {
			return;
		}
		if (failure != null) {
			listener.onDialogError(new DialogError(failure.getMessage()));
			return;
		}
		Bundle values = new Bundle();
		try {
			if (answer.trim().startsWith("{")) {
				JSONObject json = Util.parseJson(answer);
				values.putString("access_token", json.optString("access_token", null));
				values.putString("expires_in", json.optString("expires_in", "0"));
			} else {
				for (String pair : answer.trim().split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
		} catch (FacebookError e) {
			listener.onFacebookError(e);
			return;
		} catch (JSONException | IOException e) {
			listener.onDialogError(new DialogError(e.getMessage()));
			return;
		}
		String token = values.getString("access_token");
		if (token == null) {
			listener.onFacebookError(new FacebookError("no access token in the answer"));
			return;
		}
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
		}
		accessToken = token;
		accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000L;
		permissions = perms.clone();
		listener.onComplete(values);
	}

	// ---- HTTP ----

	private Bundle withDefaults(Bundle parameters, String httpMethod) {
		Bundle params = parameters != null ? new Bundle(parameters) : new Bundle();
		params.putString("format", "json");
		if (isSessionValid()) {
			params.putString("access_token", accessToken);
		}
		if (!"GET".equals(httpMethod) && !params.containsKey("method")) {
			params.putString("method", httpMethod);
		}
		return params;
	}

	private String call(String url, Bundle parameters, String httpMethod) throws IOException {
		Bundle params = withDefaults(parameters, httpMethod);
		if ("GET".equals(httpMethod)) {
			return read(open(url + "?" + query(params)));
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		out.write((formFields(params) + "--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(StandIn.rewrite(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** The answer's text; error answers (status >= 400) are read too, so their JSON reaches parseJson. */
	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				text.write(buffer, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		return text.toString("UTF-8");
	}

	private static String query(Bundle params) {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				query.append(query.length() > 0 ? "&" : "").append(encode(key)).append('=').append(encode(value.toString()));
			}
		}
		return query.toString();
	}

	private static String formFields(Bundle params) {
		StringBuilder form = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				form.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(key)
						.append("\"\r\n\r\n").append(value).append("\r\n");
			}
		}
		return form.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
