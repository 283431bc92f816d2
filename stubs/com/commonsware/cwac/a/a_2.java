/*
 * Stand-in for the obfuscated copy of cwac-merge's MergeAdapter: a(View, boolean) is addView,
 * a(ListAdapter) is addAdapter.
 */
package com.commonsware.cwac.a;

import android.view.View;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;

public class a_2 extends MergeAdapter {
	public a_2() {
	}

	public void a(View view, boolean enabled) {
		addView(view, enabled);
	}

	public void a(ListAdapter adapter) {
		addAdapter(adapter);
	}
}
