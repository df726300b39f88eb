/*
 * Checks the dialer tab: the dial pad, the system call, dial links, the call chooser and the
 * service chat. Preferences set through CallBackPreferencesWrapper choose the tone, vibration and
 * dial mode. dial() sets one mode and one network, presses the callback button or takes the
 * tel-link path, then reduces what happened to a single word through outcome(). Every test first
 * logs in through StartTest.launchAndLogin, so the dialer instance exists.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.way.activity.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.sip.ui.utils.AddressText;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/** The dialer tab: the dial pad, the system call, dial links, the call chooser and the service chat. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	/**
	 * The fixed number every dialing case types into the address.
	 */
	private static final String CALLEE = "13800201234";
	private Application app;
	private CallBackPreferencesWrapper prefs;

	@Before
	public void setUp() {
		PhoneStandIn.install();
		app = RuntimeEnvironment.getApplication();
		prefs = CallBackPreferencesWrapper.getInstance();
	}

	private float sp(int size) {
		// Converts a size in sp to pixels with the device's display metrics, the unit getTextSize
		// reports.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
	}

	@Test
	public void dialPadTypesErasesAndClearsWithToneAndVibrationAsSet() {
		StartTest.launchAndLogin();
		ActivityDialer dialer = ActivityDialer.getInstance();
		AddressText address = dialer.getAddress();
		// The keys are clicked in pad order, which gives "123456789*0#".
		int[] keys = { R.id.Digit1, R.id.Digit2, R.id.Digit3, R.id.Digit4, R.id.Digit5, R.id.Digit6, R.id.Digit7, R.id.Digit8,
				R.id.Digit9, R.id.DigitStar, R.id.Digit0, R.id.DigitHash };
		for (int key : keys)
			dialer.findViewById(key).performClick();
		assertEquals("123456789*0#", address.getText().toString());
		// A filled address shows 30sp text, and an empty one drops back to 22sp at 341.
		assertEquals(sp(30), address.getTextSize(), 0.01);
		// By default a key press plays no tone and does not vibrate.
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());

		View erase = dialer.findViewById(R.id.Erase);
		erase.performClick();
		assertEquals("123456789*0", address.getText().toString());
		// A long press on erase clears the whole address.
		erase.performLongClick();
		assertEquals("", address.getText().toString());
		assertEquals(sp(22), address.getTextSize(), 0.01);

		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE, "1");
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE, "1");
		dialer.findViewById(R.id.Digit5).performClick();
		// With tone and vibrate modes at "1", pressing 5 plays the DTMF 5 tone and vibrates for 30
		// ms.
		assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(30, shadowOf(vibrator).getMilliseconds());

		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE, "0");
		Settings.System.putInt(app.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 0);
		dialer.findViewById(R.id.DigitHash).performClick();
		// With tone mode "0" and the system dial-tone setting off, # plays nothing, so the one
		// earlier tone is still the only one.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("5#", address.getText().toString());
	}

	/** Opens a dial link with the app as the system does: the launcher takes it and hands it to the dialer tab. */
	private void openLink(String link) {
		// setup() runs the launcher through its lifecycle with the VIEW intent. The settled work
		// then queues the next activity, and startNext brings it up.
		Robolectric.buildActivity(ActivityLauncher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		PhoneStandIn.settle();
		PhoneStandIn.startNext();
	}

	@Test
	public void systemCallAndDialLinks() {
		StartTest.launchAndLogin();
		ActivityDialer.getInstance().getAddress().setText(CALLEE);
		ActivityDialer.getInstance().findViewById(R.id.layout_sys_call).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + CALLEE, call.getDataString());
		// Handing the number to the system phone clears the dialer's address.
		assertEquals("", ActivityDialer.getInstance().getAddressNumber());

		openLink("sip:8001");
		assertEquals("8001", ActivityDialer.getInstance().getAddressNumber());
		openLink("call:8002");
		assertEquals("8002", ActivityDialer.getInstance().getAddressNumber());
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY, "0");
		openLink("tel:" + CALLEE);
		assertEquals(CALLEE, ActivityDialer.getInstance().getAddressNumber());
		// With PREF_CHOOSE_DIAL_SYSTEM_KEY at "0", a tel: link only fills the dialer and starts
		// nothing. At "1" it starts the waiting screen and passes the number as an extra.
		assertNull(shadowOf(app).getNextStartedActivity());
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY, "1");
		openLink("tel:" + CALLEE);
		Intent wait = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityWaiting.class.getName(), wait.getComponent().getClassName());
		assertEquals(CALLEE, wait.getStringExtra(ConstValues.DATA_CONTACT_NUMBER));
	}

	/** What the dialer did: opened the waiting screen, called through the phone, showed the chooser, warned, or nothing. */
	private String outcome() {
		// The chooser is checked first and dismissed, so the next dial starts without it. The
		// started intent is consumed and the toast reset, so neither can leak into the next case.
		DialogCallChooser chooser = DialogCallChooser.getInstance();
		Intent next = shadowOf(app).getNextStartedActivity();
		String toast = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		if (chooser != null) {
			chooser.dismiss();
			return "chooser";
		}
		if (next != null)
			return Intent.ACTION_CALL.equals(next.getAction()) ? "call" : next.getComponent().getClassName().equals(ActivityWaiting.class.getName()) ? "wait" : "?";
		return toast == null ? "none" : "toast";
	}

	/** Dials by the callback button (or a tel: link) with the dial mode and the network type given (-1: none). */
	private String dial(boolean telLink, String mode, int network, int subtype) {
		// Each path reads its own mode key: tel links read PREF_CHOOSE_DIAL_SYSTEM_KEY, the
		// callback button reads PREF_CHOOSE_DIAL_KEY. A network of -1 clears the active network
		// info, which means no connection.
		prefs.setPreferenceStringValue(telLink ? CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY : CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY, mode);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, subtype, true, NetworkInfo.State.CONNECTED));
		ActivityDialer dialer = ActivityDialer.getInstance();
		dialer.getAddress().setText(CALLEE);
		if (telLink)
			dialer.chooseSystemDialer();
		else
			dialer.findViewById(R.id.layout_wap_call).performClick();
		return outcome();
	}

	@Test
	public void dialModesByNetwork() {
		StartTest.launchAndLogin();
		int none = -1, wifi = ConnectivityManager.TYPE_WIFI, mobile = ConnectivityManager.TYPE_MOBILE, other = ConnectivityManager.TYPE_BLUETOOTH;
		int gprs = TelephonyManager.NETWORK_TYPE_GPRS, umts = TelephonyManager.NETWORK_TYPE_UMTS;
		// Button path: mode "0" does nothing, "1" calls back even offline, "2" calls back on wifi
		// but only warns offline, and an unknown "9" warns. Mode "3" calls back on wifi or UMTS
		// and falls to the phone call with no network.
		assertEquals("none", dial(false, "0", wifi, 0));
		assertEquals("wait", dial(false, "1", none, 0));
		assertEquals("wait", dial(false, "2", wifi, 0));
		assertEquals("toast", dial(false, "2", none, 0));
		assertEquals("toast", dial(false, "9", none, 0));
		assertEquals("wait", dial(false, "3", wifi, 0));
		assertEquals("wait", dial(false, "3", mobile, umts));
		assertEquals("call", dial(false, "3", none, 0));
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_WIFI_KEY, "3");
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_3G_KEY, "1");
		// Once the wifi key is "3" and the 3G key is "1", mode "3" does nothing on wifi and shows
		// the chooser on a bluetooth network.
		assertEquals("none", dial(false, "3", wifi, 0));
		assertEquals("chooser", dial(false, "3", other, 0));

		// tel-link path: "0" does nothing, "1" and "2" call back, and "3" calls back on GPRS, does
		// nothing on wifi and places a phone call offline.
		assertEquals("none", dial(true, "0", mobile, gprs));
		assertEquals("wait", dial(true, "1", none, 0));
		assertEquals("wait", dial(true, "2", wifi, 0));
		assertEquals("wait", dial(true, "3", mobile, gprs));
		assertEquals("none", dial(true, "3", wifi, 0));
		assertEquals("call", dial(true, "3", none, 0));
		prefs.setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY, true);
		// With SIP use turned on, modes "2" and "4" on wifi ask through the chooser.
		assertEquals("chooser", dial(true, "2", wifi, 0));
		assertEquals("chooser", dial(true, "4", wifi, 0));
	}

	@Test
	public void callChooserRowStartsTheCallbackOrAsksToLogIn() {
		StartTest.launchAndLogin();
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_3G_KEY, "1");
		ActivityDialer dialer = ActivityDialer.getInstance();
		// The first pass, with the test's own number set, starts the waiting screen. The second,
		// with an empty number, asks for a number through the set_number dialog checked after the
		// loop.
		for (String number : new String[] { CallBackTest.ME, "" }) {
			prefs.setPhoneNumber(number);
			dialer.getAddress().setText(CALLEE);
			dialer.findViewById(R.id.layout_wap_call).performClick();
			DialogCallChooser chooser = DialogCallChooser.getInstance();
			View window = chooser.getWindow().getDecorView();
			assertEquals("选择拨打方式", CallBackTest.text(window, R.id.dialog_textview_title));
			assertEquals(View.GONE, window.findViewById(R.id.layout_settings_intercept).getVisibility());
			CheckBox tc = (CheckBox) window.findViewById(R.id.checkbox_settings_tc);
			// Shown ("1", the default) first: ticked; a tap stores hidden ("0"), and the next dialog turns it back.
			boolean shown = number.equals(CallBackTest.ME);
			assertEquals(shown, tc.isChecked());
			window.findViewById(R.id.layout_settings_tc).performClick();
			assertEquals(!shown, tc.isChecked());
			assertEquals(shown ? "0" : "1", prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY));
			ListView rows = (ListView) window.findViewById(R.id.customItemList);
			assertEquals(1, rows.getCount());
			View row = rows.getAdapter().getView(0, null, rows);
			assertEquals("回拨", CallBackTest.text(row, R.id.custome_item_name));
			rows.performItemClick(row, 0, 0);
			// Choosing the row closes the chooser and clears its instance.
			assertNull(DialogCallChooser.getInstance());
		}
		assertEquals(app.getString(R.string.set_number), CallBackTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_textview_message));
		// The waiting screen queued by the first pass is still the next started activity.
		assertEquals(ActivityWaiting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceChatResetsTheBadgeAndOpensTheChat() {
		// The count is stored before launch so the dialer opens with the badge showing. Opening
		// the chat clears the badge and stores "0".
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_NEWSCOUNT_KEY, "2");
		StartTest.launchAndLogin();
		ActivityDialer dialer = ActivityDialer.getInstance();
		View badge = dialer.findViewById(R.id.tv_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		dialer.findViewById(R.id.layout_systembroad).performClick();
		PhoneStandIn.settle();
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("0", prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_NEWSCOUNT_KEY));
		assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
