package com.cysario.adlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the ad library's banner: no ad network, only a plain "Ad" box, shown while the app
 * is not purchased and the view is not destroyed. Lifecycle: a() start, b() stop, c() resume
 * (refresh), d() pause, e() destroy.
 */
public class AdView extends TextView {
	private static String config;

	private boolean purchased;
	private boolean started;
	private boolean resumed;
	private boolean destroyed;
	private String productName;
	private String productVersion;
	private String email;
	private String placementId;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		float density = context.getResources().getDisplayMetrics().density;
		setMinHeight((int) (50 * density));
		GradientDrawable box = new GradientDrawable();
		box.setColor(Color.TRANSPARENT);
		box.setStroke(Math.max(1, (int) density), Color.GRAY);
		setBackground(box);
		update();
	}

	/** Reads the ad configuration (kept as text) and closes the stream. */
	public static void a(Context context, InputStream in) {
		if (in == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			config = out.toString("UTF-8");
		} catch (IOException e) {
			Diagnostics.a(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public void a() {
		started = true;
		update();
	}

	public void b() {
		started = false;
	}

	public void c() {
		resumed = true;
		Diagnostics.e("AdView", "refresh placement=" + placementId + " product=" + productName + " " + productVersion);
		update();
	}

	public void d() {
		resumed = false;
	}

	public void e() {
		started = false;
		resumed = false;
		destroyed = true;
		update();
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
		update();
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	private void update() {
		setVisibility(purchased || destroyed ? View.GONE : View.VISIBLE);
	}
}
