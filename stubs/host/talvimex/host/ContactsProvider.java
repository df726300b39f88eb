/*
 * Part of the phone stand-in: the phone's contacts (content://com.android.contacts), which Robolectric
 * does not provide. One raw contact is one contact. SQLite tables raw_contacts and data (the rows
 * ContactsWrapper.insertContact inserts; a name row names its contact) and views with the
 * ContactsContract columns the app reads: data/phones (Phone.CONTENT_URI), contacts and
 * contacts/<id>/photo. On a device the provider computes display_name and sort_key (pinyin for
 * Chinese names); here a raw contact may be inserted with both, else the name row sets them.
 */
package talvimex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, sort_key TEXT, photo_id INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
		db.execSQL("CREATE TRIGGER name AFTER INSERT ON data WHEN new.mimetype = 'vnd.android.cursor.item/name' BEGIN"
				+ " UPDATE raw_contacts SET display_name = coalesce(new.data1, new.data2),"
				+ " sort_key = coalesce(sort_key, new.data1, new.data2) WHERE _id = new.raw_contact_id; END");
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, sort_key, photo_id FROM raw_contacts");
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, raw_contact_id AS contact_id, raw_contact_id, display_name,"
				+ " sort_key, photo_id, mimetype, data1, data2, data3 FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id"
				+ " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
		db.execSQL("CREATE VIEW photo AS SELECT raw_contact_id AS contact_id, data15 FROM data"
				+ " WHERE mimetype = 'vnd.android.cursor.item/photo'");
		return true;
	}

	/** raw_contacts, data, data/phones, contacts and contacts/<id>/photo. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 3) {
			selection = "contact_id = ?";
			selectionArgs = new String[] { path.get(1) };
		}
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** raw_contacts and data. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), "_id", values));
	}

	/**
	 * Updates and deletes throw in this stub, whereas the Android contacts provider carries both
	 * out.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app does not change contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app does not delete contacts");
	}

	/**
	 * This stub answers null for every URI; the Android contacts provider answers a MIME type for
	 * each URI it serves.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
