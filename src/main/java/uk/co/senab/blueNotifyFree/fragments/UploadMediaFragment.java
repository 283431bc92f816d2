/*
 * Collects photos or videos shared into the app, shows one row per item with a thumbnail and
 * caption field, and hands the configured list to a bound upload service. handleIntent reads the
 * MIME type and stream URIs into uploadType and uploads, and bindToService turns them into row
 * views through PhotoUploadAdapter. For photos going to the user's own account, refresh loads
 * albums asynchronously and showAlbums fills the album spinner and enables the start button. The
 * start button copies album, quality and target user onto every item and enqueues them, but only
 * while the service connection made in onStart is live. The uploads list and the item being edited
 * are kept across recreation through the saved instance state.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import greendroid.util.GDUtils;
import com.common.android.util.AndroidVersion;
import com.common.android.util.DisplayUtils;
import com.handmark.friendcaster.core.accounts.Account2;
import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.ImageUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.PhotoUpload;
import uk.co.senab.blueNotifyFree.platform.SDK5;
import uk.co.senab.blueNotifyFree.services.PhotoUploadService;

@SuppressWarnings("ALL")
public class UploadMediaFragment extends FPlusFragment {

    /**
     * Passed to startActivityForResult when the editor is launched; onActivityResult acts only on
     * this code.
     */
    private static final int REQUEST_CODE_EDIT_IMAGE = 100;

    /**
     * An intent that arrived before the fragment was attached; handleIntent stores it and
     * onActivityCreated replays it.
     */
    private Intent pendingIntent;
    /**
     * Background executor for thumbnail decoding, set in onActivityCreated, so rows must not be
     * built before that.
     */
    private ExecutorService executor;
    private LinearLayout itemContainer;
    private PhotoUploadAdapter adapter;
    private Button startButton;
    /**
     * Output directory for edited images, set in onActivityCreated and created on demand by the
     * edit listener.
     */
    private File editDir;
    private TextView approvalText;

    /**
     * The clicked button's tag carries its PhotoUpload. If the plugin package is installed, the
     * listener launches an edit action that writes to a new file in editDir. Otherwise it shows a
     * dialog offering to download the plugin.
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (AppUtils.isPackageInstalled(getAppContext(), "com.handmark.friendcaster.plugin.aviary")) {
                // Must be set before launching, because onActivityResult attaches the returned URI
                // to this item; it is also saved in instance state so a recreated fragment still
                // finds it.
                currentEdited = (PhotoUpload) view.getTag();
                if (!editDir.exists()) {
                    editDir.mkdirs();
                }
                // The current time in milliseconds makes the name unique, e.g. millis 12345 gives
                // edit_12345.jpg.
                File dest = new File(editDir, String.valueOf("edit_" + System.currentTimeMillis()) + ".jpg");
                // Clears any leftover file with the same name so the editor writes a fresh one.
                if (dest.exists()) {
                    dest.delete();
                }
                Intent intent = new Intent("friendstream.intent.action.EDIT_PHOTO");
                intent.setDataAndType(currentEdited.getUri(), "image/jpeg");
                intent.putExtra("API_KEY", "YOUR_AVIARY_API_KEY");
                intent.putExtra("API_SECRET", "YOUR_AVIARY_API_SECRET");
                // The editor writes its result to dest as JPEG at quality 90.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dest));
                intent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
                intent.putExtra("output-quality", 90);
                intent.putExtra("stickers-enable-external-pack", true);
                intent.putExtra("effect-enable-external-pack", true);
                AnalyticsHelper.trackEvent("edit_photo_aviary", true, true);
                startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.icon);
                builder.setTitle(R.string.edit_photos_plugin)
                        .setMessage(R.string.edit_photos_plugin_summary);
                builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the user to the market listing for the missing plugin package.
                        startActivity(IntentFactory.createMarketIntent("com.handmark.friendcaster.plugin.aviary"));
                    }
                });
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    };
    Spinner albumSpinner, qualitySpinner;
    EditText albumEditText;
    /**
     * Holds a usable instance only after onServiceConnected; serviceBound tells whether it may be
     * used.
     */
    PhotoUploadService uploadService;
    /**
     * Target friend from the intent extra; null means the user's own albums. refresh clears it
     * once album loading starts.
     */
    String friendId;
    /**
     * Items to upload. handleIntent replaces the list, or it is restored from saved state; row i
     * in itemContainer shows uploads.get(i).
     */
    ArrayList<PhotoUpload> uploads = new ArrayList<PhotoUpload>();
    /**
     * The item handed to the editor, waiting for its result.
     */
    private PhotoUpload currentEdited = null;
    /**
     * EXTRA_TEXT of the incoming intent; when non-empty it becomes the caption text of every row.
     */
    private String sharedText;
    /**
     * Thumbnail edge in pixels; onActivityCreated replaces the default with 50dp converted to
     * pixels.
     */
    private int thumbnailSize = 50;
    /**
     * -1 for unknown, 0 for images, 1 for videos, as derived from the MIME type in handleIntent.
     */
    int uploadType = -1;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder to reach the service object
            // directly.
            PhotoUploadService.LocalBinder binder = (PhotoUploadService.LocalBinder) service;
            uploadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * True only between onServiceConnected and either disconnection or onStop; the start button
     * enqueues nothing while it is false.
     */
    boolean serviceBound = false;
    /**
     * Result of bindService in onStart; onStop unbinds only when it is true.
     */
    private boolean bindRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upload_media, container, false);

        albumSpinner = (Spinner) v.findViewById(R.id.photo_upload_album_spinner);
        qualitySpinner = (Spinner) v.findViewById(R.id.quality_selector);
        albumEditText = (EditText) v.findViewById(R.id.photo_upload_album_edittext);
        approvalText = (TextView) v.findViewById(R.id.approval_required_text);
        itemContainer = (LinearLayout) v.findViewById(R.id.photo_uploads_items);
        startButton = (Button) v.findViewById(R.id.start_upload_btn);
        // Stays disabled until showAlbums finishes, or until refresh takes the path that needs no
        // albums.
        startButton.setEnabled(false);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Albums that need approval ask the user before the upload starts
                boolean continueWithUpload = false;
                // The approval check applies only to photos for the user's own albums; a friend
                // target or a video skips it.
                if (friendId != null || uploadType != 0) {
                    continueWithUpload = true;
                } else {
                    int pos = albumSpinner.getSelectedItemPosition();
                    Album album = (Album) albumSpinner.getItemAtPosition(pos);
                    // isCanUpload false means the album needs approval. The user must confirm in a
                    // dialog, whose OK button runs the same collect-and-enqueue steps as the block
                    // below.
                    if (!album.isCanUpload()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.upload_approval_dialog_title)
                                .setMessage(R.string.upload_approval_dialog_message)
                                .setIcon(R.drawable.icon);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Repeats the steps of the continueWithUpload block, so both must
                                // be kept in step when changing either.
                                String albumName = null, albumId = null;
                                String uploadToFriendId = null;
                                int quality = 0;
                                if (uploadType == 0) {
                                    SharedPreferences.Editor edit = preferences.edit();
                                    // Quality is the spinner position itself, e.g. the fourth
                                    // label gives 3; it is saved as the next default.
                                    quality = qualitySpinner.getSelectedItemPosition();
                                    edit.putInt("last_upload_quality", quality);
                                    if (friendId == null) {
                                        int pos = albumSpinner.getSelectedItemPosition();
                                        Album album = (Album) albumSpinner.getItemAtPosition(pos);
                                        albumId = album.getId();
                                        edit.putString("last_upload_album_id", albumId);

                                        // Position 0 is the NEWALBUM placeholder from showAlbums,
                                        // so the name comes from the text field. An empty name
                                        // shows a toast and returns without committing preferences
                                        // or enqueueing.
                                        if (pos == 0) {
                                            String albumEdit = albumEditText.getText().toString();
                                            if (albumEdit == null || albumEdit.length() <= 0) {
                                                AppUtils.showToast(getActivity(), getString(R.string.toast_err_valid_album), false);
                                                return;
                                            } else {
                                                albumName = albumEdit;
                                            }
                                        } else {
                                            albumName = album.getName();
                                        }
                                    } else {
                                        uploadToFriendId = friendId;
                                    }
                                    // Writes the remembered quality and album synchronously before
                                    // the upload is queued.
                                    edit.commit();

                                    AnalyticsHelper.trackEvent("upload_photo_initialize", false, true);
                                } else if (uploadType == 1 && friendId != null) {
                                    uploadToFriendId = friendId;
                                }

                                // Every item gets the same settings, so the service receives
                                // self-contained items.
                                for (PhotoUpload item : uploads) {
                                    item.setType(uploadType);
                                    item.setQuality(quality);
                                    item.setUserId(uploadToFriendId);
                                    item.setAlbumName(albumName);
                                    item.setAlbumId(albumId);
                                }

                                // When the service is not connected, the items keep their settings
                                // but nothing is queued and the screen stays open.
                                if (!serviceBound) {
                                    return;
                                }
                                uploadService.enqueue(uploads);
                                // Shown as a dialog, the host activity stays; otherwise it is
                                // finished once the items are queued.
                                if (!getShowsDialog()) {
                                    getActivity().finish();
                                }
                            }
                        });
                        // A null listener lets the negative button just close the dialog, so
                        // nothing is queued.
                        builder.setNegativeButton(R.string.quit_button, null);
                        Dialog d = builder.create();
                        d.show();
                    } else {
                        continueWithUpload = true;
                    }
                }
                // Reached directly when no approval is needed; the approval path runs its own copy
                // of these steps from the dialog.
                if (continueWithUpload) {
                    String albumName = null, albumId = null;
                    String uploadToFriendId = null;
                    int quality = 0;
                    if (uploadType == 0) {
                        SharedPreferences.Editor edit = preferences.edit();
                        quality = qualitySpinner.getSelectedItemPosition();
                        edit.putInt("last_upload_quality", quality);
                        if (friendId == null) {
                            int pos = albumSpinner.getSelectedItemPosition();
                            Album album = (Album) albumSpinner.getItemAtPosition(pos);
                            albumId = album.getId();
                            edit.putString("last_upload_album_id", albumId);

                            // Same rule as in the dialog: position 0 needs a typed album name, and
                            // an empty one aborts with a toast.
                            if (pos == 0) {
                                String albumEdit = albumEditText.getText().toString();
                                if (albumEdit == null || albumEdit.length() <= 0) {
                                    AppUtils.showToast(getActivity(), getString(R.string.toast_err_valid_album), false);
                                    return;
                                } else {
                                    albumName = albumEdit;
                                }
                            } else {
                                albumName = album.getName();
                            }
                        } else {
                            uploadToFriendId = friendId;
                        }
                        edit.commit();

                        AnalyticsHelper.trackEvent("upload_photo_initialize", false, true);
                    } else if (uploadType == 1 && friendId != null) {
                        uploadToFriendId = friendId;
                    }

                    for (PhotoUpload item : uploads) {
                        item.setType(uploadType);
                        item.setQuality(quality);
                        item.setUserId(uploadToFriendId);
                        item.setAlbumName(albumName);
                        item.setAlbumId(albumId);
                    }

                    if (!serviceBound) {
                        return;
                    }
                    uploadService.enqueue(uploads);
                    if (!getShowsDialog()) {
                        getActivity().finish();
                    }
                }
            }

        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores state before rows are built below, so the restored items are the ones shown.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("items")) {
                uploads = (ArrayList<PhotoUpload>) savedInstanceState.getSerializable("items");
            }
            if (savedInstanceState.containsKey("currentEdited")) {
                currentEdited = (PhotoUpload) savedInstanceState.getSerializable("currentEdited");
            }
        }
        setHeaderTitle(R.string.upload);
        thumbnailSize = DisplayUtils.dpToPx(getAppContext(), 50);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.upload_q_label,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(spinnerAdapter);
        // Falls back to position 3 when no quality has been remembered yet.
        qualitySpinner.setSelection(preferences.getInt("last_upload_quality", 3));
        // Replays an intent that came before attachment, now that the views and state exist.
        if (pendingIntent != null) {
            handleIntent(pendingIntent);
        }
        // Both buttons of this warning only close it; the upload screen stays usable either way.
        if (!AppUtils.isFastConnection(getAppContext())) {
            // Warn the user that the connection is slow
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.toast_err_slow_connection))
                    .setCancelable(false);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                                    final int id) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog,
                                    final int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        // executor, editDir and adapter are created here, so bindToService called earlier adds no
        // rows.
        executor = GDUtils.getExecutor(getActivity().getApplicationContext());
        editDir = ImageUtils.getPhotoDirectory();
        adapter = new PhotoUploadAdapter();
        // Rebuilds rows when the container and the list disagree, e.g. 3 restored items but 0
        // child views.
        if (itemContainer.getChildCount() != uploads.size()) {
            bindToService();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            case REQUEST_CODE_EDIT_IMAGE:
                // Applies the editor's output URI to the remembered item, then rebuilds the rows
                // so its thumbnail shows the edited image.
                if (resultCode == Activity.RESULT_OK && currentEdited != null) {
                    currentEdited.setEditedUri(result.getData());
                    bindToService();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onActivityCreated can restore them after recreation, including while the editor
        // is open.
        if (currentEdited != null) {
            outState.putSerializable("currentEdited", currentEdited);
        }
        if (uploads != null) {
            outState.putSerializable("items", uploads);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void refresh(boolean keepShowingData) {

        Account2 account = getSession();
        String loggedIn = null;
        if (account != null) {
            loggedIn = account.getId();
        }

        // A friendId equal to the logged-in account id is treated the same as no friend, e.g.
        // sharing to oneself uses albums.
        if ((uploadType == 0) && (friendId == null || friendId.equals(loggedIn))) {
            albumSpinner.setEnabled(false);
            albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    Album album = (Album) parent.getItemAtPosition(pos);
                    // The NEWALBUM placeholder needs a typed name, so the text field is shown only
                    // while it is selected.
                    if ("NEWALBUM".equals(album.getId())) {
                        albumEditText.setVisibility(View.VISIBLE);
                    } else {
                        albumEditText.setVisibility(View.GONE);
                    }

                    // Albums that need approval show the approval hint below the spinner.
                    if (album.isCanUpload()) {
                        approvalText.setVisibility(View.GONE);
                    } else {
                        approvalText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    albumEditText.setVisibility(View.GONE);
                }

            });
            // The album list arrives later through AlbumLoadTask.onResult and showAlbums; the
            // spinner and start button stay disabled until then.
            getRequestService().loadAlbumsAsync(null, true, new AlbumLoadTask(this));
            // Cleared so the start button follows the own-album path.
            friendId = null;
        } else {
            albumSpinner.setEnabled(false);
            startButton.setEnabled(true);
            if (uploadType == 1) {
                qualitySpinner.setEnabled(false);
                qualitySpinner.setVisibility(View.GONE);
            } else {
                qualitySpinner.setVisibility(View.VISIBLE);
                qualitySpinner.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing when the list is null or the fragment is not visible, which leaves the start
     * button disabled. It changes the passed list and its Album objects: it inserts the
     * placeholder and marks names. It then reselects the last album used.
     */
    final void showAlbums(List<Album> albums) {
        if (albums != null) {
            if (isVisible()) {
                ArrayAdapter<Album> spinnerAdapter = new ArrayAdapter<Album>(getActivity(), android.R.layout.simple_spinner_item);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Must stay at index 0, because the start button treats position 0 as a new album
                // whose name is typed in.
                albums.add(0, new Album("NEWALBUM", getString(R.string.album_new_label), null, null, 0, 0, 0, null, true));
                for (Album a : albums) {
                    // Albums named "Cover Photos" or typed "friends_walls" are left out of the
                    // spinner.
                    if (!"Cover Photos".equals(a.getName()) && !"friends_walls".equals(a.getType())) {
                        if (!a.isCanUpload()) {
                            // Marks albums needing approval, e.g. "Holiday" becomes "Holiday *".
                            a.setName(a.getName() + " *");
                        }
                        spinnerAdapter.add(a);
                    }
                }
                albumSpinner.setAdapter(spinnerAdapter);

                // Linear search by id; if the remembered album is gone, the spinner keeps its
                // default first position.
                String lastAlbumId = preferences.getString("last_upload_album_id", null);
                if (lastAlbumId != null) {
                    final int count = spinnerAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        Album a = spinnerAdapter.getItem(i);
                        if (a != null && lastAlbumId.equals(a.getId())) {
                            albumSpinner.setSelection(i);
                            break;
                        }
                    }
                }

                albumSpinner.setEnabled(true);
                startButton.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds every row by clearing the container and creating one new view per upload through
     * the adapter, with no reuse. It does not touch the service connection, and it adds nothing
     * before onActivityCreated creates the adapter.
     */
    private void bindToService() {
        if (adapter != null) {
            itemContainer.removeAllViews();
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View v = adapter.getView(i, null, itemContainer);
                itemContainer.addView(v);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The application context is used for binding; uploadService is set later, asynchronously,
        // by the connection callback.
        Intent intent = new Intent(getActivity(), PhotoUploadService.class);
        bindRequested = getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unbindService is called whenever the bind made in onStart succeeded.
        if (bindRequested) {
            getAppContext().unbindService(serviceConnection);
            bindRequested = false;
        }
        // Reset here because an explicit unbind does not trigger onServiceDisconnected.
        serviceBound = false;
    }

    /**
     * Used only to create row views for the LinearLayout, not attached to a list. Its fields read
     * getActivity() at construction, so it must be created while attached.
     */
    private final class PhotoUploadAdapter extends BaseAdapter {
        ContentResolver resolver = getActivity().getContentResolver();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @Override
        public final Object getItem(int pos) {
            return getUpload(pos);
        }

        private PhotoUpload getUpload(int pos) {
            return uploads.get(pos);
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.photo_upload_list_item, null);
            }
            PhotoUpload item = getUpload(position);
            ImageView imageView = (ImageView) v.findViewById(R.id.left_icon);
            EditText editText = (EditText) v.findViewById(R.id.caption_edit_text);
            Button editButton = (Button) v.findViewById(R.id.edit_photo_button);

            Uri usedUri;
            // An edited version, when present, replaces the original in the thumbnail.
            if (item.hasEditedUri()) {
                usedUri = item.getEditedUri();
            } else {
                usedUri = item.getUri();
            }

            switch (uploadType) {
                case 0:
                    if (isAdded()) {
                        // The URI tag lets ThumbnailLoader drop a bitmap if this view has since
                        // been given another URI; the image is cleared until decoding finishes.
                        imageView.setTag(usedUri);
                        imageView.setImageBitmap(null);
                        executor.execute(new ThumbnailLoader(getActivity().getContentResolver(), usedUri, imageView, thumbnailSize));
                    }
                    break;
                case 1:
                    // Content URIs on API level 5 and later get a real video thumbnail; any other
                    // video shows the stock play icon.
                    if (AndroidVersion.SDK_INT >= 5 && "content".equals(usedUri.getScheme())) {
                        SDK5.loadThumbnailAsync(executor, resolver, imageView, usedUri, false);
                    } else {
                        final Bitmap videoBmp = ((BitmapDrawable) getResources().getDrawable(android.R.drawable.ic_media_play)).getBitmap();
                        imageView.setImageBitmap(videoBmp);
                    }
                    break;
            }
            // The edit button appears only for photos when a photo editor is available; its tag
            // tells the listener which item to edit.
            if (uploadType == 0 && AppUtils.hasPhotoEditor()) {
                editButton.setOnClickListener(editClickListener);
                editButton.setTag(item);
                editButton.setVisibility(View.VISIBLE);
            }

            // The watcher is added before setText, so the initial text, shared text included, is
            // copied into the item's caption at once.
            final CaptionWatcher watcher = new CaptionWatcher(item);
            editText.addTextChangedListener(watcher);
            // Non-empty shared text is applied to every row on every rebuild, replacing the item's
            // caption through the watcher.
            if (sharedText != null && sharedText.length() > 0) {
                editText.setText(sharedText);
            } else {
                editText.setText(item.getCaption());
            }
            return v;
        }

        @Override
        public final int getCount() {
            return uploads.size();
        }
    }

    public final void handleIntent(Intent intent) {
        // Before attachment the intent is only stored; onActivityCreated calls this again once the
        // fragment is added.
        if (!isAdded()) {
            this.pendingIntent = intent;
        } else {
            friendId = intent.getStringExtra("extra_result_friend_id");
            // A local that shadows the field; the field changes only when the intent is accepted
            // below.
            int uploadType = -1;
            String mime = intent.getType();
            // The MIME prefix sets the type, e.g. image/jpeg gives 0 and video/mp4 gives 1; any
            // other type stays -1 and the intent is ignored.
            if (mime != null && mime.startsWith("image")) {
                uploadType = 0;
            } else if (mime != null && mime.startsWith("video")) {
                uploadType = 1;
            }

            List<Uri> uris = null;
            String action = intent.getAction();
            // Single-item sends carry one stream URI; multiple sends carry a list under the same
            // extra.
            if ("friendstream.intent.action.SEND".equals(action) || Intent.ACTION_SEND.equals(action)) {
                Uri src = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                uris = new ArrayList<Uri>();
                uris.add(src);
            } else if ("friendstream.intent.action.SEND_MULTIPLE".equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }

            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Items are replaced only when both a known type and URIs are present; friendId and
            // sharedText are updated either way.
            if (uploadType != -1 && uris != null) {
                this.uploadType = uploadType;
                this.uploads = PhotoUpload.fromUris(uris);
                bindToService();
                refreshIfBound();
            }
        }
    }

    /**
     * Copies the whole field text into the item's caption after every change; the other callbacks
     * are unused.
     */
    private final static class CaptionWatcher implements TextWatcher {
        private PhotoUpload upload;

        public CaptionWatcher(PhotoUpload item) {
            upload = item;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            upload.setCaption(s.toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Delivers the async album result back to the fragment held by FragmentTask.
     */
    private final class AlbumLoadTask extends FragmentTask {

        public AlbumLoadTask(UploadMediaFragment activity) {
            super(activity);
        }

        @Override
        protected final void onResult(Object result) {
            @SuppressWarnings("unchecked")
            final List<Album> albums = (List<Album>) result;
            UploadMediaFragment fragment = (UploadMediaFragment) getFragment();
            // getFragment can return null, in which case the album list is dropped.
            if (fragment != null) {
                fragment.showAlbums(albums);
            }
        }
    }

    /**
     * Runs on the executor, decodes a scaled bitmap off the UI thread, then posts it to the view's
     * thread.
     */
    private final static class ThumbnailLoader implements Runnable {
        final ContentResolver resolver;
        final Uri uri;
        final ImageView imageView;
        final int size;

        ThumbnailLoader(ContentResolver contentResolver, Uri u, ImageView view, int s) {
            resolver = contentResolver;
            uri = u;
            imageView = view;
            size = s;
        }

        @Override
        public final void run() {
            try {
                final Bitmap bmp = ImageUtils.decodeScaledBitmap(resolver, uri, size, false);
                imageView.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Drops the bitmap if the view's tag has changed to another URI since
                        // loading began.
                        if (uri.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
