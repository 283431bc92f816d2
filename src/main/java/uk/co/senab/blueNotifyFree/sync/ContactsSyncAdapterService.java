/*
 * Hosts one shared sync adapter that passes the active account's friend list and, if enabled,
 * friends' status updates to ContactSync. onPerformSync loads friends through the data service and
 * hands them with a progress listener to ContactSync.syncContacts, then fetches status updates
 * newer than the last stored fetch time. The listener drives a single notification, shown only
 * when the user started the sync, and each start or progress call restarts a three-minute timeout
 * that turns it into a failure notice. The notification builder, the user-started flag and the
 * preferences are shared between onPerformSync, the listener and the timeout.
 */
package uk.co.senab.blueNotifyFree.sync;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.common.android.util.AndroidVersion;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.util.List;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.MainPreferenceActivity;
import uk.co.senab.blueNotifyFree.model.FriendList;
import uk.co.senab.blueNotifyFree.model.StatusUpdate;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.services.FacebookDataService;

public class ContactsSyncAdapterService extends Service {
	
    /**
     * Guards the lazy creation of the single adapter shared by all service instances.
     */
    private static final Object lock = new Object();
    
    private static ContactsSyncAdapter syncAdapter = null;
    
    /**
     * Progress is drawn against a maximum of 100, while count and total are shown as text beside
     * it.
     */
    public interface ProgressListener {
    	public void onFinish(int uploadedCount);
    	public void onStart();
    	public void onProgress(int progress, int count, int total);
    }
    
    @Override
    public void onCreate() {
 
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new ContactsSyncAdapter(getApplicationContext());
            }
        }
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns the binder of the one adapter created in onCreate.
        return syncAdapter.getSyncAdapterBinder();
    }
    
    private static final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {
    	
        private final Context context;
        
        private SharedPreferences prefs;
        
        /**
         * One builder is reused so onProgress, onFinish and the timeout edit the notification that
         * onStart set up.
         */
        private NotificationCompat.Builder notificationBuilder;
        /**
         * Read again at the start of each sync; when false, the listener only records the last
         * sync time.
         */
        private boolean syncStartedByUser = false;
        
        /**
         * Built while the service's onCreate creates the adapter, so the timeout runs on the main
         * thread's looper.
         */
        private Handler handler = new Handler();
        
        // Shows the failure notification when no progress arrives in time
        private Runnable timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(timeoutRunnable);
				
    			String ticker;
    			String text;

    			ticker = context.getString(R.string.sync_failed);
    			text = context.getString(R.string.sync_failed_message);
				
    			// Before API 14 the custom content layout is edited directly; later versions use
    			// the builder's own title, text and progress.
    			if (AndroidVersion.SDK_INT < 14) {
    				RemoteViews contentView = notificationBuilder.getContent();
    				contentView.setTextViewText(R.id.uploadingText, ticker);
    				contentView.setProgressBar(R.id.progressBar, 100, 100, false);
    				contentView.setTextViewText(R.id.uploadingProgText, text);

    				notificationBuilder.setContent(contentView);
    			} else {
    				notificationBuilder.setTicker(ticker);
    				notificationBuilder.setContentTitle(ticker);
    				notificationBuilder.setProgress(100, 100, false);
    				notificationBuilder.setContentText(text);
    			}
    			// No longer ongoing and auto-cancelling, so the user can dismiss the failure
    			// notice.
    			notificationBuilder.setOngoing(false);
    			notificationBuilder.setAutoCancel(true);

    			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    			// Every notify call here uses the same id, so each update replaces the one before.
    			notificationManager.notify(4543, notificationBuilder.build());
			}
        	
        };
        
        private ProgressListener progressListener = new ProgressListener() {
        	
			@Override
			public void onProgress(int progress, int count, int total) {
				if (syncStartedByUser) {
					handler.removeCallbacks(timeoutRunnable);
					// Each update pushes the 180000 ms timeout forward, so failure appears only
					// after three minutes without progress.
					handler.postDelayed(timeoutRunnable, 1000 * 60 * 3);
					
		    		if (AndroidVersion.SDK_INT < 14) {
		    			// Relies on onStart having set a custom content view on the builder
		    			// earlier in the same sync.
		    			RemoteViews contentView = notificationBuilder.getContent();
		    			contentView.setProgressBar(R.id.progressBar, 100, progress, false);
		    			// For example, count 12 of total 40 shows "12/40".
		    			contentView.setTextViewText(R.id.uploadingProgText, count + "/" + total);
	
		    			notificationBuilder.setContent(contentView);
		    		} else {
		    			notificationBuilder.setProgress(100, progress, false);
		    			notificationBuilder.setContentText(count + "/" + total);
		    		}
					
					notificationBuilder.setOngoing(true);
					notificationBuilder.setAutoCancel(false);

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(4543, notificationBuilder.build());
				}
			}
			
			@Override
			public void onStart() {
				if (syncStartedByUser) {
					handler.removeCallbacks(timeoutRunnable);
					handler.postDelayed(timeoutRunnable, 1000 * 60 * 3);
					
					notificationBuilder.setSmallIcon(R.drawable.icon);
	    			notificationBuilder.setTicker(context.getString(R.string.sync_facebook));
	    			notificationBuilder.setOngoing(true);
	    			notificationBuilder.setAutoCancel(false);

	    			if (AndroidVersion.SDK_INT < 14) {
	    				// Pre-14 devices get a custom layout starting at 0 of 100; later ones show
	    				// an indeterminate bar until the first progress call.
	    				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_upload);
	    				contentView.setProgressBar(R.id.progressBar, 100, 0, false);
	    				contentView.setTextViewText(R.id.uploadingText, context.getString(R.string.sync_facebook));
	    				
	    				notificationBuilder.setContent(contentView);
	    			} else {
	    				notificationBuilder.setProgress(0, 0, true);
	    				notificationBuilder.setContentTitle(context.getString(R.string.sync_facebook));
	    			}
	    			
	    			Intent resultIntent = new Intent(context, MainPreferenceActivity.class);

	            	PendingIntent resultPendingIntent =
	            			PendingIntent.getActivity(context, 601, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	            	notificationBuilder.setContentIntent(resultPendingIntent);
	            	
	    			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    			notificationManager.notify(4543, notificationBuilder.build());
				}
			}
			
			@Override
			public void onFinish(int uploadedCount) {
				String ticker;
    			String text;
    			
    			if (syncStartedByUser) {
					// Cancels the pending timeout so a finished sync is not later marked failed.
					handler.removeCallbacks(timeoutRunnable);

	    			ticker = context.getString(R.string.sync_completed);
	    			// For example, 5 uploaded picks the plural form for 5 and formats that string
	    			// with 5.
	    			text = context.getResources().getQuantityString(R.plurals.uploaded, uploadedCount, uploadedCount);
					
	    			if (AndroidVersion.SDK_INT < 14) {
	    				RemoteViews contentView = notificationBuilder.getContent();
	    				contentView.setTextViewText(R.id.uploadingText, ticker);
	    				contentView.setProgressBar(R.id.progressBar, 100, 100, false);
	    				contentView.setTextViewText(R.id.uploadingProgText, text);
	
	    				notificationBuilder.setContent(contentView);
	    			} else {
	    				notificationBuilder.setTicker(ticker);
	    				notificationBuilder.setContentTitle(ticker);
	    				notificationBuilder.setProgress(100, 100, false);
	    				notificationBuilder.setContentText(text);
	    			}
	    			notificationBuilder.setOngoing(false);
	    			notificationBuilder.setAutoCancel(true);

	    			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    			notificationManager.notify(4543, notificationBuilder.build());
    			}
    			// The last sync time is written on every finish, user-started or not; prefs stays
    			// null only until a sync has found an account.
    			if (prefs != null) {
            		prefs.edit().putLong("pref_last_sync", System.currentTimeMillis()).commit();
            	}	    			
			}
		};
    	
        public ContactsSyncAdapter(Context context) {
        	// Passing true lets the base class answer initialization requests by marking the
        	// account syncable.
        	super(context, true);
            this.context = context;
            
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        
		@Override
		public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
			// Works on the app's active account whatever account the system passed; only that
			// passed account's name goes on to ContactSync.
			Account2 session = AccountLookup.getActiveAccount(context);
			
			if (session != null) {
				// MODE_MULTI_PROCESS makes the preferences reload values written from another
				// process.
				prefs = session.getPreferences(context, Context.MODE_MULTI_PROCESS);
				FacebookDataService service = new FacebookDataService(context, session, null);
				
        		// The flag is consumed at once, so only this one sync shows the notification.
        		syncStartedByUser = prefs.getBoolean("pref_sync_started_by_user", false);
        		if (syncStartedByUser) {
        			prefs.edit().putBoolean("pref_sync_started_by_user", false).commit();
        		}
        		
				List<User> friendList = service.getFriends((FriendList) null, false);
				// A null or empty friend list skips the contact sync, so no listener call, no
				// notification and no last sync time come from it.
				if (friendList != null && !friendList.isEmpty()) {
					Log.d("ContactsSyncAdapterService", "Calling contactManager's sync contacts");
					ContactSync.syncContacts(context, session, account.name, friendList, progressListener);
				}
				
				if (prefs.getBoolean("p_sync_contacts_statuses", true)) {
					// Defaults to 0 when no earlier fetch time has been stored.
					long lastUpdate = prefs.getLong("pref_last_update_friends_status", 0);
		
					List<StatusUpdate> statuses = service.getStatusUpdates(lastUpdate);
					// The time is stored for any non-null result, even an empty list; after a null
					// result the next sync asks again from the old time.
					if (statuses != null) {
						prefs.edit().putLong("pref_last_update_friends_status", System.currentTimeMillis()).commit();
		
						if (!statuses.isEmpty()) {
							ContactSync.updateStatuses(context, statuses);
						}
					}
				}
			}
			Log.d("ContactsSyncAdapterService", "Sync Finished!");
		}
    }
}
