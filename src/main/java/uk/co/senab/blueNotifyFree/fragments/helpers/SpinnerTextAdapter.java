/*
 * Adapts a list of strings for a spinner, showing each as white text in the platform's simple
 * spinner layouts. Both the closed view and the drop-down rows inflate a fresh layout on every
 * call and ignore convertView.
 */
package uk.co.senab.blueNotifyFree.fragments.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.common.android.util.AndroidVersion;
import com.common.android.util.DisplayUtils;

public final class SpinnerTextAdapter extends BaseAdapter implements SpinnerAdapter {

	/**
	 * Kept as given; getCount and getItem read it directly.
	 */
	private ArrayList<String> items = null;
	private Context context;
	private LayoutInflater inflater;

	public SpinnerTextAdapter(Context ctx, ArrayList<String> items) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		this.items = items;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(android.R.layout.simple_spinner_item, null);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(items.get(position));
		tv.setTextColor(context.getResources().getColor(android.R.color.white));
		return view;
	}

	@SuppressWarnings("deprecation")
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Rows get 12dp padding on every side, converted to pixels for this screen.
		int dp12 = DisplayUtils.dpToPx(context, 12);
		View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(items.get(position));
		tv.setPadding(dp12, dp12, dp12, dp12);
		// White text is set only from API 11, so older versions keep the drop-down layout's own
		// color.
		if(AndroidVersion.SDK_INT>=11){
			tv.setTextColor(context.getResources().getColor(android.R.color.white));
		}
		return view;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids shift if the list changes.
		return position;
	}

}
