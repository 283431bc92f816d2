/*
 * Base dialog fragment for the app's screens. It themes itself from the active account, binds to
 * FacebookRequestService, runs a header with a title and a progress spinner, and tracks async
 * image views. By default the service is bound in onStart and unbound in onStop; after
 * disableAutoBind, binding happens in onCreate (only when an active account exists) and unbinding
 * in onDestroy, so disableAutoBind must be called before onCreate. When the connection arrives,
 * onServiceBound calls refreshIfBound, which calls the subclass's refresh(false) if the fragment
 * is still added. A header title set before the view exists waits in pendingTitle until
 * onActivityCreated, and the title and its visibility survive recreation through the bundle.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.handmark.friendcaster.common.util.WeakRef;

import greendroid.widget.AsyncImageView;

import java.util.HashSet;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.FPlusActivityInterface;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public abstract class FPlusFragment extends DialogFragment implements FPlusFragmentInterface {

	/**
	 * 0 binds only while started (onStart to onStop), 1 for the whole lifetime (onCreate to
	 * onDestroy); only disableAutoBind changes it.
	 */
	private int bindMode = 0;
	/**
	 * Active account, cached the first time getSession finds one.
	 */
	private Account2 session;
	/**
	 * Header view, found once in getView and then cached.
	 */
	private ViewGroup header;
	/**
	 * Title asked for before the header existed; onActivityCreated applies it.
	 */
	private CharSequence pendingTitle;

	protected SharedPreferences preferences;
	protected final Handler handler = new Handler();
	/**
	 * Count of loads in progress, kept by showProgress; the header spinner stays visible while it
	 * is above zero.
	 */
	protected int loadingCount = 0;
	protected boolean headerShown = true;
	/**
	 * Set on connect and cleared on disconnect or unbind; while it is null, getRequestService
	 * returns null.
	 */
	private FacebookRequestService.WeakServiceBinder<FacebookRequestService> serviceBinder;
	private ServiceConnection serviceConnection = new android.content.ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			serviceBinder = (FacebookRequestService.WeakServiceBinder<FacebookRequestService>) iBinder;
			onServiceBound();
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			serviceBinder = null;
		}
	};
	private final HashSet<WeakRef<AsyncImageView>> asyncImages = new HashSet(); // Image views released in onDestroy

	/**
	 * Any exception from dismiss is swallowed, so callers never see one.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	public final Handler getHandler() {
		return this.handler;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (pendingTitle != null) {
			setHeaderTitle(pendingTitle);
		}

		// A saved title passes through cleanText. When header_show is missing, it defaults to
		// whether a title was saved: a bundle holding only a title gives headerShown true.
		if (savedInstanceState != null) {
			String headerTitle = AppUtils.cleanText(savedInstanceState.getString("header_title"));
			headerShown = savedInstanceState.getBoolean("header_show", headerTitle != null);
			setHeaderTitle(headerTitle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getAppContext();
		Account2 acc = AccountLookup.getActiveAccount(context);
		// With no active account, preferences stay null, no theme is set and mode 1 never binds.
		if (acc != null) {
			preferences = acc.getPreferences(context);

			String theme = AppUtils.getThemeName(getAppContext(), acc);
			
			int themeValue;
			// A theme name that matches none of these, or a null one, falls back to Facebook blue.
			if ("facebook_blue".equals(theme)) {
				themeValue = R.style.Theme_Dialog_Color_FacebookBlue;
			} else if ("facebook_blue_dark".equals(theme)) {
				themeValue = R.style.Theme_Dialog_Color_FacebookBlue_Dark;
			} else if ("slate_grey_dark".equals(theme)) {
				themeValue = R.style.Theme_Dialog_Color_SlateGrey_Dark;
			} else if ("field_green".equals(theme)) {
				themeValue = R.style.Theme_Dialog_Color_FieldGreen;
			} else if ("sunlight_orange".equals(theme)) {
				themeValue = R.style.Theme_Dialog_Color_SunlightOrange;
			} else if ("just_pink".equals(theme)) {
				themeValue = R.style.Theme_Dialog_Color_JustPink;
			} else {
				themeValue = R.style.Theme_Dialog_Color_FacebookBlue;
			}

			if (bindMode == 1) {
				bindToService();
			}

			setStyle(DialogFragment.STYLE_NO_TITLE, themeValue);
		}
	}

	@Override
	public void onDestroy() {
		// Each image still reachable is passed to its own method, and collected ones are skipped;
		// the set is then emptied.
		if (!asyncImages.isEmpty()) {
			for (WeakRef<AsyncImageView> ref : asyncImages) {
				AsyncImageView img = ref.get();
				if (img != null) {
					img.e();
				}
			}
			asyncImages.clear();
		}
		if (bindMode == 1) {
			unbindFromService();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// header_show is always written, header_title only when both the header and its title view
		// exist.
		outState.putBoolean("header_show", headerShown);
		ViewGroup headerGroup = getHeader();
		if (headerGroup != null) {
			TextView titleView = (TextView) headerGroup.findViewById(R.id.fragment_header_title);
			if (titleView != null) {
				outState.putString("header_title", titleView.getText().toString());
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (bindMode == 0) {
			bindToService();
		}
		getResources().getConfiguration();
	}

	@Override
	public void onStop() {
		if (bindMode == 0) {
			unbindFromService();
		}
		super.onStop();
	}

	public void refreshIfBound() {
		// Both a live binder and an attached fragment are required, so refresh can reach the
		// service and the activity.
		if ((this.serviceBinder != null) && (isAdded())) {
			refresh(false);
		}
	}

	public final void setHeaderShown(boolean flag) {
		this.headerShown = flag;
	}

	@Override
	public void showProgress(boolean isEnding) {
		// The activity is told first, whatever the header's state.
		Activity activity = getActivity();
		if (activity != null && activity instanceof FPlusActivityInterface) {
			((FPlusActivityInterface) activity).updateProgress(isEnding);
		}
	
		if (isEnding) {
			// The count never drops below zero. From 1, an ending call gives 0 and hides the
			// spinner; a second ending call stays at 0, so the next start shows the spinner again.
			this.loadingCount = Math.max(0, this.loadingCount - 1);
		} else {
			this.loadingCount += 1;
		}
	
		ViewGroup header = getHeader();
		// The spinner is only changed while the header is visible; a hidden header keeps its old
		// spinner state.
		if ((header != null) && (header.getVisibility() == View.VISIBLE)) {
			int visibility;
			if (this.loadingCount <= 0) {
				visibility = View.GONE;
			} else {
				visibility = View.VISIBLE;
			}
			((ProgressBar) header.findViewById(R.id.fragment_header_progress)).setVisibility(visibility);
		}
	}

	protected final void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getActivity().getSystemService("clipboard");
		cm.setText(text);
		AppUtils.showToast(getActivity(), getString(R.string.toast_success_copied), false);
	}

	protected final void registerImage(AsyncImageView imageView) {
		if (imageView != null) {
			// Weak references keep tracking from holding rows alive; onDestroy walks this set.
			asyncImages.add(new WeakRef(imageView));
		}
	}
	
	protected final Context getAppContext() {
		Activity activity = getActivity();
		// Returns null while the fragment has no activity.
		return activity != null ? activity.getApplicationContext() : null;
	}

	protected final int getPrimaryTextColor() {
		Activity activity = getActivity();
		// With no activity the fixed fallback is returned; otherwise the theme's
		// streamPrimaryTextColor, or stream_dark_text if the theme lacks it.
		int color = -13948119;
		if (activity != null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { R.attr.streamPrimaryTextColor });
			color = a.getColor(0, activity.getResources().getColor(R.color.stream_dark_text));
			a.recycle();
		}
		return color;
	}

	protected final int getAccentColor() {
		Activity activity = getActivity();
		// Same lookup as getPrimaryTextColor, using blueAccentColour with action_bar_blue as the
		// default.
		int color = -11035184;
		if (activity != null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { R.attr.blueAccentColour });
			color = a.getColor(0, activity.getResources().getColor(R.color.action_bar_blue));
			a.recycle();
		}
		return color;
	}

	protected final Account2 getSession() {
		// A null lookup is not cached, so the next call tries again.
		if (this.session == null) {
			Activity activity = getActivity();
			if (activity != null) {
				this.session = AccountLookup.getActiveAccount(activity);
			}
		}
		return this.session;
	}
	
	protected final ViewGroup getHeader() {
		// A missing header is looked up again on the next call; once found, it is kept for the
		// fragment's lifetime.
		if (this.header == null) {
			View view = getView();
			if (view != null) {
				this.header = ((ViewGroup) view.findViewById(R.id.fragment_header));
			}
		}
		return this.header;
	}

	protected final FacebookRequestService getRequestService() {
		return this.serviceBinder != null ? this.serviceBinder.get() : null;
	}

	protected final boolean isHeaderShown() {
		return this.headerShown;
	}

	protected final void hideKeyboard(IBinder windowToken) {
		InputMethodManager inputMethodManager = (InputMethodManager) getAppContext().getSystemService("input_method");
		inputMethodManager.hideSoftInputFromWindow(windowToken, 2);
	}

	/**
	 * Subclasses may override this to change what happens on connect; by default it refreshes.
	 */
	protected void onServiceBound() {
		refreshIfBound();
	}

	protected final void refreshNav() {
		// Asks the navigation fragment to reload its home icons, if this layout holds one.
		SideNavFragment fragment = (SideNavFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nav);
		if (fragment != null) {
			fragment.loadHomeIcons();
		}
	}

	protected final void setHeaderTitle(int resId) {
		setHeaderTitle(getString(resId));
	}

	protected final void setHeaderTitle(CharSequence title) {
		ViewGroup header = getHeader();
		// While the header is shown, a non-null title is applied, the header is made visible and
		// any pending title is cleared. If the header view does not exist yet, the title (even
		// null) is stored as pending. A null title on an existing header changes nothing; when the
		// header is not shown, it is hidden.
		if (headerShown) {
			if (header != null) {
				if (title != null) {
					((TextView) header.findViewById(R.id.fragment_header_title)).setText(title);
					header.setVisibility(View.VISIBLE);
					pendingTitle = null;
				}
			} else {
				pendingTitle = title;
			}
		} else if (header != null) {
			header.setVisibility(View.GONE);
		}
	}

	protected final void disableAutoBind() {
		// onCreate and onStart both read bindMode, so this must run before onCreate.
		bindMode = 1;
	}

	private void bindToService() {
		Context context = getAppContext();
		// BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later
		// through serviceConnection.
		context.bindService(new Intent(context, FacebookRequestService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindFromService() {
		// Unbinding when not bound throws IllegalArgumentException, which is ignored; the binder
		// is cleared either way.
		try {
			getAppContext().unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
		}
		serviceBinder = null;
	}

	protected final void showPost(String userId) {
		startActivity(IntentFactory.createPostDialogIntent(userId, false));
	}

	/**
	 * Subclasses supply the reload; refreshIfBound calls it with false.
	 */
	@Override
	public abstract void refresh(boolean showDialog);
}
