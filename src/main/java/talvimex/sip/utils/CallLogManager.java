/*
 * Reads, deletes and formats rows of the Android call-log content provider. The three query
 * methods return cursors over one seven-column projection in the provider's default sort order.
 * The createSimpleAdapter overloads turn such a cursor into maps keyed by the LIST_ITEM_*
 * constants and bind them to the call_log_entry2 row layout. The sorted builders fold repeated
 * numbers into one row with a "(n)" count on its name, while createList keeps one row per call.
 * Every list builder reads the call type at column position 5, which is TYPE only in the
 * projection these query methods build.
 */
package talvimex.sip.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.changliao.R;
import talvimex.sip.contacts.ContactsWrapper;

public class CallLogManager {

	/**
	 * Map keys for each row's fields; both createSimpleAdapter overloads bind them, position by
	 * position, to the five views of the row layout.
	 */
	public static final String LIST_ITEM_NAME = "item_name";
    public static final String LIST_ITEM_NUMBER = "item_number";
    public static final String LIST_ITEM_TYPE = "item_type";
    public static final String LIST_ITEM_DATE = "item_date";
    public static final String LIST_ITEM_DURATION = "item_duration";
    
	private static final Uri CALLLOG_URL = CallLog.Calls.CONTENT_URI;
    
    /**
     * Returns all rows except those whose number begins with '-', the same rows
     * deletePrivateCallLog removes. The caller owns the cursor, which ContentResolver.query may
     * return as null.
     */
    public static Cursor getAllCallLog(Context context) { 
		String[] logs_projection = { CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
				CallLog.Calls.DURATION };
		String incomingNumber = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_INCOMING_NUMBER);
		String selection;
		String[] selectionArgs;
		// The preference value goes in as a bound argument, not spliced into the SQL; when
		// StringTools.isNull reports it absent the selection has no placeholder, so selectionArgs
		// must be null.
		if(!StringTools.isNull(incomingNumber)){
			selection = CallLog.Calls.NUMBER + " NOT LIKE '-%'"
			+ " AND " +  CallLog.Calls.NUMBER + " != ?";
			selectionArgs = new String[] { incomingNumber };
		}else{
			selection = CallLog.Calls.NUMBER + " NOT LIKE '-%' ";
			selectionArgs = null;
		}
		String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;// "date DESC";
		Cursor cursor = context.getContentResolver().query(CALLLOG_URL, logs_projection,
				selection, selectionArgs, sortOrder);
		return cursor;
	}
	
	/**
	 * Same '-' filter as getAllCallLog without the preference exclusion, narrowed to one call
	 * type; type is appended as an integer literal, so CallLog.Calls.MISSED_TYPE selects only
	 * missed calls.
	 */
	public static Cursor getCallLog(Context context, int type) {
		String[] logs_projection = { CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
				CallLog.Calls.DURATION };
		String selection = CallLog.Calls.NUMBER + " NOT LIKE '-%'"
				+ " AND " + CallLog.Calls.TYPE + "=" + type;
		String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;// "date DESC";
		Cursor cursor = context.getContentResolver().query(CALLLOG_URL,
				logs_projection, selection, null, sortOrder);
		return cursor;
	}
	
	/**
	 * Uses the caller's selection unchanged with no arguments, so rows with '-' numbers come back
	 * unless the selection excludes them, and a null selection returns every row.
	 */
	public static Cursor getCallLog(Context context, String selection) {
		String[] logs_projection = { CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
				CallLog.Calls.DURATION };
		String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;// "date DESC";
		Cursor cursor = context.getContentResolver().query(CALLLOG_URL,
				logs_projection, selection, null, sortOrder);
		return cursor;
	}
	
	/**
	 * Deletes whatever the caller's where clause matches; a null selection removes every call-log
	 * row.
	 */
	public static void deleteCallLog(Context context, String selection,
			String[] selectionArgs) {
		context.getContentResolver().delete(CALLLOG_URL, selection,
				selectionArgs);
	}
	
	/**
	 * Deletes calls whose number equals, as an exact string, any phone number ContactsWrapper
	 * lists for the contact, so a log entry formatted differently from the stored contact number
	 * stays.
	 */
	public static void deleteContactCallLogs(Context context, Long contactId) {
		String selection = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		ArrayList<ContactsWrapper.PhoneInfo> list = ContactsWrapper.getInstance()
				.getPhoneNumbers(context, contactId.toString());
		for (ContactsWrapper.PhoneInfo info : list) {
			String number = info.getNumber();
			selection = selection + CallLog.Calls.NUMBER + " = ? OR ";
			// String.valueOf turns a null number into the text "null", which still fills its
			// placeholder and keeps placeholders and arguments in step.
			selectionArgs.add(String.valueOf(number));
		}
		// The always-false tail closes the trailing OR: two numbers give "number = ? OR number = ?
		// OR  1 != 1" with two arguments, and a contact with no numbers yields a clause that
		// deletes nothing.
		selection = selection + " 1 != 1";
		context.getContentResolver().delete(CALLLOG_URL, selection,
				selectionArgs.toArray(new String[selectionArgs.size()]));
	}

	/**
	 * Removes every row whose number starts with '-', the rows the getAllCallLog and
	 * getCallLog(Context, int) queries filter out.
	 */
	public static void deletePrivateCallLog(Context context){
		String selection = CallLog.Calls.NUMBER + " LIKE '-%'";
		context.getContentResolver().delete(CALLLOG_URL, selection,
				null);
	}
	
	public static void deleteCallLog(Context context, String number){
		String selection = CallLog.Calls.NUMBER + " = ?";
		context.getContentResolver().delete(CALLLOG_URL, selection,
				new String[] { String.valueOf(number) });
	}

	/**
	 * MyConfig.getPrefix() is spliced into the LIKE pattern, so rows whose number begins with that
	 * prefix are deleted, and any '%' or '_' in it acts as a wildcard.
	 */
	public static void deleteWapCallLogs(Context context) {
		String selection = CallLog.Calls.NUMBER + " LIKE '" + MyConfig.getPrefix() + "%'";
		context.getContentResolver().delete(
				CallLog.Calls.CONTENT_URI, selection, null);
	}

	public static void deleteAllCallLogs(Context context) {
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
	}
	
	/**
	 * Builds the row list with the grouped or the per-call builder and binds it; both builders
	 * used here close the cursor, so it must not be read afterwards.
	 */
	public static SimpleAdapter createSimpleAdapter(Context context, Cursor cursor, boolean isSort) {
		ArrayList<Map<String, Object>> mylist;
		if (isSort) {
			mylist = createListSort(context, cursor);
		} else {
			mylist = createList(context, cursor);
		}
		// From-keys and view ids pair by position; LIST_ITEM_TYPE carries a drawable resource id,
		// the other keys carry text.
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, mylist,
				R.layout.call_log_entry2, new String[] {
						CallLogManager.LIST_ITEM_NAME,
						CallLogManager.LIST_ITEM_NUMBER,
						CallLogManager.LIST_ITEM_TYPE,
						CallLogManager.LIST_ITEM_DATE,
						CallLogManager.LIST_ITEM_DURATION }, 
				new int[] {
						R.id.call_log_name,
						R.id.call_log_number,
						R.id.call_log_type_icon, 
						R.id.call_log_date,
						R.id.call_log_duration });
		return simpleAdapter;
	}
	
	/**
	 * Like the overload above, but the grouped list stops after callLogCount cursor rows; on that
	 * path the cursor is left open and stays the caller's to close, while the per-call path closes
	 * it.
	 */
	public static SimpleAdapter createSimpleAdapter(Context context, Cursor cursor, boolean isSort, int callLogCount) {
		ArrayList<Map<String, Object>> mylist;
		if (isSort) {
			mylist = createListSort(context, cursor, callLogCount);
		} else {
			mylist = createList(context, cursor);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, mylist,
				R.layout.call_log_entry2, new String[] {
						CallLogManager.LIST_ITEM_NAME,
						CallLogManager.LIST_ITEM_NUMBER,
						CallLogManager.LIST_ITEM_TYPE,
						CallLogManager.LIST_ITEM_DATE,
						CallLogManager.LIST_ITEM_DURATION }, 
				new int[] {
						R.id.call_log_name,
						R.id.call_log_number,
						R.id.call_log_type_icon, 
						R.id.call_log_date,
						R.id.call_log_duration });
		return simpleAdapter;
	}

	/**
	 * Produces one row per distinct trimmed number in cursor order, so with newest-first order the
	 * newest call of each number supplies name, type, date and duration, and each later call of
	 * that number only raises the count on the row's name.
	 */
	public static ArrayList<Map<String, Object>> createListSort(Context context, Cursor cursor) {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		ArrayList<String> list = new ArrayList<String>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)).trim();// 号码
				// Seen numbers are matched as exact trimmed strings, but the row to update is
				// found by comparing both numbers after StringTools.Remove0ToPhoneNumber, and only
				// the first row matching there is updated.
				if (list.contains(number)) {
					for (Map<String, Object> map : listItem) {
						String cacheNumber = StringTools.Remove0ToPhoneNumber(map.get(CallLogManager.LIST_ITEM_NUMBER).toString().trim());
						if (cacheNumber.equals(StringTools.Remove0ToPhoneNumber(number))) {
							String itemName = map.get(CallLogManager.LIST_ITEM_NAME).toString();
							// A name ending in a parenthesised number has it raised by one;
							// otherwise "(2)" is appended. "Amy" becomes "Amy(2)" then "Amy(3)";
							// "Bob (work)" fails to parse, becomes "Bob (work)(2)", then counts on
							// from that suffix.
							if (itemName.indexOf("(") > -1 && itemName.indexOf(")") > -1 && itemName.lastIndexOf("(") < itemName.lastIndexOf(")")) {
								String repeats = itemName.substring(itemName.lastIndexOf("(") + 1, itemName.lastIndexOf(")"));
								try {
									int i = Integer.parseInt(repeats);
									itemName = itemName.substring(0, itemName.lastIndexOf("(")) + "(" + (i + 1) + ")";
									map.put(CallLogManager.LIST_ITEM_NAME, itemName);
								} catch (Exception e) {
									map.put(CallLogManager.LIST_ITEM_NAME, itemName + "(2)");
								}
							} else {
								map.put(CallLogManager.LIST_ITEM_NAME, itemName + "(2)");
							}
							break;
						}
					}
				} else {
					list.add(number);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String contactName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
					// Without a cached name the number itself is shown, so any count suffix lands
					// on the number.
					if (StringTools.isNull(contactName)) {
						contactName = number;
					}
					map.put(CallLogManager.LIST_ITEM_NAME, contactName);
					map.put(CallLogManager.LIST_ITEM_NUMBER, number);
					// Position 5 is TYPE in the shared projection; a cursor with another column
					// order is read at the wrong column here.
					int callType = Integer.parseInt(cursor.getString(5));
					String strCallType;
					// Only outgoing calls get the tocall icon; incoming, missed and any other type
					// share incall, and an unmatched type takes the missed-call label.
					switch (callType) {
					case CallLog.Calls.INCOMING_TYPE: // 来电
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
						strCallType = context.getString(R.string.text_incoming_call);
						break;
					case CallLog.Calls.OUTGOING_TYPE: // 拨出
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.tocall);
						strCallType = context.getString(R.string.text_outgoing_call);
						break;
					case CallLog.Calls.MISSED_TYPE: // 未接
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
						strCallType = context.getString(R.string.text_missed_call);
						break;
					default:
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
						strCallType = context.getString(R.string.text_missed_call);
						break;
					}
					// Shown relative to the current time; false asks DateUtils for the form
					// without a preposition.
					map.put(CallLogManager.LIST_ITEM_DATE, DateUtils.getRelativeTimeSpanString(context, cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)), false));
					long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)); // 通话时长
					String info = "";
					// Duration is in seconds and is split by the largest unit it exceeds: 3725
					// gives 1 hour, 2 minutes, 5 seconds. The comparisons are strict, so exactly
					// 3600 uses the minute form as 60 minutes 0 seconds, and exactly 60 uses the
					// second form.
					if (duration > 3600) {
						info = strCallType + context.getString(R.string.text_time_hour, (duration / 3600), (duration % 3600 / 60), (duration % 3600 % 60));
					} else if (duration > 60) {
						info = strCallType + context.getString(R.string.text_time_minute, (duration / 60), (duration % 60));
					} else if (duration > 0) {
						info = strCallType + context.getString(R.string.text_time_second, duration);
					} else {
						// A zero duration shows the type label alone for missed and unmatched
						// types; incoming and outgoing calls show text_time_no_second with no type
						// label.
						if (strCallType.equals(context.getString(R.string.text_missed_call))) {
							info = strCallType;
						} else {
							info = context.getString(R.string.text_time_no_second);
						}
					}
					map.put(CallLogManager.LIST_ITEM_DURATION, info);
					listItem.add(map);
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return listItem;
	}
	
	/**
	 * Same grouping as createListSort(Context, Cursor), but reading stops once callLogCount cursor
	 * rows have been read, merged repeats included; this builder does not close the cursor.
	 */
	public static ArrayList<Map<String, Object>> createListSort(Context context, Cursor cursor, int callLogCount) {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		ArrayList<String> list = new ArrayList<String>();
		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Counted per row read, not per row produced: with callLogCount 3 and numbers A,
				// A, B, C the result is A(2) and B. The do-while reads the first row even when
				// callLogCount is zero or less.
				count ++;
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)).trim();// 号码
				if (list.contains(number)) {
					for (Map<String, Object> map : listItem) {
						String cacheNumber = StringTools.Remove0ToPhoneNumber(map.get(CallLogManager.LIST_ITEM_NUMBER).toString().trim());
						if (cacheNumber.equals(StringTools.Remove0ToPhoneNumber(number))) {
							String itemName = map.get(CallLogManager.LIST_ITEM_NAME).toString();
							if (itemName.indexOf("(") > -1 && itemName.indexOf(")") > -1 && itemName.lastIndexOf("(") < itemName.lastIndexOf(")")) {
								String repeats = itemName.substring(itemName.lastIndexOf("(") + 1, itemName.lastIndexOf(")"));
								try {
									int i = Integer.parseInt(repeats);
									itemName = itemName.substring(0, itemName.lastIndexOf("(")) + "(" + (i + 1) + ")";
									map.put(CallLogManager.LIST_ITEM_NAME, itemName);
								} catch (Exception e) {
									map.put(CallLogManager.LIST_ITEM_NAME, itemName + "(2)");
								}
							} else {
								map.put(CallLogManager.LIST_ITEM_NAME, itemName + "(2)");
							}
							break;
						}
					}
				} else {
					list.add(number);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String contactName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
					if (StringTools.isNull(contactName)) {
						contactName = number;
					}
					map.put(CallLogManager.LIST_ITEM_NAME, contactName);
					map.put(CallLogManager.LIST_ITEM_NUMBER, number);
					int callType = Integer.parseInt(cursor.getString(5));
					String strCallType;
					switch (callType) {
					case CallLog.Calls.INCOMING_TYPE: // 来电
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
						strCallType = context.getString(R.string.text_incoming_call);
						break;
					case CallLog.Calls.OUTGOING_TYPE: // 拨出
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.tocall);
						strCallType = context.getString(R.string.text_outgoing_call);
						break;
					case CallLog.Calls.MISSED_TYPE: // 未接
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
						strCallType = context.getString(R.string.text_missed_call);
						break;
					default:
						map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
						strCallType = context.getString(R.string.text_missed_call);
						break;
					}
					map.put(CallLogManager.LIST_ITEM_DATE, DateUtils.getRelativeTimeSpanString(context, cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)), false));
					long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)); // 通话时长
					String info = "";
					if (duration > 3600) {
						info = strCallType + context.getString(R.string.text_time_hour, (duration / 3600), (duration % 3600 / 60), (duration % 3600 % 60));
					} else if (duration > 60) {
						info = strCallType + context.getString(R.string.text_time_minute, (duration / 60), (duration % 60));
					} else if (duration > 0) {
						info = strCallType + context.getString(R.string.text_time_second, duration);
					} else {
						if (strCallType.equals(context.getString(R.string.text_missed_call))) {
							info = strCallType;
						} else {
							info = context.getString(R.string.text_time_no_second);
						}
					}
					map.put(CallLogManager.LIST_ITEM_DURATION, info);
					listItem.add(map);
				}
			} while (cursor.moveToNext() && count < callLogCount);
		}
		return listItem;
	}

	/**
	 * One row per call with no merging, in cursor order; unlike the grouped builders the number is
	 * not trimmed, and a cached name is shown as "Name(number)".
	 */
	private static ArrayList<Map<String, Object>> createList(Context context, Cursor cursor) {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));// 号码
				HashMap<String, Object> map = new HashMap<String, Object>();
				String contactName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				if (StringTools.isNull(contactName)) {
					contactName = number;
				}else{
					contactName = contactName + "(" + number + ")";
				}

				map.put(CallLogManager.LIST_ITEM_NAME, contactName);
				map.put(CallLogManager.LIST_ITEM_NUMBER, number);
				int callType = Integer.parseInt(cursor.getString(5));

				String info = "";

				String strCallType;
				switch (callType) {
				case CallLog.Calls.INCOMING_TYPE: // 来电
					map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
					strCallType = context.getString(R.string.text_incoming_call);
					break;
				case CallLog.Calls.OUTGOING_TYPE: // 拨出
					map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.tocall);
					strCallType = context.getString(R.string.text_outgoing_call);
					break;
				case CallLog.Calls.MISSED_TYPE: // 未接
					map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
					strCallType = context.getString(R.string.text_missed_call);
					break;
				default:
					map.put(CallLogManager.LIST_ITEM_TYPE, R.drawable.incall);
					strCallType = context.getString(R.string.text_missed_call);
					break;
				}
				map.put(CallLogManager.LIST_ITEM_DATE, DateUtils.getRelativeTimeSpanString(context, cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)), false));

				long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)); // 通话时长

				if (duration > 3600) {
					info = strCallType + context.getString(R.string.text_time_hour, (duration / 3600), (duration % 3600 / 60), (duration % 3600 % 60));
				} else if (duration > 60) {
					info = strCallType + context.getString(R.string.text_time_minute, (duration / 60), (duration % 60));
				} else if (duration > 0) {
					info = strCallType + context.getString(R.string.text_time_second, duration);
				} else {
					if (strCallType.equals(context.getString(R.string.text_missed_call))) {
						info = strCallType;
					} else {
						info = context.getString(R.string.text_time_no_second);
					}
				}
				map.put(CallLogManager.LIST_ITEM_DURATION, info);

				listItem.add(map);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return listItem;
	}
}
