/*
 * Checks that the call-log tab lists logged calls and that a tap on a row dials its number.
 * addCall writes rows into the phone's call log, timed against the shadow clock. The test then
 * switches to the tab, settles pending work and reads each row's fields through text(). setUp runs
 * PhoneStandIn.install before each test, and StartTest.launchAndLogin supplies the logged-in home
 * screen that every check starts from.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;

/** The call logs tab (ActivityCallLogsList). */
@RunWith(RobolectricTestRunner.class)
public class CallLogsTabTest {

	@Before
	public void setUp() {
		PhoneStandIn.install();
	}

	/** A call as the phone logs it. */
	public static long addCall(String number, String name, int type, long minutesAgo, long duration) {
		// Times are counted back from Robolectric's shadow clock, so the row's relative date stays
		// stable. For example, minutesAgo 3 gives now minus 180000 ms. The date is returned so the
		// test can build the same relative-time text the row shows.
		long date = ShadowSystem.currentTimeMillis() - minutesAgo * 60000;
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.CACHED_NAME, name);
		values.put(Calls.TYPE, type);
		values.put(Calls.DATE, date);
		values.put(Calls.DURATION, duration);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
		return date;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void groupedCallsShowAndATapDialsTheNumber() {
		TabHomeActivity home = StartTest.launchAndLogin();
		long latest = addCall("13900000001", "张三", Calls.OUTGOING_TYPE, 3, 125);
		addCall("13900000001", "张三", Calls.MISSED_TYPE, 30, 0);
		addCall("13700000002", null, Calls.INCOMING_TYPE, 10, 0);
		home.getTabHost().setCurrentTabByTag(TabHomeActivity.TAB_CONGZHI);
		PhoneStandIn.settle();
		ListView list = (ListView) home.getTabHost().getCurrentView().findViewById(android.R.id.list);
		// There are two rows, not three: both calls to 13900000001 fold into one row.
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		// The newest call of the group leads the row, and its name carries the group size.
		assertEquals("张三(2)", text(first, R.id.call_log_name));
		assertEquals("13900000001", text(first, R.id.call_log_number));
		assertEquals(DateUtils.getRelativeTimeSpanString(home, latest, false).toString(), text(first, R.id.call_log_date));
		// The 125-second outgoing call shows as 2 minutes 5 seconds.
		assertEquals("已拨电话 2分5秒", text(first, R.id.call_log_duration));
		ImageView icon = (ImageView) first.findViewById(R.id.call_log_type_icon);
		assertEquals(R.drawable.tocall, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A call with no cached name shows its number in the name field.
		assertEquals("13700000002", text(list.getChildAt(1), R.id.call_log_name));

		// The tap fills the dialer's address and turns to the dialer tab.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("13700000002", ActivityDialer.getInstance().getAddress().getText().toString());
		assertEquals(TabHomeActivity.TAB_DIALER, home.getTabHost().getCurrentTabTag());

		// A call logged while the dialer is in front is listed when the tab shows again.
		addCall("13600000003", null, Calls.OUTGOING_TYPE, 1, 0);
		home.getTabHost().setCurrentTabByTag(TabHomeActivity.TAB_CONGZHI);
		PhoneStandIn.settle();
		// The same ListView is read again, and the call logged one minute ago now heads it as the
		// newest.
		assertEquals("13600000003", text(list.getChildAt(0), R.id.call_log_name));
	}
}
