/*
 * Stand-in for AndroidBillingLibrary's BillingController: no billing service, nothing is
 * purchased unless a test marks an item with setPurchasedForTest.
 */
package net.robotmedia.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class BillingController {
	private static final Set<String> purchased = new HashSet<String>();

	private BillingController() {
	}

	public static synchronized boolean isPurchased(Context context, String itemId) {
		return purchased.contains(itemId);
	}

	/** For tests only: marks an item as purchased, or not. */
	public static synchronized void setPurchasedForTest(String itemId, boolean isPurchased) {
		if (isPurchased) {
			purchased.add(itemId);
		} else {
			purchased.remove(itemId);
		}
	}
}
