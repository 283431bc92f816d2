package com.seldania.sdk;

/** The app store the host app was installed from; sent with every SDK request. */
public enum StoreType {
	GOOGLE_PLAY
}
