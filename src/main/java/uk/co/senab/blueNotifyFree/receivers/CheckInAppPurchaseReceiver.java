/*
 * Answers any broadcast it receives by asking the billing library whether the pro upgrade item is
 * purchased. It then broadcasts the verify action with the result in a boolean "upgraded" extra.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.robotmedia.billing.BillingController;

public class CheckInAppPurchaseReceiver extends BroadcastReceiver {

	private static final String VERIFY_INAPP_PURCHASE_INTENT = "com.handmark.friendcaster.chat.action.VERIFY_INAPP_PURCHASE";


	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Check to see if the pro upgrade purchase has been made
		boolean isPro = BillingController.isPurchased(context, "fc_pro_upgrade"); 
		// The reply is an implicit broadcast with no target component, so any receiver registered
		// for this action gets it.
		Intent verifyIntent = new Intent(VERIFY_INAPP_PURCHASE_INTENT);
		verifyIntent.putExtra("upgraded", isPro);
		context.sendBroadcast(verifyIntent);
		
	}
	
	

}
