/*
 * Adds no members to BroadcastReceiver; FPlusAccountAwareBroadcastReceiver builds on it.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.BroadcastReceiver;

public abstract class FPlusBroadcastReceiver extends BroadcastReceiver {
	
}
