/*
 * Stand-in for Google Analytics EasyTracker's CustomVar: one custom variable
 * (slot index, name, value, scope), only held.
 */
package com.google.android.apps.analytics.easytracking;

public class CustomVar {
	private final int index;
	private final String name;
	private final String value;
	private final int scope;

	public CustomVar(int index, String name, String value, int scope) {
		this.index = index;
		this.name = name;
		this.value = value;
		this.scope = scope;
	}

	@Override
	public String toString() {
		return index + ":" + name + "=" + value + " (scope " + scope + ")";
	}
}
