/*
 * Stand-in for a Smack 3.x class with two static set-up calls (obfuscated name r) made before the
 * connection configuration is built. They have no identified counterpart; nothing to set up here.
 */
package org.a.a;

public final class r {
	private r() {
	}

	public static void c() {
	}

	public static void e() {
	}
}
