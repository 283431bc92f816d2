package com.seldania.sdk.params;

import org.json.JSONObject;

/**
 * The SDK parameters the params URL answers, e.g. {"version":"3","wall":"default"}. A missing
 * answer gives the defaults (version "0", wall "default").
 */
public class ParamsFile {
	public final String version;
	public final String wall;

	public ParamsFile(JSONObject json) {
		version = json == null ? "0" : json.optString("version", "0");
		wall = json == null ? "default" : json.optString("wall", "default");
	}
}
