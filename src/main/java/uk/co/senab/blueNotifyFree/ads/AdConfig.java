/*
 * Parses a JSON string into an AdConfig whose fields are all final. Its parts are per-device
 * provider pairs, a refresh rate, a hide-button flag, optional api ids, a default refresh type and
 * a Sponsorship. parse must find refresh_rate, show_hide_button, phones and tablets. The
 * sponsorship, api and default_refresh_type blocks may be missing, and each then falls back to a
 * default. A Sponsorship object is built even with no sponsorship block; it is then disabled.
 * Sponsorship is the only part with changing state: deactivate switches it off, and load writes
 * its downloaded file to disk.
 */
package uk.co.senab.blueNotifyFree.ads;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;

public final class AdConfig {

	public enum AdProvider {
		ADMARVEL, SMAATO
	}

	/**
	 * Holds one provider for the usa key and one for the row key, as read from a phones or tablets
	 * block.
	 */
	public static final class AdNetworks {
		private AdProvider usa, row;

		public AdNetworks(AdProvider usa, AdProvider row) {
			this.usa = usa;
			this.row = row;
		}
	}

	public static final class Sponsorship {

		/**
		 * Not final, unlike the other fields, because deactivate clears it after construction.
		 */
		private boolean enabled;
		private final String start, end, file, iconColor;
		private final int viewableWidth, viewableHeight;

		public Sponsorship(boolean enabled, String start, String end,
				String file, int viewableWidth, int viewableHeight,
				String iconColor) {
			super();
			this.enabled = enabled;
			this.start = start;
			this.end = end;
			this.file = file;
			this.iconColor = iconColor;
			this.viewableWidth = viewableWidth;
			this.viewableHeight = viewableHeight;
		}

		public final void deactivate() {
			enabled = false;
		}

		/**
		 * True only when enabled is set, both start and end are present, and the current time lies
		 * within [start, end], both ends included. If either date is null the result is false even
		 * when enabled. The dates are parsed again on every call, using the minute-precision
		 * pattern below.
		 */
		public final boolean isActive() {
			if (!enabled) {
				return false;
			}

			boolean inDates = false;

			if (start != null && end != null) {
				final Date startCal = AppUtils.parseDate(start,
						"yyyy-MM-dd'T'HH:mm");
				final Date endCal = AppUtils.parseDate(end,
						"yyyy-MM-dd'T'HH:mm");
				final long curTime = System.currentTimeMillis();

				inDates = (curTime >= startCal.getTime() && curTime <= endCal
						.getTime());
			}

			// enabled is known to be true at this point, so the result is just inDates.
			return (enabled && inDates);
		}

		public final String getFile() {
			return file;
		}

		public final int getViewableWidth() {
			return viewableWidth;
		}

		public final String getIconColor() {
			return iconColor;
		}

		/** Fetches the sponsorship image into the image cache, where the home screen finds it. */
		public final void load() throws IOException {
			// With no file there is nothing to fetch. A null download also writes nothing, so the
			// target file is only created when bytes arrived.
			if (file == null) {
				return;
			}
			byte[] image = AppUtils.downloadBytes(file);
			if (image != null) {
				FileOutputStream out = new FileOutputStream(greendroid.a.c.a().b(file));
				try {
					out.write(image);
				} finally {
					out.close();
				}
			}
		}
	}

	private final AdNetworks phones, tablets;
	private final int refreshRate;
	private final boolean showHideButton;
	private final Sponsorship sponsorship;
	private final String freeAppId, c2dmAppId, defaultRefreshType;


	public AdConfig(AdNetworks phones, AdNetworks tablets, int refreshRate,
			boolean showHideButton, Sponsorship sponsorship, String freeAppId,
			String c2dmAppId, String defaultRefreshType) {
		this.phones = phones;
		this.tablets = tablets;
		this.refreshRate = refreshRate;
		this.showHideButton = showHideButton;
		this.sponsorship = sponsorship;
		this.freeAppId = freeAppId;
		this.c2dmAppId = c2dmAppId;
		this.defaultRefreshType = defaultRefreshType;
	}

	/**
	 * Any missing or mistyped required key (refresh_rate, show_hide_button, phones, tablets, or
	 * usa/row inside them) throws JSONException.
	 */
	public static AdConfig parse(String config) throws JSONException {
		JSONObject json = new JSONObject(config);

		final int refreshRate = json.getInt("refresh_rate");
		final boolean showHideButton = json.getBoolean("show_hide_button");

		// Phones
		JSONObject phones = json.getJSONObject("phones");
		// Provider names are upper-cased with Locale.US before valueOf, so "smaato" becomes
		// SMAATO. An unknown name throws IllegalArgumentException, not JSONException.
		AdNetworks phoneNetworks = new AdNetworks(AdProvider.valueOf(phones
				.getString("usa").toUpperCase(Locale.US)),
				AdProvider.valueOf(phones.getString("row").toUpperCase(
						Locale.US)));

		// Tablets
		JSONObject tablets = json.getJSONObject("tablets");
		AdNetworks tabletNetworks = new AdNetworks(AdProvider.valueOf(tablets
				.getString("usa").toUpperCase(Locale.US)),
				AdProvider.valueOf(tablets.getString("row").toUpperCase(
						Locale.US)));
		
		// Sponsorship
		JSONObject sponsorship = json.optJSONObject("sponsorship");
		
		// These defaults stand when the sponsorship block is absent. The result is a disabled
		// Sponsorship with null strings and zero sizes.
		boolean enabled = false;
		String start = null, end = null, file = null, iconColor = null;
		int viewableWidth = 0, viewableHeight = 0;
		
		if (sponsorship != null) {
			// optString with a null fallback yields null for absent keys, which isActive and load
			// test for. optInt yields 0 when a size is missing.
			enabled = sponsorship.optBoolean("enabled", false);
			start = sponsorship.optString("start", null);
			end = sponsorship.optString("end", null);
			file = sponsorship.optString("file", null);
			viewableWidth = sponsorship.optInt("viewable_width");
			viewableHeight = sponsorship.optInt("viewable_height");
			iconColor = sponsorship.optString("icon_color", null);
		}
		Sponsorship adSponsorship = new Sponsorship(enabled, start, end, file,
				viewableWidth, viewableHeight, iconColor);

		JSONObject apiSettings = json.optJSONObject("api");

		String freeAppId = null;
		String c2dmAppId = null;

		// With no api block, both ids stay null.
		if (apiSettings != null) {
			freeAppId = apiSettings.optString("free_app", null);
			c2dmAppId = apiSettings.optString("c2dm_app", null);
		}

		// Default refresh type
		String defaultRefresh = json.optString("default_refresh_type", "polling");

		return new AdConfig(phoneNetworks, tabletNetworks, refreshRate, showHideButton, adSponsorship,
				freeAppId, c2dmAppId, defaultRefresh);
	}

	public final int getRefreshRate() {
		return refreshRate;
	}

	public final Sponsorship getSponsorship() {
		return sponsorship;
	}

	public final String getFreeAppId() {
		return freeAppId;
	}

	public final String getC2dmAppId() {
		return c2dmAppId;
	}
	
	public final String getDefaultRefreshType() {
		return defaultRefreshType;
	}
}
