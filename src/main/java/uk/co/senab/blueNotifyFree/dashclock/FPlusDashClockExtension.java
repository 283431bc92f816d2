package uk.co.senab.blueNotifyFree.dashclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.a_2;
import com.handmark.friendcaster.core.account.Account2;
import com.handmark.friendcaster.core.account.AccountLookup;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppConstants;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.FbNotification;

/**
 * Shows the stored notifications of one account in DashClock, or hides the extension when there is
 * no account.
 */
public class FPlusDashClockExtension extends DashClockExtension {

    @Override
    protected final void a(boolean isReconnect) {
        super.a(isReconnect);
        b();

        // Watch the notifications URI for changes
        this.a(new String[]{AppConstants.NOTIFICATIONS_URI.toString()});
    }

    @Override
    protected final void a() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no account preference set, the default account is used. If either lookup yields
        // null, the extension is published hidden.
        String account = prefs.getString("pref_dashboard_choose_account", null);
        boolean alwaysShow = prefs.getBoolean("pref_always_show_extension", false);
        Account2 acc = null;

        if (account != null) {
            acc = AccountLookup.findAccount(this, account);
        } else {
            acc = AccountLookup.getDefaultAccount(this);
        }

        if (acc != null) {
            List<FbNotification> notifications = null;
            // Every getHelper is paired with releaseHelper in the finally block, so the helper is
            // released even when the query throws.
            DatabaseHelper helper = DatabaseHelperProvider.getHelper(getApplicationContext(), acc.getId());

            try {
                notifications = FbNotification.queryAll(helper);
            } catch (SQLException exception) {
                exception.printStackTrace();
            } finally {
                DatabaseHelperProvider.releaseHelper(getApplicationContext(), acc.getId());
            }

            // A failed query leaves the list null, which counts as zero notifications.
            int notificationNum = notifications != null ? notifications.size() : 0;

            String status = getResources().getQuantityString(R.plurals.number_notifications,
                    notificationNum, notificationNum);
            String title = getResources().getQuantityString(R.plurals.number_new,
                    notificationNum, notificationNum);
            StringBuilder body = new StringBuilder();

            if (notificationNum > 0) {
                // Texts are joined with newlines and none after the last, e.g. three notifications
                // give "a\nb\nc".
                for (int i = 0; i < notificationNum; i++) {
                    body.append(notifications.get(i).getText());
                    if (i < (notificationNum - 1)) {
                        body.append("\n");
                    }
                }
            }

            // Generate Intent for clicking on DashClock
            Intent intent = IntentFactory.createLoginIntent(acc.getId(), (Intent) null);
            intent.putExtra("extra_from_dashclock", true);

            a_2 extension = new a_2();
            extension.a();
            extension.a(title);
            extension.b(status);
            extension.c(body.toString());
            extension.a(intent);

            // Visible when there is at least one notification or the user chose to always show it.
            // With zero notifications and that option off, it is hidden.
            if (alwaysShow || notificationNum > 0) {
                extension.a(true);
            } else {
                extension.a(false);
            }
            a(extension);
        } else {
            // No account. Don't show the extension
            a_2 extension = new a_2();
            extension.a(false);
            a(extension);
        }
    }
}
