/*
 * Stand-in for the old social-network Android SDK's FbDialog (the app's fork): a dialog holding a
 * WebView that loads a web page (through standin.StandIn.rewrite). A redirect to fbconnect://success
 * completes the listener with the URL's parameters, fbconnect://cancel cancels it. The fork's flag
 * methods, set before show(): a() no title bar, b() not cancelable, c() fills the screen;
 * a(String) sets the web view's user agent.
 */
package com.facebook.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import standin.StandIn;

public class FbDialog extends Dialog {

	private static final String SUCCESS_URL = "fbconnect://success";
	private static final String CANCEL_URL = "fbconnect://cancel";

	private final String url;
	private final Facebook.DialogListener listener;
	private boolean noTitle, notCancelable, fullScreen;
	private String userAgent;
	private boolean finished;

	public FbDialog(Context context, String url, Facebook.DialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	public void a() {
		noTitle = true;
	}

	public void b() {
		notCancelable = true;
	}

	public void c() {
		fullScreen = true;
	}

	public void a(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (noTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle("Facebook");
		}
		setCancelable(!notCancelable);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!finished) {
					finished = true;
					listener.onCancel();
				}
			}
		});

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		if (userAgent != null) {
			webView.getSettings().setUserAgentString(userAgent);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
				return redirect(pageUrl);
			}

			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				if (redirect(pageUrl)) {
					view.stopLoading();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finish(null, new DialogError(description));
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
		if (fullScreen) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		webView.loadUrl(StandIn.rewrite(url));
	}

	/** Handles the two fbconnect:// ends; other pages load in the web view. */
	private boolean redirect(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		if (pageUrl.startsWith(SUCCESS_URL)) {
			Bundle values = new Bundle();
			Uri uri = Uri.parse(pageUrl.replaceFirst("#", pageUrl.contains("?") ? "&" : "?"));
			for (String name : uri.getQueryParameterNames()) {
				values.putString(name, uri.getQueryParameter(name));
			}
			finish(values, null);
			return true;
		}
		if (pageUrl.startsWith(CANCEL_URL)) {
			finish(null, null);
			return true;
		}
		// Every other page loads in the web view here. The SDK's FbDialog instead opens pages
		// without the touch display in the browser.
		return false;
	}

	private void finish(Bundle values, DialogError error) {
		if (finished) {
			return;
		}
		finished = true;
		dismiss();
		if (error != null) {
			listener.onDialogError(error);
		} else if (values == null) {
			listener.onCancel();
		} else if (values.getString("error") != null || values.getString("error_type") != null) {
			String message = values.getString("error_message", values.getString("error_msg", values.getString("error")));
			listener.onFacebookError(new FacebookError(message, values.getString("error_type")));
		} else {
			listener.onComplete(values);
		}
	}
}
