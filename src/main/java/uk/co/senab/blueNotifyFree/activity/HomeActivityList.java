package uk.co.senab.blueNotifyFree.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.friendcaster.core.accounts.Account2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/**
 * Edits the home tiles: every tile type in a list, the shown ones first in their home order. A
 * tap shows or hides a tile; dragging a row by its grabber (R.id.icon) moves it. Each change is
 * stored at once (HomeIcon.saveHomeIcons, shown tiles only) and the result is RESULT_OK.
 */
public class HomeActivityList extends FPlusActivity {

	private static final class Row {
		final HomeIcon icon;
		boolean shown;

		Row(HomeIcon icon, boolean shown) {
			this.icon = icon;
			this.shown = shown;
		}
	}

	private final List<Row> rows = new ArrayList<Row>();
	private DatabaseHelper helper;
	private ArrayAdapter<Row> adapter;
	private int dragFrom = ListView.INVALID_POSITION;

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.draggable_list);
		setTitle(R.string.edit);

		helper = DatabaseHelperProvider.getHelper(getApplicationContext(), account.getId());
		List<HomeIcon> stored;
		try {
			stored = HomeIcon.getHomeIcons(helper, false);
		} catch (SQLException e) {
			// Without the stored tiles, the next change would overwrite them with the defaults.
			finish();
			return;
		}
		if (stored == null) {
			stored = new ArrayList<HomeIcon>();
		}
		for (HomeIcon icon : stored) {
			rows.add(new Row(icon, true));
		}
		// Tile types not stored follow, hidden; with nothing stored yet the default set is shown.
		for (HomeIcon icon : HomeIcon.getDefaultIcons(this)) {
			if (indexOfType(icon.getType()) < 0) {
				rows.add(new Row(icon, stored.isEmpty()));
			}
		}

		adapter = new RowAdapter(this);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rows.get(position).shown = !rows.get(position).shown;
				saveChanges();
			}
		});
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onListTouch((ListView) v, event);
			}
		});
	}

	private int indexOfType(int type) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).icon.getType() == type) {
				return i;
			}
		}
		return -1;
	}

	/** A touch that starts on a row's grabber drags that row to where the finger is lifted. */
	private boolean onListTouch(ListView list, MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				int position = list.pointToPosition(x, y);
				if (position != ListView.INVALID_POSITION) {
					View grabber = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.icon);
					if (grabber != null && x <= grabber.getRight()) {
						dragFrom = position;
						return true;
					}
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				return dragFrom != ListView.INVALID_POSITION;
			case MotionEvent.ACTION_UP:
				if (dragFrom == ListView.INVALID_POSITION) {
					return false;
				}
				int to = list.pointToPosition(x, y);
				if (to == ListView.INVALID_POSITION) {
					// Above the rows or below the last: first or last place; on a divider it stays.
					View last = list.getChildAt(list.getChildCount() - 1);
					to = y < 0 ? 0 : last != null && y >= last.getBottom() ? rows.size() - 1 : dragFrom;
				}
				if (to != dragFrom) {
					rows.add(to, rows.remove(dragFrom));
					saveChanges();
				}
				dragFrom = ListView.INVALID_POSITION;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragFrom = ListView.INVALID_POSITION;
				return false;
			default:
				return dragFrom != ListView.INVALID_POSITION;
		}
	}

	private void saveChanges() {
		adapter.notifyDataSetChanged();
		List<HomeIcon> shown = new ArrayList<HomeIcon>();
		for (Row row : rows) {
			if (row.shown) {
				row.icon.setOrder(shown.size());
				shown.add(row.icon);
			}
		}
		try {
			HomeIcon.saveHomeIcons(helper, shown);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		if (helper != null) {
			DatabaseHelperProvider.releaseHelper(getApplicationContext(), helper);
			helper = null;
		}
		super.onDestroy();
	}

	@Override
	public void refresh(boolean force) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private final class RowAdapter extends ArrayAdapter<Row> {

		private final LayoutInflater inflater;
		private final int iconSize;

		RowAdapter(Context context) {
			super(context, 0, rows);
			inflater = LayoutInflater.from(context);
			iconSize = (int) (32 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.draggable_list_row, parent, false);
			Row row = getItem(position);
			TextView label = (TextView) view.findViewById(R.id.label);
			label.setText(row.icon.getTitle());
			int iconRes = row.icon.getIconResource();
			Drawable tile = iconRes != 0 ? getContext().getResources().getDrawable(iconRes) : null;
			if (tile != null) {
				tile.setBounds(0, 0, iconSize, iconSize);
			}
			label.setCompoundDrawables(tile, null, null, null);
			view.setAlpha(row.shown ? 1f : 0.4f);
			return view;
		}
	}
}
