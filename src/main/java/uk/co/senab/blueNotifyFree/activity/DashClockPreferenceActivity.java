/*
 * Lets the user pick which account a DashClock preference uses, filling a list preference with the
 * stored accounts each time the screen resumes. With no accounts, creating the screen or clicking
 * the preference sends the user to HomeActivity instead.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.util.List;

import uk.co.senab.blueNotifyFree.R;

@SuppressWarnings("deprecation")
public class DashClockPreferenceActivity extends PreferenceActivity {

    List<Account2> accounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.dashclock_preferences);

        accounts = AccountLookup.getAccounts(this);
        // HomeActivity is started but this screen is not finished, so it stays on the back stack.
        if (accounts == null || accounts.size() <= 0) {
            openHome();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        accounts = AccountLookup.getAccounts(this);
        ListPreference preference = (ListPreference) findPreference("pref_dashboard_choose_account");

        if(accounts != null && accounts.size() > 0) {
            // Entries get account names and values get the matching ids, index for index, so the
            // stored value is an account id; the active account's id becomes the default.
            CharSequence[] entries = new CharSequence[accounts.size()];
            CharSequence[] values = new CharSequence[accounts.size()];
            final int count = accounts.size();
            for (int x = 0; x < count; x++) {
                Account2 user = accounts.get(x);
                entries[x] = user.getName();
                values[x] = user.getId();
            }
            preference.setEntries(entries);
            preference.setEntryValues(values);
            preference.setDefaultValue(AccountLookup.getActiveAccount(this).getId());
        } else {
            preference.setEntries(new CharSequence[] {});
            preference.setEntryValues(new CharSequence[] {});
        }
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                boolean result = false;
                // Reads the field as refreshed by the latest onResume; returning true consumes the
                // click, so the list dialog is not opened.
                if (accounts == null || accounts.size() <= 0) {
                    openHome();
                    result = true;
                }
                return result;
            }
        });
    }

    final void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }
}
