package uk.co.senab.blueNotifyFree;

import java.util.concurrent.CountDownLatch;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Test-side host: the device's contacts provider (Robolectric has none) as a small in-memory
 * database with the raw_contacts, data and status_updates tables; a delete by a caller that is not
 * a sync adapter only marks raw contacts deleted. And the device's sync manager: {@link #sync} runs
 * one requested sync on the sync adapter service that the manifest declares.
 */
public class ContactsHost extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
				+ " sourceid TEXT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " is_super_primary INTEGER, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
		db.execSQL("CREATE TABLE status_updates (presence_data_id INTEGER, status TEXT, status_ts INTEGER,"
				+ " status_res_package TEXT, status_icon INTEGER, status_label INTEGER)");
		return true;
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		return "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("raw_contacts") && uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER) == null) {
			ContentValues deleted = new ContentValues();
			deleted.put("deleted", 1);
			return update(uri, deleted, selection, args);
		}
		int count = db.delete(table, where(uri, selection), args);
		db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Binds the sync adapter service by its intent and runs one sync of the contacts for the account. */
	static void sync(Account account) throws Exception {
		Intent intent = new Intent("android.content.SyncAdapter").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
		CountDownLatch done = new CountDownLatch(1);
		ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager is the system
		ISyncAdapter.Stub.asInterface(service.onBind(intent)).startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				done.countDown();
			}
		}, ContactsContract.AUTHORITY, account, new Bundle());
		ShadowBinder.reset();
		Seed.until(() -> done.getCount() == 0);
	}
}
