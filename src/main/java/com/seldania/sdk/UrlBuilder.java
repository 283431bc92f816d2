package com.seldania.sdk;

import android.net.Uri;

import com.seldania.sdk.params.ParamsFile;

import java.util.Locale;

/**
 * Builds the SDK's endpoint URLs under https://appwall.example/v1/ from the environment and the
 * downloaded parameters. Debug's builder overrides single endpoints.
 */
public class UrlBuilder {
	private static final String BASE = "https://appwall.example/v1/";

	private final EnvironmentInfo env;

	public UrlBuilder(EnvironmentInfo env) {
		this.env = env;
	}

	public String getParamsUrl() {
		return common("params").build().toString();
	}

	public String getAppWallUrl(ParamsFile paramsFile, boolean forBanner) {
		return withParams("wall", paramsFile).appendQueryParameter("wall", paramsFile.wall)
				.appendQueryParameter("banner", forBanner ? "1" : "0").build().toString();
	}

	public String getBannerUrl(ParamsFile paramsFile) {
		return withParams("banner", paramsFile).build().toString();
	}

	public String getConversionUrl(ParamsFile paramsFile, String eventName) {
		return withParams("conversion", paramsFile).appendQueryParameter("event", eventName).build().toString();
	}

	public String getLaunchBeaconUrl(ParamsFile paramsFile) {
		return withParams("launch", paramsFile).build().toString();
	}

	private Uri.Builder withParams(String endpoint, ParamsFile paramsFile) {
		return common(endpoint).appendQueryParameter("params_version", paramsFile.version);
	}

	private Uri.Builder common(String endpoint) {
		return Uri.parse(BASE + endpoint).buildUpon()
				.appendQueryParameter("app_id", env.appId)
				.appendQueryParameter("store", env.storeType.name().toLowerCase(Locale.US))
				.appendQueryParameter("package", env.packageName)
				.appendQueryParameter("app_version", env.appVersion)
				.appendQueryParameter("os", "android " + env.osVersion)
				.appendQueryParameter("model", env.deviceModel)
				.appendQueryParameter("locale", env.locale);
	}
}
