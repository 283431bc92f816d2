/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter: one ListAdapter made of pieces in order, each
 * piece either a whole adapter or a single view (enabled or not). Changes of the added adapters are
 * passed on to the list.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
	/** A piece: an adapter, or a single view with its enabled state. */
	private static final class Piece {
		final ListAdapter adapter;
		final View view;
		final boolean enabled;

		Piece(ListAdapter adapter, View view, boolean enabled) {
			this.adapter = adapter;
			this.view = view;
			this.enabled = enabled;
		}

		int count() {
			return adapter != null ? adapter.getCount() : 1;
		}
	}

	private final List<Piece> pieces = new ArrayList<Piece>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter() {
	}

	public void addView(View view, boolean enabled) {
		pieces.add(new Piece(null, view, enabled));
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(new Piece(adapter, null, false));
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	/** The piece holding position; position is made relative to it in local[0]. */
	private Piece find(int position, int[] local) {
		for (Piece piece : pieces) {
			int count = piece.count();
			if (position < count) {
				local[0] = position;
				return piece;
			}
			position -= count;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Piece piece : pieces) {
			total += piece.count();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		Piece piece = find(position, local);
		return piece.adapter != null ? piece.adapter.getItem(local[0]) : piece.view;
	}

	@Override
	public long getItemId(int position) {
		int[] local = new int[1];
		Piece piece = find(position, local);
		return piece.adapter != null ? piece.adapter.getItemId(local[0]) : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		Piece piece = find(position, local);
		return piece.adapter != null ? piece.adapter.getView(local[0], convertView, parent) : piece.view;
	}

	/** The adapters' view types one after another; single views are never recycled. */
	@Override
	public int getViewTypeCount() {
		int types = 0;
		for (Piece piece : pieces) {
			if (piece.adapter != null) {
				types += piece.adapter.getViewTypeCount();
			}
		}
		return Math.max(1, types);
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (Piece piece : pieces) {
			int count = piece.count();
			if (position < count) {
				if (piece.adapter == null) {
					return AdapterView.ITEM_VIEW_TYPE_IGNORE;
				}
				int type = piece.adapter.getItemViewType(position);
				return type < 0 ? type : offset + type;
			}
			position -= count;
			if (piece.adapter != null) {
				offset += piece.adapter.getViewTypeCount();
			}
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		Piece piece = find(position, local);
		return piece.adapter != null ? piece.adapter.isEnabled(local[0]) : piece.enabled;
	}
}
