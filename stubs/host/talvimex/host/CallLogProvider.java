/*
 * Part of the phone stand-in: the phone's call log (content://call_log/calls), which Robolectric
 * does not provide. One SQLite table with the CallLog.Calls columns the app reads and writes;
 * selections and sort orders are applied as a device's provider applies them.
 */
package talvimex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {
	protected SQLiteDatabase db;
	protected String table = "calls";

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER,"
				+ " type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table, selection, selectionArgs);
	}

	/**
	 * This stub answers null for every URI, whereas the Android call log provider answers the
	 * calls MIME type for its calls URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
