/*
 * Adapter for the recent albums section. It reads the owner's albums field directly instead of the
 * base adapter's items. Each row shows the album picture and name, and the second line shows the
 * owner's name when it can be looked up, followed by the updated time in parentheses.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

final class AlbumsListFragment$2 extends FPlusListFragment.FPlusListAdapter {
    final String placeholderUrl;
    final AlbumsListFragment owner;

    AlbumsListFragment$2(AlbumsListFragment fragment) {
        fragment.super();
        owner = fragment;
        placeholderUrl = getTitle();
    }

    @Override
    public final Serializable getItemAt(int position) {
        // Both item accessors read owner.albums, so clicks on this section receive the recent
        // Album at that position.
        return getAlbum(position);
    }

    @Override
    public final Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public final int getCount() {
        // A null albums list gives zero rows.
        return null != owner.albums ? owner.albums.size() : 0;
    }

    private Album getAlbum(int position) {
        return null != owner.albums ? owner.albums.get(position) : null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AsyncImageView imageView = null;

        if (null != convertView) {
            imageView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
            if (null == imageView) {
                convertView = null;
            }
        }

        if (null == convertView) {
            // The null check uses getInflater(), but inflation below goes through the owner
            // activity's inflater.
            if (null == getInflater()) {
                return null;
            }

            convertView = owner.getActivity().getLayoutInflater().inflate(
                    R.layout.normal_list_item, null);
            imageView = (AsyncImageView) convertView.findViewById(R.id.left_icon);
        }

        Album album = getAlbum(position);

        // Set album image
        String friendImage = AppUtils.getPictureUrl(true, album.getId(), 0);
        owner.registerImage(imageView);
        if (null != friendImage) {
            imageView.setUrl(friendImage, placeholderUrl);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.topLine);
        textView.setText(album.getName());

        textView = (TextView) convertView.findViewById(R.id.bottomLine);
        StringBuilder sb = new StringBuilder();

        // Get the album owner's name
        FacebookRequestService rs = owner.getRequestService();
        // The owner's name is looked up in getView. A missing service, a null user or any
        // exception leaves only the time in the line.
        if (null != rs) {
            try {
                User friend = rs.getUser(album.getUserId());
                if (null != friend) {
                    sb.append(friend.getName()).append(" ");
                }
            } catch (Exception e) {
            }
        }

        // Gives "<name> (<time>)", or "(<time>)" when the lookup yields no name.
        sb.append("(").append(AppUtils.formatTime(owner.getAppContext(), album.getUpdatedDate())).append(")");
        textView.setText(sb);
        textView.setVisibility(View.VISIBLE);

        return convertView;
    }
}
