/*
 * Builds one entry for the system call log. Set the number and type first; insertCallLog then
 * writes them through the call log provider with the current time and a duration of zero.
 */
package talvimex.sip.models;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

/**
 * One row for the system call log.
 */
public class MyCallLogInfo {
	private Context context;
	private String number;
	private int type;

	public MyCallLogInfo(Context context) {
		this.context = context;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Expected to be one of the CallLog.Calls type values; it stays 0 if never set.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/** Writes the row: number, type, date now, duration 0 and the "new" flag. */
	public void insertCallLog(boolean isNew) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, 0);
		values.put(CallLog.Calls.NEW, isNew ? 1 : 0);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}
}
