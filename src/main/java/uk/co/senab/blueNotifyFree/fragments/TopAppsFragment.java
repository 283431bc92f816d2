/*
 * Hosts an SDK-provided app wall view inside its own layout and shows a fixed header title.
 * Refresh requests are ignored.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldania.sdk.SeldaNia;

import uk.co.senab.blueNotifyFree.R;

public class TopAppsFragment extends FPlusFragment {
    
	/**
	 * Nothing to reload here, since the app wall view supplies its own content.
	 */
	@Override
	public final void refresh(boolean scrollToTop) {
		//NOOP
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(R.string.top_apps);
    }
    
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_top_apps, container, false);
        // The app wall view is added to the inflated root before the root is returned to the
        // fragment framework.
        root.addView(SeldaNia.getAppWall());
        return root;
    };
}
