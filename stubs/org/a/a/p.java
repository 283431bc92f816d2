/*
 * Stand-in for Smack 3.x's SASLAuthentication registry (obfuscated name p): the mechanism
 * classes by name and the preferred order are kept; no SASL exchange takes place.
 */
package org.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class p {
	static final Map<String, Class<?>> mechanisms = new HashMap<String, Class<?>>();
	static final List<String> supported = new ArrayList<String>();

	private p() {
	}

	/** registerSASLMechanism. */
	public static synchronized void a(String name, Class<?> mechanism) {
		mechanisms.put(name, mechanism);
	}

	/** supportSASLMechanism: puts the name at that place in the preferred order. */
	public static synchronized void a(String name, int index) {
		supported.remove(name);
		supported.add(Math.min(index, supported.size()), name);
	}
}
