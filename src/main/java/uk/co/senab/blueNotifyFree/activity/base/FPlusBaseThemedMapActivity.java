/*
 * Map-capable version of the themed base activity, built on FragmentMapActivity but choosing the
 * same Theme_FPlus styles. Before the superclass onCreate runs, the active account's theme name
 * and "pref_increase_font" preference select one of six color styles in normal or LargeText form,
 * and actionBarBackground keeps the matching drawable for subclasses.
 */
package uk.co.senab.blueNotifyFree.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentMapActivity;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;

public abstract class FPlusBaseThemedMapActivity extends FragmentMapActivity {

	/**
	 * Read only in onCreate, so setting it false in a subclass constructor leaves the manifest
	 * theme untouched.
	 */
	protected boolean applyTheme = true;
	/**
	 * Kept as blue when theming is off or no account is active.
	 */
	protected int actionBarBackground = R.drawable.actionbar_repeating_blue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (applyTheme) {
			Account2 account = AccountLookup.getActiveAccount(getApplicationContext());

			// No active account means no style is applied.
			if (account != null) {
				String theme = AppUtils.getThemeName(this, account);

				boolean largeFonts = account.getPreferences(this).getBoolean("pref_increase_font", false);

				// Example: "sunlight_orange" with large fonts selects
				// Theme_FPlus_Color_SunlightOrange_LargeText and the orange drawable.
				if ("facebook_blue".equals(theme)) {
					if (largeFonts) {
						setTheme(R.style.Theme_FPlus_Color_FacebookBlue_LargeText);
					} else {
						setTheme(R.style.Theme_FPlus_Color_FacebookBlue);
					}

					actionBarBackground = R.drawable.actionbar_repeating_blue;
				} else if ("facebook_blue_dark".equals(theme)) {
					if (largeFonts) {
						setTheme(R.style.Theme_FPlus_Color_FacebookBlue_Dark_LargeText);
					} else {
						setTheme(R.style.Theme_FPlus_Color_FacebookBlue_Dark);
					}

					actionBarBackground = R.drawable.actionbar_repeating_blue;
				} else if ("slate_grey_dark".equals(theme)) {
					if (largeFonts) {
						setTheme(R.style.Theme_FPlus_Color_SlateGrey_Dark_LargeText);
					} else {
						setTheme(R.style.Theme_FPlus_Color_SlateGrey_Dark);
					}

					actionBarBackground = R.drawable.actionbar_repeating_dkgrey;
				} else if ("field_green".equals(theme)) {
					if (largeFonts) {
						setTheme(R.style.Theme_FPlus_Color_FieldGreen_LargeText);
					} else {
						setTheme(R.style.Theme_FPlus_Color_FieldGreen);
					}

					actionBarBackground = R.drawable.actionbar_repeating_green;
				} else if ("sunlight_orange".equals(theme)) {
					if (largeFonts) {
						setTheme(R.style.Theme_FPlus_Color_SunlightOrange_LargeText);
					} else {
						setTheme(R.style.Theme_FPlus_Color_SunlightOrange);
					}

					actionBarBackground = R.drawable.actionbar_repeating_orange;
				} else if ("just_pink".equals(theme)) {
					if (largeFonts) {
						setTheme(R.style.Theme_FPlus_Color_JustPink_LargeText);
					} else {
						setTheme(R.style.Theme_FPlus_Color_JustPink);
					}

					actionBarBackground = R.drawable.actionbar_repeating_pink;
				} else {
					// Unrecognized names, and a null name since equals is called on each literal,
					// fall back to Facebook blue.
					if (largeFonts) {
						setTheme(R.style.Theme_FPlus_Color_FacebookBlue_LargeText);
					} else {
						setTheme(R.style.Theme_FPlus_Color_FacebookBlue);
					}

					actionBarBackground = R.drawable.actionbar_repeating_blue;
				}
			}
		}

		// Calling super.onCreate last lets the chosen style take effect before the map activity
		// builds its window and views.
		super.onCreate(savedInstanceState);
	}
}
