/*
 * Lets the user browse writable, non-hidden folders, create new ones, and save the chosen folder
 * as the saved images location preference. currentDirectory is the folder shown and directoryStack
 * holds the folders visited before it. navigateTo and the new folder dialog push onto the stack,
 * navigateBack pops it, and each then refreshes. refresh checks the storage state, picks a start
 * folder on first use, updates the header, path text and buttons, and fills items with sorted
 * subfolders. Selecting a folder writes its absolute path to preferences, sets RESULT_OK and
 * finishes the activity.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Stack;
import java.util.regex.Matcher;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;

public class SavedImagesPickerListFragment extends FPlusListFragment {

	private TextView pathText;

	/**
	 * Null until the first refresh, which starts at the root or at the external storage directory.
	 */
	File currentDirectory = null;
	/**
	 * Back history, whose top is the folder to return to from currentDirectory.
	 */
	Stack<File> directoryStack = new Stack<File>();

	private Button newFolderButton;
	private Button selectFolderButton;

	@Override
	public final void onItemSelected(Serializable item) {
		navigateTo((File) item);
	}

	@Override
	public final void onItemSelected(Object item) {
		navigateTo((File) item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// The list's empty_text view is reused to show the current path.
		pathText = (TextView) root.findViewById(R.id.empty_text);

		ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.saved_images_path_picker_footer, null);

		newFolderButton = (Button) footer.findViewById(R.id.new_folder_button);
		newFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				// The comment dialog layout is reused as a single text field for the folder name.
				View dialogLayout = dialogInflater.inflate(R.layout.post_comment_dialog, null);

				final EditText text = (EditText) dialogLayout.findViewById(R.id.comment_input);
				text.setHint(getString(R.string.folder_name));

				builder.setView(dialogLayout);
				builder.setIcon(android.R.drawable.ic_menu_add);
				builder.setTitle(getString(R.string.new_folder));
				builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						String name = text.getText().toString().trim();

						// A name that is blank after trimming does nothing. An existing folder with
						// that name is simply entered; a folder that could not be created is not.
						if (currentDirectory != null && name != null && name.length() > 0) {
							File newDir = new File(currentDirectory, name);
							// mkdirs also returns false for a folder that already exists, so
							// isDirectory tells that case apart from a failure.
							if (!newDir.mkdirs() && !newDir.isDirectory()) {
								return;
							}

							// Pushed before switching, so going back returns to the folder the new
							// one was made in.
							directoryStack.push(currentDirectory);
							currentDirectory = newDir;
							refreshIfBound();
						}
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				AlertDialog dialog = builder.create();
				// Pans the window so the keyboard does not cover the input.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				dialog.show();

			}
		});

		selectFolderButton = (Button) footer.findViewById(R.id.select_folder_button);
		selectFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Example: in /mnt/sdcard/Pictures this stores "/mnt/sdcard/Pictures" under
				// pref_saved_images_location, shows it in a toast and closes with RESULT_OK.
				if (currentDirectory != null) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("pref_saved_images_location", currentDirectory.getAbsolutePath());
					editor.commit();
					AppUtils.showToast(getActivity(), currentDirectory.getAbsolutePath(), true);

					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		});

		((FrameLayout) root.findViewById(R.id.below_list_layout)).addView(footer);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Records that this picker has been opened; the flag is written on each activity creation.
		preferences.edit().putBoolean("pref_viewed_change_saved_images_location", true).commit();

		disablePullToRefresh();
	}

	@Override
	public final void refresh(boolean fromCache) {
		// Mounted read-write and read-only both count as available; any other state shows a toast
		// and finishes the activity below.
		boolean mExternalStorageAvailable = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write

			AppUtils.showToast(getActivity(), getString(R.string.external_storage_unavailable), false);
			mExternalStorageAvailable = false;
		}

		boolean canProceed = true;
		if (mExternalStorageAvailable == false) {
			canProceed = false;
		} else {

			// Starts at the filesystem root unless it is unreadable or lists nothing, in which
			// case the external storage directory is used.
			if (currentDirectory == null) {
				currentDirectory = new File("/");

				if (!currentDirectory.canRead() || currentDirectory.listFiles() == null
						|| currentDirectory.listFiles().length == 0) {
					currentDirectory = Environment.getExternalStorageDirectory();
				}
			}

			if (!currentDirectory.canRead()) {
				AppUtils.showToast(getActivity(), getString(R.string.unable_to_read_directory), false);
				canProceed = false;
			}
		}

		// With storage unavailable or the folder unreadable, the host activity is finished instead
		// of showing a list.
		if (!canProceed) {
			getActivity().finish();
		} else {
			setHeaderTitle(currentDirectory.getAbsolutePath());

			// Selecting and creating are disabled at the root and in folders that cannot be
			// written; browsing still works.
			if (currentDirectory.getAbsolutePath().equals("/") == false && currentDirectory.canWrite()) {
				selectFolderButton.setEnabled(true);
				newFolderButton.setEnabled(true);
			} else {
				selectFolderButton.setEnabled(false);
				newFolderButton.setEnabled(false);
			}

			// The first % in the string resource is replaced by the folder name; quoteReplacement
			// stops a $ or backslash in the name being read as a group reference.
			selectFolderButton.setText(getString(R.string.select_directory).replaceFirst("%",
					Matcher.quoteReplacement(currentDirectory.getName())));

			pathText.setText(getString(R.string.current_path).replaceFirst("%",
					Matcher.quoteReplacement(currentDirectory.getAbsolutePath())));

			// items is refilled in place and the adapter notified, so setupAdapter must have run
			// before refresh.
			items.clear();

			// Only writable, visible subfolders are listed; plain files are skipped.
			for (File file : currentDirectory.listFiles()) {
				if (file.isDirectory() && file.isHidden() == false && file.canWrite()) {
					items.add(file);
				}
			}

			// File compares by pathname, so folders appear in path order.
			Collections.sort(items);
			adapter.notifyDataSetChanged();
		}
	}

	private FPlusListAdapter adapter;

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				TextView tv = null;
				// Recycled rows are whole TextViews from saved_images_path_picker_list_item.
				if (convertView != null) {
					tv = (TextView) convertView;
				}

				if (tv == null) {
					if (getInflater() == null)
						return null;

					tv = (TextView) getInflater().inflate(R.layout.saved_images_path_picker_list_item, null);
				}

				final File file = (File) getItemAt(position);
				tv.setText(file.getName());
				return tv;
			}

		};

		super.setAdapter(adapter);
	}

	/**
	 * Returns false when the history is empty so the caller can handle back itself; otherwise it
	 * restores the previous folder and refreshes.
	 */
	public final boolean navigateBack() {
		boolean navigated = false;

		if (directoryStack.isEmpty() == false) {
			currentDirectory = directoryStack.pop();
			refreshIfBound();

			navigated = true;
		}

		return navigated;
	}

	private void navigateTo(File folder) {
		// The folder being left is pushed so navigateBack can return to it.
		directoryStack.push(currentDirectory);
		currentDirectory = folder;
		refreshIfBound();
	}

}
