/*
 * Starts the app from its launcher icon and takes it through the first login to the four tabs.
 * launch builds the launcher activity with a main/launcher intent, lets it settle, and returns the
 * TabHomeActivity it starts after finishing itself. logIn starts the queued login screen, first
 * taps through the welcome pages if they were queued, types the password and sends the login
 * result back to the home screen by hand. launchAndLogin chains the two, and other test classes
 * use it as their common starting point.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** The start from the launcher icon, the first login and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		PhoneStandIn.install();
	}

	public static TabHomeActivity launch() {
		// Built like the intent a home screen sends for an app icon.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity launcher = Robolectric.buildActivity(ActivityLauncher.class, launch).setup().get();
		PhoneStandIn.settle();
		// The launcher finishes itself; the home screen it started is taken from the queue of
		// started activities.
		assertTrue(launcher.isFinishing());
		return (TabHomeActivity) PhoneStandIn.startNext();
	}

	/** Starts the app and logs in through the login screen with the phone's own number. */
	public static TabHomeActivity launchAndLogin() {
		TabHomeActivity home = launch();
		logIn(home);
		return home;
	}

	@Test
	public void freshInstallShowsLoginThenTabsWithDialer() {
		TabHomeActivity home = launch();
		assertNotNull(home);
		// peek, not get, so logIn can still start the queued login screen.
		assertEquals(ActivityLogin.class.getName(),
				shadowOf(home.getApplication()).peekNextStartedActivity().getComponent().getClassName());
		// There are no tabs before login and four after it.
		assertEquals(0, home.getTabWidget().getTabCount());

		logIn(home);
		assertEquals(4, home.getTabWidget().getTabCount());
		assertEquals(TabHomeActivity.TAB_DIALER, home.getTabHost().getCurrentTabTag());
		ActivityDialer dialer = ActivityDialer.getInstance();
		assertNotNull(dialer);
		assertNotNull(dialer.findViewById(R.id.Dialer));
		assertNotNull(dialer.getAddress());
		assertTrue(((TextView) dialer.findViewById(R.id.tv_balance)).getText().toString().startsWith("余额"));
		assertEquals("13800138000", CallBackPreferencesWrapper.getInstance().getPhoneNumber());

		// Back on the tab host finishes the whole home screen.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	public static void logIn(TabHomeActivity home) {
		// The login screen must be the next queued activity; the welcome check below looks at the
		// one after it.
		ActivityLogin login = (ActivityLogin) PhoneStandIn.startNext();
		// The first run shows the welcome pages over the login screen; the user taps start.
		Intent next = shadowOf(home.getApplication()).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(ActivityWelcome.class.getName())) {
			PhoneStandIn.startNext().findViewById(R.id.button_start).performClick();
		}
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.user_login).performClick();
		PhoneStandIn.settle();
		// The login screen must report success itself; the home screen then gets the same result
		// through receiveResult, and the final settle lets it build its tabs.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf((Activity) home).receiveResult(new Intent(home, ActivityLogin.class), Activity.RESULT_OK, null);
		PhoneStandIn.settle();
	}

	@Test
	public void laterStartGoesStraightToTheDialerTab() {
		// A stored successful login makes the start skip the login screen, so nothing else is
		// queued.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, true);
		TabHomeActivity home = launch();
		assertEquals(4, home.getTabWidget().getTabCount());
		assertEquals(TabHomeActivity.TAB_DIALER, home.getTabHost().getCurrentTabTag());
		assertEquals(null, shadowOf(home.getApplication()).peekNextStartedActivity());
	}
}
