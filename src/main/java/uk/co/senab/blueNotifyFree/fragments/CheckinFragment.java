package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.LocalPlacesActivity;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * The check-in dialog: a place (picked in LocalPlacesActivity), a message and tagged friends
 * (picked with fplusfree://pickfriends), posted as a check-in of the user. It closes after a
 * successful check-in, as a dialog or by finishing its host.
 */
public class CheckinFragment extends FPlusFragment implements View.OnClickListener {

	private static final int REQUEST_PLACE = 1;
	private static final int REQUEST_TAGS = 2;

	private String placeId, placeName, latitude, longitude;
	private ArrayList<String> tagIds = new ArrayList<String>();
	private ArrayList<String> tagNames = new ArrayList<String>();

	private Button placeButton;
	private TextView taggedUsers;
	private EditText messageInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("tag_ids")) {
			placeId = savedInstanceState.getString("place_id");
			placeName = savedInstanceState.getString("place_name");
			latitude = savedInstanceState.getString("place_lat");
			longitude = savedInstanceState.getString("place_long");
			tagIds = savedInstanceState.getStringArrayList("tag_ids");
			tagNames = savedInstanceState.getStringArrayList("tag_names");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_checkin, container, false);
		placeButton = (Button) root.findViewById(R.id.place_button);
		taggedUsers = (TextView) root.findViewById(R.id.taggedUsersList);
		messageInput = (EditText) root.findViewById(R.id.messageValue);
		placeButton.setOnClickListener(this);
		root.findViewById(R.id.tag_users_button).setOnClickListener(this);
		root.findViewById(R.id.checkin_button).setOnClickListener(this);
		showChoices();
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("place_id", placeId);
		outState.putString("place_name", placeName);
		outState.putString("place_lat", latitude);
		outState.putString("place_long", longitude);
		outState.putStringArrayList("tag_ids", tagIds);
		outState.putStringArrayList("tag_names", tagNames);
		super.onSaveInstanceState(outState);
	}

	/** Nothing to load: the dialog only posts. */
	@Override
	public void refresh(boolean showDialog) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.place_button) {
			startActivityForResult(new Intent(getActivity(), LocalPlacesActivity.class), REQUEST_PLACE);
		} else if (id == R.id.tag_users_button) {
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://pickfriends")), REQUEST_TAGS);
		} else if (id == R.id.checkin_button) {
			checkIn();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String ids = data.getStringExtra("extra_result_friend_id");
		String names = data.getStringExtra("extra_result_friend_name");
		if (ids == null || names == null) {
			return;
		}
		if (requestCode == REQUEST_PLACE) {
			placeId = ids;
			placeName = names;
			latitude = data.getStringExtra("extra_result_loc_lat");
			longitude = data.getStringExtra("extra_result_loc_long");
		} else if (requestCode == REQUEST_TAGS) {
			// Ids and names come as parallel comma lists; a friend already tagged is not added twice.
			String[] idList = ids.split(",");
			String[] nameList = names.split(",");
			if (idList.length == nameList.length) {
				for (int i = 0; i < idList.length; i++) {
					if (!tagIds.contains(idList[i].trim())) {
						tagIds.add(idList[i].trim());
						tagNames.add(nameList[i].trim());
					}
				}
			}
		}
		showChoices();
	}

	private void showChoices() {
		if (placeButton == null) {
			return;
		}
		placeButton.setText(placeName != null ? placeName : getString(R.string.choose_place));
		taggedUsers.setText(TextUtils.join(", ", tagNames));
		taggedUsers.setVisibility(tagNames.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void checkIn() {
		if (placeId == null) {
			AppUtils.showToast(getActivity(), getString(R.string.choose_place), false);
			return;
		}
		String message = messageInput.getText().toString().trim();
		String tags = tagIds.isEmpty() ? null : TextUtils.join(",", tagIds);
		new CheckinTask(getActivity()).execute(new String[] { placeId, message.length() > 0 ? message : null, tags,
				latitude, longitude });
	}

	private void close() {
		if (getShowsDialog()) {
			dismiss();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	private final class CheckinTask extends FPlusAsyncTask {

		CheckinTask(Context context) {
			super(context, true, context.getString(R.string.posting));
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			String[] args = (String[]) params;
			FacebookRequestService service = getRequestService();
			if (service == null || !checkConnection()) {
				return Boolean.FALSE;
			}
			return service.storeRecord(args[0], args[1], args[2], args[3], args[4]);
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			boolean success = Boolean.TRUE.equals(result);
			AppUtils.showToast(context, context.getString(success ? R.string.facebook_post_successful
					: R.string.facebook_post_failed), false);
			if (success && isAdded()) {
				close();
			}
		}
	}
}
