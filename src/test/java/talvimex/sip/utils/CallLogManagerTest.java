/*
 * Fills the call log provider with eleven calls and runs CallLogManager.getAllCallLog and
 * createListSort over them. Each entry is flattened to name|duration|direction, where only the
 * tocall icon counts as out, and the result is compared with one expected list.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.CallLog.Calls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.sip.ui.CallLogsTabTest;

/** The rules of the call logs tab's entries: CallLogManager.createListSort. */
@RunWith(RobolectricTestRunner.class)
public class CallLogManagerTest {

	@Test
	public void entriesGroupByNumberCountRepeatsAndTellTypeAndDuration() {
		PhoneStandIn.install();
		CallLogsTabTest.addCall("13900000001", "张三", Calls.OUTGOING_TYPE, 1, 3725);
		CallLogsTabTest.addCall("13900000001", "张三", Calls.MISSED_TYPE, 2, 0);
		// The padded number still joins 张三's entry, giving 张三(3); the entry shows the outgoing
		// call's 3725 s as 1小时2分5秒 (3600 + 120 + 5).
		CallLogsTabTest.addCall(" 13900000001 ", "张三", Calls.INCOMING_TYPE, 3, 20);
		// A name already ending in a bracketed number has it counted on: two calls under Bob(5)
		// give Bob(6), while Bob(work) gets (2) appended.
		CallLogsTabTest.addCall("13900000002", "Bob(5)", Calls.INCOMING_TYPE, 4, 30);
		CallLogsTabTest.addCall("13900000002", "Bob(5)", Calls.INCOMING_TYPE, 5, 30);
		// 3600 s is expected as 60分0秒 and 60 s as 60秒, so an exact hour or minute stays in the
		// smaller unit.
		CallLogsTabTest.addCall("13900000003", "Bob(work)", Calls.OUTGOING_TYPE, 6, 3600);
		CallLogsTabTest.addCall("13900000003", "Bob(work)", Calls.OUTGOING_TYPE, 7, 3600);
		CallLogsTabTest.addCall("13900000004", null, Calls.OUTGOING_TYPE, 8, 60);
		// An incoming call of 0 s is expected as 未接通, and a missed or voicemail call as 未接来电, both
		// with the incoming icon.
		CallLogsTabTest.addCall("13900000005", null, Calls.INCOMING_TYPE, 9, 0);
		CallLogsTabTest.addCall("13900000006", null, Calls.MISSED_TYPE, 10, 0);
		CallLogsTabTest.addCall("13900000007", null, Calls.VOICEMAIL_TYPE, 11, 0);
		Application app = RuntimeEnvironment.getApplication();
		List<String> entries = new ArrayList<String>();
		for (Map<String, Object> entry : CallLogManager.createListSort(app, CallLogManager.getAllCallLog(app))) {
			entries.add(entry.get(CallLogManager.LIST_ITEM_NAME) + "|" + entry.get(CallLogManager.LIST_ITEM_DURATION) + "|"
					+ (R.drawable.tocall == (Integer) entry.get(CallLogManager.LIST_ITEM_TYPE) ? "out" : "in"));
		}
		assertEquals(Arrays.asList("张三(3)|已拨电话 1小时2分5秒|out", "Bob(6)|已接来电 30秒|in", "Bob(work)(2)|已拨电话 60分0秒|out",
				"13900000004|已拨电话 60秒|out", "13900000005|未接通|in", "13900000006|未接来电|in", "13900000007|未接来电|in"), entries);
	}
}
