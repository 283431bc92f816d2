/*
 * Captures the host package name, its version name, the OS release, the device model and the
 * default locale, together with the given app id and store type, once in the package-private
 * constructor.
 */
package com.seldania.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/** What the SDK knows about the host app and the device, read once at initialisation. */
public class EnvironmentInfo {
	final String appId;
	final StoreType storeType;
	final String packageName;
	final String appVersion;
	final String osVersion;
	final String deviceModel;
	final String locale;

	EnvironmentInfo(Context context, String appId, StoreType storeType) {
		this.appId = appId;
		this.storeType = storeType;
		this.packageName = context.getPackageName();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// left empty
		}
		// versionName can be null, and an unknown package leaves it empty, so appVersion is never
		// null.
		this.appVersion = version == null ? "" : version;
		this.osVersion = Build.VERSION.RELEASE;
		this.deviceModel = Build.MODEL;
		this.locale = Locale.getDefault().toString();
	}
}
