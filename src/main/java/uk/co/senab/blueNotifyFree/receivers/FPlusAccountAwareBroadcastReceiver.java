/*
 * Fans one broadcast out to every known account. The final onReceive calls onReceiveForAccount
 * once per account returned by AccountLookup, in list order, so subclasses implement only the
 * per-account hook. A null list means no calls.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.Context;
import android.content.Intent;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.util.List;

public abstract class FPlusAccountAwareBroadcastReceiver extends FPlusBroadcastReceiver {
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		List<Account2> accounts = AccountLookup.getAccounts(context);
		if (accounts != null) {
			for (Account2 account : accounts) {
				onReceiveForAccount(context, intent, account);
			}
		}
	}
	
	/**
	 * Called synchronously inside onReceive; one account's work finishes before the next account's
	 * starts.
	 */
	public abstract void onReceiveForAccount(Context context, Intent intent, Account2 account);
	
	

}
