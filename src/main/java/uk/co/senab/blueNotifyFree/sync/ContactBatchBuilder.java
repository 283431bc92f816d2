/*
 * Queues contact insert, update and delete operations into a shared BatchOperation list so they
 * can all be applied later as one batch. An instance is bound to one raw contact. The account
 * constructor queues the raw-contact insert first and records its position, so later data rows
 * back-reference its generated ID. The ID constructor instead stamps each data row with a known
 * raw contact ID. Each public method refills one reused ContentValues, builds a single operation
 * through addDataRow, updateRow or deleteRow, appends it at once and returns this for chaining;
 * every URI carries the sync-adapter flag.
 */
package uk.co.senab.blueNotifyFree.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.util.Arrays;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.User;

public final class ContactBatchBuilder {

	private final Context context;
	private final BatchOperation operations;

	/**
	 * Scratch values shared by every method; each public method clears it first so nothing from an
	 * earlier row leaks into the next operation.
	 */
	private final ContentValues values = new ContentValues();
	/**
	 * creatingRawContact selects back-reference or fixed ID in addDataRow; yieldAllowed starts
	 * true and is set back to true after each operation is queued.
	 */
	private boolean creatingRawContact, yieldAllowed = true;
	/**
	 * Slot of the raw-contact insert in the batch list, meaningful only while creatingRawContact
	 * is true.
	 */
	private int rawContactIndex;
	private long rawContactId;
	private ContentProviderOperation.Builder pendingBuilder;

	public ContactBatchBuilder(final Context context, final BatchOperation operations) {
		this.context = context;
		this.operations = operations;
	}

	public ContactBatchBuilder(final Context context, final String id, final String accountName,
			final BatchOperation operations) {
		// The raw contact's slot is taken as the list size before its insert is added, so with 10
		// queued operations it lands at index 10 and each data row back-references result 10.
		this(context, operations);

		// We are creating a new RAW Contact
		rawContactIndex = this.operations.operations.size();
		creatingRawContact = true;

		values.put(ContactsContract.RawContacts.SOURCE_ID, id);
		values.put(ContactsContract.RawContacts.ACCOUNT_TYPE,
				"com.handmark.friendcaster.account");
		values.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
		// The insert is built from values before any data method clears them, and newInsertBuilder
		// adds the sync-adapter flag.
		pendingBuilder = newInsertBuilder(ContactsContract.RawContacts.CONTENT_URI, true)
				.withValues(values);
		this.operations.addOperation(pendingBuilder.build());
	}

	public ContactBatchBuilder(final Context context, final long rawContactId,
			final BatchOperation operations) {
		this(context, operations);

		// We are updating an existing Raw Contact
		creatingRawContact = false;
		this.rawContactId = rawContactId;
	}

	/**
	 * MIMETYPE is put by either branch, so with both names empty values stays empty and nothing is
	 * queued; one non-empty part is enough for a row.
	 */
	public final ContactBatchBuilder setName(final String firstName, final String lastName) {
		values.clear();
		if (!TextUtils.isEmpty(firstName)) {
			values.put(StructuredName.GIVEN_NAME, firstName);
			values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		}
		if (!TextUtils.isEmpty(lastName)) {
			values.put(StructuredName.FAMILY_NAME, lastName);
			values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		}

		// Only add row if we have data
		if (values.size() > 0) {
			addDataRow();
		}
		return this;
	}

	/**
	 * Queues an email row of type OTHER; a null or empty address queues nothing.
	 */
	public final ContactBatchBuilder setEmail(final String email) {
		values.clear();
		if (!TextUtils.isEmpty(email)) {
			values.put(Email.DATA, email);
			values.put(Email.TYPE, Email.TYPE_OTHER);
			values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			addDataRow();
		}
		return this;
	}

	/**
	 * The photo row is marked super-primary so it becomes the default row of its kind for the
	 * aggregate contact; null bytes queue nothing.
	 */
	public final ContactBatchBuilder setPhoto(final byte[] bytes) {
		values.clear();
		if (null != bytes) {
			values.put(Photo.PHOTO, bytes);
			values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
			addDataRow();
		}
		return this;
	}

	/**
	 * DATA1 holds the user ID, DATA2 the localized profile label and DATA3 the name; ContactSync
	 * later finds this row by its MIME type and DATA1.
	 */
	public final ContactBatchBuilder setProfile(final User profile) {
		values.clear();
		if (null != profile) {
			values.put(ContactsContract.Data.DATA1, profile.getId());
			values.put(ContactsContract.Data.DATA2, context.getString(R.string.profile));
			values.put(ContactsContract.Data.DATA3, profile.getName());
			values.put(ContactsContract.Data.MIMETYPE,
					"vnd.android.cursor.item/vnd.handmark.friendcaster.android.profile");
			addDataRow();
		}
		return this;
	}

	/**
	 * A birthday value of -1 is skipped; any other value queues an event row with the birthday
	 * text and TYPE_BIRTHDAY.
	 */
	public final ContactBatchBuilder setContactEvent(final User profile) {
		values.clear();
		if (null != profile && profile.getBirthday() != -1l) {
			values.put(Event.DATA1, profile.getBirthdayText());
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			values.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			addDataRow();
		}
		return this;
	}

	/**
	 * Clears values even though a delete carries none, so the next call starts empty.
	 */
	public final ContactBatchBuilder deleteRow(final Uri uri) {
		values.clear();
		final boolean yield = yieldAllowed;
		pendingBuilder = ContentProviderOperation
				.newDelete(withSyncAdapterFlag(uri))
				.withYieldAllowed(yield);

		yieldAllowed = true;
		operations.addOperation(pendingBuilder.build());
		return this;
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so nothing is queued then; only DATA1 is
	 * written, leaving the row's type and MIME type as stored.
	 */
	public final ContactBatchBuilder updateEmail(final String newEmail,
			final String currentEmail, final Uri uri) {
		if (!TextUtils.equals(currentEmail, newEmail)) {
			values.clear();
			values.put(Email.DATA1, newEmail);
			updateRow(uri);
		}
		return this;
	}

	/**
	 * Each changed part is written alone, so a change only to the last name updates FAMILY_NAME
	 * and leaves GIVEN_NAME as stored.
	 */
	public final ContactBatchBuilder updateName(final Uri uri, final String currentFirstName,
			final String currentLastName, final String newFirstName, final String newLastName) {
		values.clear();
		if (!TextUtils.equals(currentFirstName, newFirstName)) {
			values.put(StructuredName.GIVEN_NAME, newFirstName);
		}
		if (!TextUtils.equals(currentLastName, newLastName)) {
			values.put(StructuredName.FAMILY_NAME, newLastName);
		}

		// Only if we have data, update the row
		if (values.size() > 0) {
			updateRow(uri);
		}
		return this;
	}

	/**
	 * Unlike the other update methods, this rewrites the row whenever a birthday is known, without
	 * comparing to the stored value.
	 */
	public final ContactBatchBuilder updateContactEvent(final Uri dataUri, final User profile) {
		values.clear();
		if (null != profile && profile.getBirthday() != -1l) {
			values.put(Event.DATA1, profile.getBirthdayText());
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			values.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			updateRow(dataUri);
		}
		return this;
	}

	public final ContactBatchBuilder updatePhoto(final byte[] currentPhoto, final byte[] newPhoto,
			final Uri uri) {
		values.clear();
		if (null != newPhoto) {
			// A change is detected by comparing the bytes. An identical photo is not
			// written.
			if (null == currentPhoto || !Arrays.equals(newPhoto, currentPhoto)) {
				values.put(Photo.PHOTO, newPhoto);
				values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
				updateRow(uri);
			}
		}
		return this;
	}

	/**
	 * In update mode the fixed ID goes into values; in create mode the back-reference fills
	 * RAW_CONTACT_ID from the raw-contact insert's result when the batch is applied.
	 */
	private void addDataRow() {
		if (!creatingRawContact) {
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		}
		pendingBuilder = ContactBatchBuilder.newInsertBuilder(
				withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI), yieldAllowed).withValues(
				values);

		if (creatingRawContact) {
			pendingBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
					rawContactIndex);
		}
		yieldAllowed = true;
		operations.addOperation(pendingBuilder.build());
	}

	/**
	 * Updates only the row the URI points at, writing whatever the caller left in values.
	 */
	private void updateRow(final Uri uri) {
		final boolean yield = yieldAllowed;
		pendingBuilder = ContentProviderOperation
				.newUpdate(withSyncAdapterFlag(uri))
				.withYieldAllowed(yield)
				.withValues(values);

		yieldAllowed = true;
		operations.addOperation(pendingBuilder.build());
	}

	/**
	 * Also used by ContactSync for its status-update inserts.
	 */
	public static ContentProviderOperation.Builder newInsertBuilder(final Uri uri,
			final boolean yieldAllowed) {
		return ContentProviderOperation
				.newInsert(withSyncAdapterFlag(uri))
				.withYieldAllowed(yieldAllowed);
	}

	/**
	 * CALLER_IS_SYNCADAPTER=true tells the contacts provider the change comes from a sync adapter
	 * rather than from the user.
	 */
	private static Uri withSyncAdapterFlag(final Uri uri) {
		return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
				.build();
	}
	
}
