/*
 * Publishes DashClock data for one account. onInitialize registers the notifications URI so that
 * DashClock calls onUpdateData when that URI changes. onUpdateData resolves the account, reads its
 * unread notifications through a per-account database helper, and builds the status, title, body
 * and click intent from them. It then decides whether the extension is visible.
 */
package uk.co.senab.blueNotifyFree.dashclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppConstants;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.FbNotification;

/**
 * Shows the unread stored notifications of one account in DashClock, or hides the extension when
 * there is no account.
 */
public class FPlusDashClockExtension extends DashClockExtension {

    @Override
    protected final void onInitialize(boolean isReconnect) {
        super.onInitialize(isReconnect);
        // Watches are cleared first so that a reconnect (isReconnect true) does not register the
        // same URI a second time.
        removeAllWatchContentUris();

        // Watch the notifications URI for changes
        this.addWatchContentUris(new String[]{AppConstants.NOTIFICATIONS_URI.toString()});
    }

    @Override
    protected final void onUpdateData(int reason) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A null default means no account was chosen, which leads to the active account below.
        String account = prefs.getString("pref_dashboard_choose_account", null);
        // With the default of false, the extension is hidden whenever there are no unread
        // notifications.
        boolean alwaysShow = prefs.getBoolean("pref_always_show_extension", false);
        Account2 acc = null;

        if (account != null) {
            acc = AccountLookup.getAccount(this, account);
        } else {
            acc = AccountLookup.getActiveAccount(this);
        }

        if (acc != null) {
            List<FbNotification> notifications = null;
            // Every getHelper call here is matched by the releaseHelper call in the finally block,
            // even when the query throws.
            DatabaseHelper helper = DatabaseHelperProvider.getHelper(getApplicationContext(), acc.getId());

            try {
                notifications = FbNotification.getUnreadNotifications(helper);
            } catch (SQLException exception) {
                // After a failed query, notifications stays null, so the count below becomes 0 and
                // the extension shows zero items.
                exception.printStackTrace();
            } finally {
                DatabaseHelperProvider.releaseHelper(getApplicationContext(), acc.getId());
            }

            int notificationNum = notifications != null ? notifications.size() : 0;

            // getQuantityString picks the plural form from the count and also formats the count
            // into the text; a count of 1 selects the singular form.
            String status = getResources().getQuantityString(R.plurals.number_notifications,
                    notificationNum, notificationNum);
            String title = getResources().getQuantityString(R.plurals.number_new,
                    notificationNum, notificationNum);
            StringBuilder body = new StringBuilder();

            if (notificationNum > 0) {
                // Texts are joined with a newline between them and none after the last; for
                // example, texts a, b and c give "a\nb\nc".
                for (int i = 0; i < notificationNum; i++) {
                    body.append(notifications.get(i).getText());
                    if (i < (notificationNum - 1)) {
                        body.append("\n");
                    }
                }
            }

            // Generate Intent for clicking on DashClock
            Intent intent = IntentFactory.createLoginIntent(acc.getId(), (Intent) null);
            // Marks the launched intent as coming from DashClock.
            intent.putExtra("extra_from_dashclock", true);

            ExtensionData extension = new ExtensionData();
            extension.icon(R.drawable.dashclock_icon);
            extension.expandedTitle(title);
            extension.status(status);
            extension.expandedBody(body.toString());
            extension.clickIntent(intent);

            // For example, with no unread notifications and alwaysShow false, the data is still
            // published but marked invisible.
            if (alwaysShow || notificationNum > 0) {
                extension.visible(true);
            } else {
                extension.visible(false);
            }
            publishUpdate(extension);
        } else {
            // No account. Don't show the extension
            ExtensionData extension = new ExtensionData();
            extension.visible(false);
            publishUpdate(extension);
        }
    }
}
