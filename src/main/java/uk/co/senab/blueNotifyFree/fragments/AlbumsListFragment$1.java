/*
 * Adapter for the user's own albums section. Each row shows an album picture from
 * AppUtils.getPictureUrl, the album name, and a second line. That second line is the description,
 * or "Last updated" followed by the formatted time when there is no description. Rows come from
 * the base adapter's getItemAt.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.Album;

final class AlbumsListFragment$1 extends FPlusListFragment.FPlusListAdapter {
    /**
     * Read once from getTitle() at construction and passed as the second argument with every image
     * URL.
     */
    final String placeholderUrl;
    final AlbumsListFragment owner;

    AlbumsListFragment$1(AlbumsListFragment fragment) {
        // This qualified super call constructs the inner base adapter against the given fragment
        // instance.
        fragment.super();
        owner = fragment;
        placeholderUrl = getTitle();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AsyncImageView imageView = null;

        // A recycled view is reused only if it contains a left_icon; otherwise a new row is
        // inflated.
        if (null != convertView) {
            imageView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
            if (null == imageView) {
                convertView = null;
            }
        }

        if (null == convertView) {
            // Returns null when no inflater is available.
            if (null == getInflater()) {
                return null;
            }

            convertView = getInflater().inflate(R.layout.normal_list_item, null);
            imageView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
        }

        Album album = (Album) getItemAt(position);

        // Set album image
        String friendImage = AppUtils.getPictureUrl(true, album.getId(), 0);
        owner.registerImage(imageView);
        if (null != friendImage) {
            imageView.setUrl(friendImage, placeholderUrl);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.topLine);
        textView.setText(album.getName());

        textView = (TextView) convertView.findViewById(R.id.bottomLine);
        String album_description = album.getDescription();
        if (null != album_description) {
            textView.setText(album_description);
        } else {
            // Without a description, the line reads the last_updated string, ": ", then the
            // formatted updated date.
            textView.setText(owner.getString(R.string.last_updated) + ": " +
                    AppUtils.formatTime(owner.getAppContext(), album.getUpdatedDate()));
        }

        return convertView;
    }
}
