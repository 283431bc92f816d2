/*
 * Shows a single-choice side navigation list of home icons read from the active account's
 * database, with Edit (type 900) and Hide (type 901) entries appended. Clicking Hide asks the host
 * activity to hide the nav bar, and clicking any other entry launches that icon. The scroll
 * position is kept in static fields, so it carries across instances and is restored whenever an
 * icon is selected by id. A selection requested before the view exists is held and applied in
 * onStart.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.FPlusActivityInterface;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

public class SideNavFragment extends ListFragment
{
	List<HomeIcon> homeIcons;
	/**
	 * Icon type waiting to be selected once the view exists; -1 means none is pending.
	 */
	private int pendingSelection = -1;
	/**
	 * Static, so the scroll position is shared by every instance and outlives a recreated
	 * fragment.
	 */
	private static int savedScrollPosition = 0;
	private static int savedScrollOffset = 0;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_side_nav, container, false);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		final ViewGroup.LayoutParams layoutParams = this.getListView().getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
		layoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.sideNavWidth);
		this.getListView().setLayoutParams(layoutParams);
		this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.getListView().setDividerHeight(0);
		// A saved "items" list is reused instead of querying the database again.
		if (savedInstanceState != null && savedInstanceState.containsKey("items"))
		{
			this.homeIcons = (List<HomeIcon>) savedInstanceState.getSerializable("items");
			this.setListAdapter(new HomeIconAdapter());
		}
		else
		{
			this.loadHomeIcons();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if (this.pendingSelection != -1)
		{
			this.selectIconById(this.pendingSelection);
			this.pendingSelection = -1;
		}
	}
	
	/**
	 * Does nothing when there is no active account. The helper is released in every case, and on
	 * SQLException the stack trace is printed and the adapter is still set, showing zero rows if
	 * the list is null.
	 */
	public final void loadHomeIcons()
	{
		final Account2 account = AccountLookup.getActiveAccount(this.getActivity());
		if (account != null)
		{
			final DatabaseHelper db = DatabaseHelperProvider.getHelper(this.getActivity(), account.getId());
			try
			{
				this.homeIcons = HomeIcon.getHomeIcons(db, true);
				if (this.homeIcons != null)
				{
					this.homeIcons.add(new HomeIcon(this.getString(R.string.edit), 900));
					this.homeIcons.add(new HomeIcon(this.getString(R.string.hide), 901));
				}
			}
			catch (final SQLException e)
			{
				e.printStackTrace();
			}
			finally
			{
				DatabaseHelperProvider.releaseHelper(this.getActivity(), account.getId());
			}
			this.setListAdapter(new HomeIconAdapter());
		}
	}
	
	/**
	 * Checks the first entry whose type equals iconId and restores the saved scroll. If no entry
	 * matches, nothing changes.
	 */
	public final void selectIconById(final int iconId)
	{
		if (this.getView() == null)
		{
			this.pendingSelection = iconId;
		}
		else if (this.homeIcons != null)
		{
			final int numIcons = this.homeIcons.size();
			for (int iX = 0; iX < numIcons; iX++)
			{
				if (this.homeIcons.get(iX).getType() == iconId)
				{
					this.getListView().setItemChecked(iX, true);
					this.getListView().setSelectionFromTop(savedScrollPosition, savedScrollOffset);
					break;
				}
			}
		}
	}
	
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// Saves the first visible row and the pixel top of its view. For example, row 3 with a top
		// of -20 restores to row 3, shifted up 20 pixels.
		SideNavFragment.savedScrollPosition = this.getListView().getFirstVisiblePosition();
		final View view = this.getListView().getChildAt(0);
		SideNavFragment.savedScrollOffset = (view == null) ? 0 : view.getTop();
		l.setItemChecked(position, true);
		final HomeIcon homeIcon = (HomeIcon) l.getItemAtPosition(position);
		if (homeIcon != null)
		{
			// Type 901 is the Hide entry added in loadHomeIcons, so it never launches.
			if (homeIcon.getType() == 901)
			{
				final Activity activity = this.getActivity();
				if (activity instanceof FPlusActivityInterface)
				{
					((FPlusActivityInterface) activity).hideNavBar();
				}
			}
			else
			{
				homeIcon.launch(this.getActivity());
			}
		}
	}
	
	private final class HomeIconAdapter extends BaseAdapter
	{
		/**
		 * "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; the activity must be
		 * attached when the adapter is built.
		 */
		protected LayoutInflater inflater = (LayoutInflater) SideNavFragment.this.getActivity().getSystemService("layout_inflater");
		
		@Override
		public final Object getItem(final int position)
		{
			return this.getIcon(position);
		}
		
		@Override
		public final int getCount()
		{
			return SideNavFragment.this.homeIcons != null ? SideNavFragment.this.homeIcons.size() : 0;
		}
		
		private HomeIcon getIcon(final int position)
		{
			return SideNavFragment.this.homeIcons != null ? SideNavFragment.this.homeIcons.get(position) : null;
		}
		
		@Override
		public final long getItemId(final int position)
		{
			return position;
		}
		
		@Override
		public final View getView(final int position, View _view, final ViewGroup parent)
		{
			View view = _view;
			if (view == null)
			{
				view = this.inflater.inflate(R.layout.side_nav, null);
			}
			// The side_nav layout's root view must be a CheckedTextView for this cast to work.
			final CheckedTextView textView = (CheckedTextView) view;
			final HomeIcon homeIcon = this.getIcon(position);
			textView.setCompoundDrawablesWithIntrinsicBounds(homeIcon.getIconResourceForTheme(true), 0, 0, 0);
			textView.setText(homeIcon.getTitle());
			return view;
		}
	}
}
