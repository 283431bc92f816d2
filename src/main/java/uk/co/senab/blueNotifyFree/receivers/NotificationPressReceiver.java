/*
 * Handles a press on one or more notifications, named by a data URI. Its "accountid" parameter
 * selects the account and its "id" parameter lists comma-separated notification ids. Each id goes
 * through handleNotification, which marks the stored notification read, cancels its status-bar
 * entry and, when the launch extra allows, starts a target picked by the account's launch
 * preferences. onReceive then cancels the shared notification in the single-notification model.
 * Finally it broadcasts either the ids handleNotification reported or a finished signal.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.sql.SQLException;
import java.util.HashSet;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.ScreenLock;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.FriendRequest;
import uk.co.senab.blueNotifyFree.model.User;

public class NotificationPressReceiver extends BroadcastReceiver{

	/**
	 * Both fields are assigned in onReceive before the loop and read by handleNotification, so
	 * that method only works when called from onReceive after they are set.
	 */
	NotificationManager notificationManager;
	SharedPreferences preferences;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Uri data = intent.getData();
		
		// Holds one id or several separated by commas. Without an "id" parameter nothing is
		// marked, launched or broadcast.
		final String notifId = data.getQueryParameter("id");
		
		Account2 account = AccountLookup.getAccount(context, data.getQueryParameter("accountid"));
		if (account != null) {

			preferences = account.getPreferences(context);

			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Defaults when unset: single-notification model on, launch on, mark-read on,
			// multi-press off.
			final boolean oneNotifModel = preferences.getBoolean("pref_alert_one_notif", true);
			final boolean handleNotification=intent.getBooleanExtra("extra_notification_read_id_launch", true);
			final boolean newActivity=preferences.getBoolean("pref_markread", true);
			final boolean multiPress=intent.getBooleanExtra("extra_from_popup_or_notification", false);		


			if(notifId!=null)
			{

				String[] notificationIds;

				// e.g. "12,34" splits into ["12","34"], while "12" becomes a one-element array.
				if(AppUtils.contains(notifId, ","))
				{
					notificationIds=notifId.split(",");
				}
				else
				{
					String[] temp={notifId};
					notificationIds=temp;
				}

				// The helper is taken per account and released after the loop; every
				// handleNotification call uses it, so all must run before releaseHelper.
				final DatabaseHelper helper=DatabaseHelperProvider.getHelper(context, account.getId());
				
				// A set, so a repeated id such as "5,5" is reported once, and the joined order
				// follows hash order, not URI order.
				HashSet<String> readFb = new HashSet<String>();				
				
				boolean read=false;
				for (String notification : notificationIds) {
					// Every id is processed in turn, so a multi-id press with launching on may
					// start several activities.
					read=handleNotification(notification, helper, context, account, newActivity, oneNotifModel, handleNotification, multiPress);					
					if(read)
					{
						readFb.add(notification);
					}
				}
				DatabaseHelperProvider.releaseHelper(context, account.getId());
								
				// In this model type 0 items skip individual cancellation and rely on this single
				// cancel. The shared entry's id is the account id's hashCode plus 4542.
				if (oneNotifModel) {
					notificationManager.cancel(account.getId().hashCode() + 4542);
				}
				
				// When no id qualified, the else branch broadcasts the mark-read-finished action
				// instead. Exactly one of the two broadcasts goes out whenever ids were present.
				if (readFb.size()>0) {
					StringBuilder sb=new StringBuilder();
					for (String string : readFb) {
						sb.append(string).append(",");
					}
					//skipping last comma
					String rr=sb.substring(0,sb.length()-1); 
					
					Intent readIntent = AppUtils.createAccountIntent(2556,account.getId());
					readIntent.putExtra("extra_notification_read_id", rr);
					context.sendBroadcast(readIntent);
				}
				else
					context.sendBroadcast(new Intent("uk.co.senab.blueNotify.MARK_READ_FINISHED"));
				
			}
		}
	}
	
	/**
	 * Returns true only for an unread type 0 notification while the mark-read preference is on. An
	 * unknown id or a lookup error returns false before any launch.
	 */
	private boolean handleNotification(String notifIdString, DatabaseHelper helper, Context context, Account2 account, boolean newActivity, final boolean oneNotifModel, final boolean handleNotification, final boolean multiPress)
	{
		boolean result=false;
		FbNotification notif=null;
		try {
			notif = FbNotification.getById(helper, notifIdString);
			if(notif==null)
				return false;
		} catch (SQLException e1) {
			e1.printStackTrace();
			return false;
		}

		// Notifications that are already read skip cancelling and saving but can still be launched
		// below.
		if(notif.isUnread())
		{	
			switch (notif.type) {
			// Type 0 is the only case that can report a read id. In the single-notification model
			// its entry is left for onReceive to cancel.
			case 0 : 
				if (newActivity) {
					result=true;
				}
				if(!oneNotifModel)
					notificationManager.cancel(notif.computeKey(account.getId()));
				break;

			// Every other type is cancelled alone, by the key computeKey derives from the account
			// id.
			default:
				notificationManager.cancel(notif.computeKey(account.getId()));
				break;
			}	

			// A database error here is only printed. It leaves result unchanged, and the entry
			// stays cancelled.
			try {
				notif.markRead();				
				FbNotification.save(helper, notif);
				// Type 3 also marks all friend requests read.
				if(notif.type==3){
					FriendRequest.markAllReadOnFc(helper);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		else
		{
			result=false;
		}

		// The target depends on the type and that type's preference. "web" picks the mobile intent
		// and "zero" the zero-rated intent. Any other value, including the default "app", picks
		// the click intent. Type 1 also accepts "messenger", which opens a fixed threads URI.
		if (handleNotification) {
			Intent originalIntent = null;


			// Stays null when no owner is stored or the query fails, and getClickIntent then
			// receives null.
			String userId = null;
			try {
				User user = User.findOwner(helper);
				if (user != null) {
					userId = user.getId();
				}
			}
			catch (final SQLException e) {
				e.printStackTrace();
			}

			AppUtils.stopPackage(context, "com.facebook.katana");

			if(notif.type==2)
			{
				String bdayItemPref=preferences.getString("pref_launch_bday", "app"); 
				if(bdayItemPref.equals("web"))
					originalIntent=notif.getMobileIntent();
				else if(bdayItemPref.equals("zero"))
					originalIntent=notif.getZeroRatedIntent();
				else
					originalIntent=notif.getClickIntent(userId);
			}

			else if(notif.type==1)
			{
				String inboxPref=preferences.getString("pref_launch_inbox_msg", "app");
				if(inboxPref.equals("web"))
					originalIntent=notif.getMobileIntent();
				else if(inboxPref.equals("zero"))
					originalIntent=notif.getZeroRatedIntent();
				else if(inboxPref.equals("messenger"))
				{
					// This target carries the release extra, so the check below re-enables the
					// keyguard for it.
					originalIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("fb-messenger://threads"));
					originalIntent.putExtra("extra_release_keyguard_lock", true);
				}
				else
					originalIntent=notif.getClickIntent(userId);
			}
			else
			{
				String notifPref=preferences.getString("pref_launch_notif", "app");
				if(notifPref.equals("web"))
					originalIntent= notif.getMobileIntent();
				else if(notifPref.equals("zero"))
					originalIntent= notif.getZeroRatedIntent();
				else
					originalIntent= notif.getClickIntent(userId);
			}

			try{

				// The keyguard is re-enabled when no target was built or the target carries the
				// release extra; otherwise it is left alone.
				if(originalIntent!=null && originalIntent.getBooleanExtra("extra_release_keyguard_lock", false))
					ScreenLock.reenableKeyguard();
				else if(originalIntent==null)
					ScreenLock.reenableKeyguard();

				// The chosen intent, possibly null, is wrapped by createLoginIntent, and the
				// multi-press flag goes on the wrapper.
				originalIntent = IntentFactory.createLoginIntent(account.getId(), originalIntent);
				originalIntent.putExtra("extra_from_popup_or_notification", multiPress);
				// NEW_TASK is required because the activity is started from a receiver's context,
				// not from an activity.
				originalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(originalIntent);

			} catch(RuntimeException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
}
