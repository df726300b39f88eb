/*
 * Keeps a SQLite table that maps a number prefix to a place name and fills it once from a raw
 * resource. open must run before insertData, getLocal or insertLocal, because they all use the db
 * field it sets; close releases the database. insertData puts every insert in one transaction and
 * skips seeding when any row already exists.
 */
package talvimex.sip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import talvimex.changliao.R;

/**
 * Number-place table: a number prefix (area code or first 7 digits of a mobile number) and the
 * place it belongs to.
 */
public class DBAdapter {
	private static final String DB_NAME = "talvimex.db";
	/**
	 * A higher DB_VERSION runs onUpgrade, which leaves the existing table as it is.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_LOCAL = "local";
	public static final String KEY_PREFIX = "prefix";
	public static final String KEY_PLACE = "place";
	/**
	 * getLocal reads the place at index 2 of this projection.
	 */
	public static final String[] local_projection = {"_id", KEY_PREFIX, KEY_PLACE};

	private final Context context;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_LOCAL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ KEY_PREFIX + " TEXT, " + KEY_PLACE + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public DBAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/** Seeds the table from res/raw/office (lines "prefix,place") when it is still empty. */
	public void insertData() {
		// Any existing row skips the whole seed. An IOException ends the transaction without
		// success, so the rows roll back, the table stays empty and the next call seeds again.
		if (DatabaseUtils.queryNumEntries(db, TABLE_LOCAL) > 0) {
			return;
		}
		db.beginTransaction();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.office), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines that do not split into exactly two fields are skipped: blank lines,
				// "0755," (split drops the trailing empty field) and a place containing a comma.
				String[] parts = line.trim().split(",");
				if (parts.length == 2) {
					ContentValues cv = new ContentValues();
					cv.put(KEY_PREFIX, parts[0]);
					cv.put(KEY_PLACE, parts[1]);
					insertLocal(cv);
				}
			}
			reader.close();
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/** The place of a prefix, or "". */
	public String getLocal(String prefix) {
		String place = "";
		// With duplicate prefixes, the first row the query returns wins.
		Cursor c = db.query(TABLE_LOCAL, local_projection, KEY_PREFIX + "=?",
				new String[] {prefix}, null, null, null);
		if (c.moveToFirst()) {
			place = c.getString(2);
		}
		c.close();
		return place;
	}

	public long insertLocal(ContentValues values) {
		return db.insert(TABLE_LOCAL, null, values);
	}
}
