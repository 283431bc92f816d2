package uk.co.senab.blueNotifyFree;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/** The names of the Google (Gmail) accounts on the device, for the Gmail refresh settings. */
public final class GmailAccountGetter {

	private GmailAccountGetter() {
	}

	/** The account names; empty when there are none or they cannot be read. */
	public static String[] getAccountNames(Context context) {
		Account[] accounts;
		try {
			accounts = AccountManager.get(context).getAccountsByType("com.google");
		} catch (SecurityException e) {
			return new String[0];
		}
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}
}
