// Stand-in for the ActionBar-fork support library's Fragment: a piece of an activity's screen whose
// lifecycle follows its FragmentActivity (driven by FragmentManager), attached as a SupportActivity.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItem;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment implements View.OnCreateContextMenuListener {

	FragmentActivity activity;
	int state; // FragmentManager.INITIALIZING .. RESUMED
	int index; // identifies the fragment in request codes
	int id; // container view id, or the id of its <fragment> tag
	String tag;
	ViewGroup container;
	View view;
	Bundle savedState;
	boolean added, removing, detached, fromLayout;
	int backStackNesting; // > 0 while a back-stack entry may bring it back
	private Bundle arguments;

	public Fragment() {
	}

	public final FragmentActivity getActivity() {
		return activity;
	}

	public final Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle args) {
		arguments = args;
	}

	public final Resources getResources() {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		return activity.getResources();
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public final FragmentManager getSupportFragmentManager() {
		return activity != null ? activity.getSupportFragmentManager() : null;
	}

	public View getView() {
		return view;
	}

	public final boolean isAdded() {
		return activity != null && added;
	}

	public final boolean isRemoving() {
		return removing;
	}

	public final boolean isVisible() {
		// This stub's isVisible checks only that the fragment is added, has a view attached to a
		// window and that the view is VISIBLE; unlike the support library's Fragment, it does not
		// also require the fragment to be not hidden.
		return isAdded() && view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
	}

	public void registerForContextMenu(View view) {
		view.setOnCreateContextMenuListener(this);
	}

	public void startActivity(Intent intent) {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		activity.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		activity.startActivityFromFragment(this, intent, requestCode);
	}

	public void onAttach(SupportActivity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		activity.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	// Steps used by FragmentManager; DialogFragment puts the view into its dialog instead.

	void performCreateView(LayoutInflater inflater, ViewGroup parent) {
		view = onCreateView(inflater, parent, savedState);
		if (view != null && !fromLayout && parent != null) {
			parent.addView(view);
		}
	}

	void performStart() {
		onStart();
	}

	void performStop() {
		onStop();
	}

	void performDestroyView() {
		if (view != null && !fromLayout && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}
}
