/*
 * Places callback calls through the dialer and checks the waiting screen, the call log, the
 * floating window and the platform's call records. setUp gives every test an account on a fresh
 * platform and resets the static listening flag. Credit is added per test, so calls made without
 * it fail for balance. callBack returns the waiting screen only after the platform has answered.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** The callback call from the dialer's callback button to the waiting screen and the floating window. */
@RunWith(RobolectricTestRunner.class)
public class CallBackTest {
	static final String ME = PhoneStandIn.LINE1_NUMBER;
	private PlatformServer platform;
	private Application app;

	@Before
	public void setUp() {
		platform = PhoneStandIn.install();
		platform.addAccount(ME, "123456");
		app = RuntimeEnvironment.getApplication();
		// The flag is static and shared across tests; resetting it means the assertions see only
		// this test's calls.
		CallStatusReceiver.bListen = false;
	}

	/** Types the number on the dial pad's field, presses the callback button and lets the platform answer. */
	static ActivityWaiting callBack(String number) {
		ActivityDialer dialer = ActivityDialer.getInstance();
		dialer.getAddress().setText(number);
		dialer.findViewById(R.id.layout_wap_call).performClick();
		// Taken before settle, which then lets the platform answer the call request.
		ActivityWaiting waiting = (ActivityWaiting) PhoneStandIn.startNext();
		PhoneStandIn.settle();
		return waiting;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The floating call window the app shows over other apps, null when none. */
	static CallWindowBigView callWindow() {
		// Scans every view added to the window manager, where the call window lives.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (v instanceof CallWindowBigView)
				return (CallWindowBigView) v;
		return null;
	}

	@Test
	public void callBackShowsCalleeStatusLogRowAndCallWindow() throws Exception {
		platform.addCredit(ME, 100);
		StartTest.launchAndLogin();
		File cached = new File(app.getCacheDir(), "page.html");
		assertTrue(cached.createNewFile());

		ActivityWaiting waiting = callBack("138-0020-1234");
		View screen = waiting.getWindow().getDecorView();
		assertEquals("", ActivityDialer.getInstance().getAddressNumber());
		// No contact has the number, so the name and address show it as typed, dashes included,
		// while the call log stores digits only.
		assertEquals("138-0020-1234", text(screen, R.id.contact_name_display_name));
		assertEquals("138-0020-1234", text(screen, R.id.contact_name_sip_address));
		assertEquals("广州移动", text(screen, R.id.text_call_location));
		assertEquals(app.getString(R.string.call_success), text(screen, R.id.call_status_text));
		assertEquals(View.GONE, screen.findViewById(R.id.incall_speaker).getVisibility());
		try (Cursor row = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number = ?", new String[] { "13800201234" }, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(CallLog.Calls.OUTGOING_TYPE, row.getInt(row.getColumnIndex(CallLog.Calls.TYPE)));
		}
		assertFalse(cached.exists());
		assertTrue(CallStatusReceiver.bListen);

		CallWindowBigView window = callWindow();
		// The window groups the digits 3-4-4 and shows the plain digits in the name field.
		assertEquals("138 0020 1234", text(window, R.id.tv_number));
		assertEquals("13800201234", text(window, R.id.tv_name));
		window.findViewById(R.id.back).performClick();
		assertEquals(null, callWindow());

		waiting.findViewById(R.id.endButton).performClick();
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void nextCallBackWindowShowsTheNewCallee() {
		platform.addCredit(ME, 100);
		StartTest.launchAndLogin();
		callBack("075583214567");
		// A second call refreshes the window with the new number; a four-digit area code is
		// grouped 4, then the rest.
		assertEquals("0755 83214567", text(callWindow(), R.id.tv_number));
		callBack("13902105566");
		assertEquals("139 0210 5566", text(callWindow(), R.id.tv_number));
	}

	@Test
	public void refusalsNoBalanceAndAreaCodeBeforeShortNumbers() throws Exception {
		StartTest.launchAndLogin();
		callBack("1234");
		// "1234" is rejected as malformed, while eight digits with no stored area code ask for
		// one.
		assertEquals("呼叫号码格式不正确！", ShadowToast.getTextOfLatestToast());
		callBack("12345678");
		assertEquals("请先设置区号后再拨打本地座机！", ShadowToast.getTextOfLatestToast());
		// A waiting screen started with only an unrelated extra is rejected the same way.
		Robolectric.buildActivity(ActivityWaiting.class, new Intent(app, ActivityWaiting.class).putExtra("other", "x")).setup();
		PhoneStandIn.settle();
		assertEquals("呼叫号码格式不正确！", ShadowToast.getTextOfLatestToast());

		ActivityWaiting waiting = callBack("01012345678");
		assertEquals("北京", text(waiting.getWindow().getDecorView(), R.id.text_call_location));
		// The number passes the checks, but with no credit the call fails with the balance reason
		// and the flag stays off.
		assertEquals(app.getString(R.string.call_fail, "余额不足，不能进行通话"), waiting.tvStatus.getText().toString());
		assertFalse(CallStatusReceiver.bListen);

		platform.addCredit(ME, 100);
		// With credit and area code 020, short numbers get the prefix: "12345" is placed as
		// 02012345 and "12345678" as 02012345678, while "123456789" goes out unchanged.
		CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_AREA_CODE_KEY, "020");
		for (String number : new String[] { "12345", "12345678", "123456789" })
			callBack(number);
		assertEquals("归属地未知", text(ActivityWaiting.getInstance().getWindow().getDecorView(), R.id.text_call_location));
		// The platform's record page lists three calls, so the refused calls above were not
		// placed.
		String placed = new String(new URL(platform.getBaseUrl() + "/webapi/listcdr.jsp?userid=" + ME).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		assertTrue(placed, placed.contains("（3）") && placed.contains(">02012345 ") && placed.contains(">02012345678 ")
				&& placed.contains(">123456789 "));
	}

	@Test
	public void placeOutsideTheTableComesFromTheLocationServiceAndIsStored() {
		StartTest.launchAndLogin();
		// A prefix outside the local table is answered by the location service; an unknown one
		// shows the unknown-place text.
		assertEquals("广东珠海移动", callBack("13512345678").tvLocal.getText().toString());
		assertEquals("归属地未知", callBack("15800001111").tvLocal.getText().toString());
		DBAdapter places = new DBAdapter(app).open();
		// Results are stored under the first seven digits, with an unknown place stored as an
		// empty string.
		assertEquals("广东珠海移动", places.getLocal("1351234"));
		assertEquals("", places.getLocal("1580000"));
		places.close();
	}

	@Test
	public void callWindowGroupsTheNumber() {
		// Mobile numbers group 3-4-4, three- and four-digit area codes are split from the rest,
		// and short numbers stay whole.
		String[][] cases = { { "13800201234", "138 0020 1234" }, { "01012345678", "010 12345678" },
				{ "075512345678", "0755 12345678" }, { "12345", "12345" } };
		for (String[] c : cases) {
			// The window reads the static number in its constructor, so the number is set before
			// each view is built.
			CallWindowBigView.callNumber = c[0];
			assertEquals(c[1], text(new CallWindowBigView(app), R.id.tv_number));
		}
	}
}
