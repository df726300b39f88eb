/*
 * Drives one callback through the system's phone-state broadcasts and checks what the app does at
 * each state. callBackFromStart gives the platform an account with credit, logs in through the
 * start screens and leaves the waiting screen of a callback. The test then sends ringing, off-hook
 * and idle in that order, settling or idling the main looper after each so the receivers have run
 * before anything is asserted. A second callback then checks the answer-by-media-key mode. The
 * last test checks that idle only goes to the home screen while start-up is off.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;
import talvimex.sip.services.AutoAnswerIntentService;
import talvimex.sip.services.BalanceService;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** The phone's state after a callback: ringing is answered, off-hook and idle clean up and return. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {
	/**
	 * Sent as the incoming number in every broadcast and also written as a call-log row, so the
	 * receivers see one line in both places.
	 */
	private static final String PLATFORM_LINE = "075512345678";
	private Application app;

	/** Sends the phone-state broadcast as the system does. */
	private void phoneState(String state) {
		// Both extras are set on every broadcast, so a receiver that reads the incoming number
		// always gets PLATFORM_LINE, whatever the state.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, PLATFORM_LINE));
	}

	/**
	 * Inserts a call-log row with only the number set, so the test can later count whether the
	 * code under test removed it.
	 */
	private void logRow(String number) {
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, number);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
	}

	private int logRows(String number) {
		// Matches the number exactly through a bound argument; the count is 0 when no row matches,
		// and try-with-resources closes the cursor.
		try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number = ?", new String[] { number }, null)) {
			return c.getCount();
		}
	}

	private static String startedService() {
		// getAllStartedServices keeps every start, so the last entry is the most recent one; the
		// method returns null when no service has started yet.
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		return started.isEmpty() ? null : started.get(started.size() - 1).getComponent().getClassName();
	}

	/** Starts the app, logs in and calls back with credit; returns the waiting screen. */
	private ActivityWaiting callBackFromStart() {
		PlatformServer platform = PhoneStandIn.install();
		app = RuntimeEnvironment.getApplication();
		// The password matches the one StartTest.logIn types, and the credit lets the callback go
		// ahead.
		platform.addAccount(CallBackTest.ME, "123456");
		platform.addCredit(CallBackTest.ME, 100);
		StartTest.launchAndLogin();
		return CallBackTest.callBack("13800201234");
	}

	@Test
	public void ringingAnsweredOffHookAndIdleCleanUpAndReturn() throws Exception {
		ActivityWaiting waiting = callBackFromStart();
		// Seeded before the call: the "-1" row must be gone after off-hook, and the PLATFORM_LINE
		// row must outlive idle until the delete thread is done.
		logRow("-1");
		logRow(PLATFORM_LINE);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		ShadowLooper.idleMainLooper();
		assertEquals(AutoAnswerIntentService.class.getName(), startedService());
		assertEquals(PLATFORM_LINE, CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pref_incoming_key"));
		assertTrue(waiting.isFinishing());
		PhoneStandIn.settle();

		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		PhoneStandIn.settle();
		assertEquals(0, logRows("-1"));

		// Drains the queue of started activities, so the two reads after idle see only what idle
		// started.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		// Two reads in a row: first the launcher activity, then the intent with the home category.
		assertEquals(ActivityLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(BalanceService.class.getName(), startedService());
		assertFalse(CallStatusReceiver.bListen);
		// Right after idle the row is still there, because the deletion runs on the thread named
		// "deletecalllog". The loop waits up to 15 s for each such thread; if none is alive, the
		// check below relies on the deletion having already finished.
		assertEquals(1, logRows(PLATFORM_LINE));
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("deletecalllog"))
				t.join(15000);
		assertEquals(0, logRows(PLATFORM_LINE));

		// Answer mode "2" (rb_answer2 in the settings) answers the second callback by dispatching
		// media key events instead of starting the auto-answer service.
		CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY, "2");
		CallBackTest.callBack("13800201234");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		PhoneStandIn.settle();
		List<KeyEvent> keys = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
		assertEquals(2, keys.size()); // one press: the first callback's screen is gone with its receiver
		// The first event is the headset-hook key and the second is its release, so the two events
		// make up one key press.
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(0).getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
	}

	@Test
	public void idleReopensTheAppOnlyWhileStartUpIsOn() {
		callBackFromStart();
		// Turned off only after the login, so start-up was still on while the app started.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY, false);
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		// Idle still goes to the home screen, but the next read is null, so no launcher activity
		// was started.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
