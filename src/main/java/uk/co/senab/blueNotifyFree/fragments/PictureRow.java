package uk.co.senab.blueNotifyFree.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;

/** The normal_list_item row that BirthdayListFragment and CheckinsListFragment show: a profile picture and two lines. */
final class PictureRow {

	private PictureRow() {
	}

	/**
	 * Fills convertView, or a fresh row when it is missing or of another layout, with the picture of
	 * profileId and the two lines; null while the fragment has no inflater.
	 */
	static View bind(FPlusFragment fragment, LayoutInflater inflater, View convertView, String imageKey,
			String profileId, CharSequence topLine, CharSequence bottomLine) {
		View row = convertView;
		if (row == null || row.findViewById(R.id.left_icon) == null) {
			if (inflater == null) {
				return null;
			}
			row = inflater.inflate(R.layout.normal_list_item, null);
		}

		AsyncImageView icon = (AsyncImageView) row.findViewById(R.id.left_icon);
		fragment.registerImage(icon);
		icon.setUrl(AppUtils.getPictureUrl(true, profileId, 1), imageKey);

		((TextView) row.findViewById(R.id.topLine)).setText(topLine);
		((TextView) row.findViewById(R.id.bottomLine)).setText(bottomLine);
		return row;
	}
}
