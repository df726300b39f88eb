/*
 * Checks each settings screen and dialog reached from the more-settings list: what it shows, what
 * it stores, and how the dial pad follows the stored key tone and vibration. open goes through
 * MoreTest.openMoreSettings, keeps the preferences wrapper for pref, taps a row and returns the
 * activity it started, if any. choose clicks an opener, finds its radio group in whichever dialog
 * or screen opened, asserts the checked id, picks another button and presses OK or Cancel. Steps
 * within a test build on each other: each choose expects the value the step before stored, and the
 * last step of a group usually sets the default back.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** The dial settings, key tone and vibration, start-up and the advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Button ids shared by every choice dialog and choice screen that choose handles.
	 */
	private static final int OK = R.id.dialog_btn_ok, CANCEL = R.id.dialog_btn_cancel;
	/**
	 * Set by open, or directly in startUpAndAdvancedSettings; pref reads through it, so it must be
	 * set before the first pref call.
	 */
	private CallBackPreferencesWrapper prefs;

	@Before
	public void setUp() {
		PhoneStandIn.install();
	}

	/** Opens a screen from the settings list as a user does. */
	private Activity open(int row) {
		ActivityMoreSettings list = MoreTest.openMoreSettings();
		// Taken only after the settings list is open, the same order startUpAndAdvancedSettings
		// follows.
		prefs = CallBackPreferencesWrapper.getInstance();
		list.findViewById(row).performClick();
		return PhoneStandIn.startNext();
	}

	/**
	 * Clicks opener, checks that the dialog or screen it opens shows the stored choice (checked id
	 * shown), picks another and presses OK or Cancel, which closes it.
	 */
	private static void choose(View opener, int group, int shown, int pick, int button) {
		opener.performClick();
		Activity screen = PhoneStandIn.startNext();
		// An opener either starts an activity or shows a dialog. When startNext returns null, the
		// newest dialog is the one just opened.
		Dialog dialog = screen == null ? ShadowDialog.getLatestDialog() : null;
		// The decor view is used for both cases, so the same findViewById calls work on a dialog
		// or a screen.
		View root = (screen == null ? dialog.getWindow() : screen.getWindow()).getDecorView();
		// The shown value is View.NO_ID when the stored value checks no button in the group.
		assertEquals(shown, ((RadioGroup) root.findViewById(group)).getCheckedRadioButtonId());
		root.findViewById(pick).performClick();
		root.findViewById(button).performClick();
		// OK and Cancel both have to close what opened.
		assertTrue(screen == null ? !dialog.isShowing() : screen.isFinishing());
	}

	private String pref(String key) {
		return prefs.getPreferenceStringValue(key);
	}

	@Test
	public void dialSettings() {
		Activity settings = open(R.id.layout_dial_setting);
		assertEquals("拨打设置", ((TextView) settings.findViewById(R.id.sys_title_txt)).getText().toString());

		// dial mode: the 3G/Wi-Fi rows show only for "3" (the default)
		View callout = settings.findViewById(R.id.layout_set_callout);
		callout.performClick();
		Dialog dial = ShadowDialog.getLatestDialog();
		// By default the network button is checked and the 3G and Wi-Fi rows are visible.
		assertEquals(R.id.radiobutton_dial_network, ((RadioGroup) dial.findViewById(R.id.radiogroup_choose_dial)).getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, dial.findViewById(R.id.layout_3g).getVisibility());
		assertEquals(R.id.rb_wifi_callback, ((RadioGroup) dial.findViewById(R.id.rg_wifi)).getCheckedRadioButtonId());
		dial.findViewById(R.id.rb_3g_sip).performClick();
		// Picking forward hides both rows; OK then stores "0" for the mode and "3" for the 3G key,
		// from the 3G SIP button picked before it.
		dial.findViewById(R.id.radiobutton_dial_forward).performClick();
		assertEquals(View.GONE, dial.findViewById(R.id.layout_3g).getVisibility());
		assertEquals(View.GONE, dial.findViewById(R.id.layout_wifi).getVisibility());
		dial.findViewById(OK).performClick();
		assertEquals("0", pref("pref_choose_dial_key"));
		assertEquals("3", pref("PREF_DIAL_3G_KEY"));
		// The dialog reopens with forward checked; picking callback and cancelling keeps "0", and
		// the 3G row stays hidden because callback is not network.
		choose(callout, R.id.radiogroup_choose_dial, R.id.radiobutton_dial_forward, R.id.radiobutton_dial_callback, CANCEL);
		assertEquals("0", pref("pref_choose_dial_key"));
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_3g).getVisibility());

		// answer mode, number display, system dial mode
		View answer = settings.findViewById(R.id.layout_set_callanswer);
		// Answer mode starts at rb_answer1, which is "1". Cancel keeps it, OK with rb_answer2
		// stores "2", and rb_answer_user stores "0". The last call sets it back to rb_answer1.
		choose(answer, R.id.rg_callback_answer, R.id.rb_answer1, R.id.rb_answer2, CANCEL);
		assertEquals("1", pref("pref_choose_dialcallback_answer_key"));
		choose(answer, R.id.rg_callback_answer, R.id.rb_answer1, R.id.rb_answer2, OK);
		assertEquals("2", pref("pref_choose_dialcallback_answer_key"));
		choose(answer, R.id.rg_callback_answer, R.id.rb_answer2, R.id.rb_answer_user, OK);
		assertEquals("0", pref("pref_choose_dialcallback_answer_key"));
		choose(answer, R.id.rg_callback_answer, R.id.rb_answer_user, R.id.rb_answer1, OK);

		View show = settings.findViewById(R.id.layout_set_callshow);
		// Number display follows the same pattern: show is "1", rb_choose is "2" and hidden is
		// "0", and the last call sets it back to show.
		choose(show, R.id.radiogroup_show_benji, R.id.radiobutton_show_benji, R.id.rb_choose, CANCEL);
		assertEquals("1", pref("pref_choose_tc_key"));
		choose(show, R.id.radiogroup_show_benji, R.id.radiobutton_show_benji, R.id.rb_choose, OK);
		assertEquals("2", pref("pref_choose_tc_key"));
		choose(show, R.id.radiogroup_show_benji, R.id.rb_choose, R.id.radiobutton_hidden_benji, OK);
		assertEquals("0", pref("pref_choose_tc_key"));
		choose(show, R.id.radiogroup_show_benji, R.id.radiobutton_hidden_benji, R.id.radiobutton_show_benji, OK);

		View system = settings.findViewById(R.id.layout_choose_dial);
		// The system dial key starts at "4", which checks no button; callback then stores "1" and
		// the user button stores "2".
		choose(system, R.id.radiogroup_choose_dial, View.NO_ID, R.id.radiobutton_dial_callback, CANCEL);
		assertEquals("4", pref("pref_choose_dial_system_key"));
		choose(system, R.id.radiogroup_choose_dial, View.NO_ID, R.id.radiobutton_dial_callback, OK);
		assertEquals("1", pref("pref_choose_dial_system_key"));
		choose(system, R.id.radiogroup_choose_dial, R.id.radiobutton_dial_callback, R.id.radiobutton_dial_user, OK);
		assertEquals("2", pref("pref_choose_dial_system_key"));

		settings.findViewById(R.id.title_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void areaCodeChecks() {
		Activity settings = open(R.id.layout_dial_setting);
		settings.findViewById(R.id.layout_areacode).performClick();
		Activity code = PhoneStandIn.startNext();
		EditText field = (EditText) code.findViewById(R.id.et_area_code);
		// A three-digit code and a six-digit code are both refused with a toast; the screen stays
		// open and nothing is stored, so the key still reads "".
		for (String wrong : new String[] { "755", "075512" }) {
			field.setText(wrong);
			code.findViewById(R.id.btn_ok).performClick();
			assertEquals("区号输入错误，请重新输入！", ShadowToast.getTextOfLatestToast());
			assertFalse(code.isFinishing());
		}
		assertEquals("", pref("PREF_AREA_CODE_KEY"));
		field.setText("0755");
		code.findViewById(R.id.btn_ok).performClick();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(code.isFinishing());
		assertEquals("0755", pref("PREF_AREA_CODE_KEY"));

		settings.findViewById(R.id.layout_areacode).performClick();
		code = PhoneStandIn.startNext();
		field = (EditText) code.findViewById(R.id.et_area_code);
		assertEquals("0755", field.getText().toString());
		// Emptying the field cancels: the screen closes and the stored "0755" is kept.
		field.setText("");
		code.findViewById(R.id.btn_ok).performClick();
		assertEquals("区号设置已取消！", ShadowToast.getTextOfLatestToast());
		assertTrue(code.isFinishing());
		assertEquals("0755", pref("PREF_AREA_CODE_KEY"));
	}

	@Test
	public void keyToneAndVibrationFollowTheDialPad() {
		Activity tone = open(R.id.layout_tone);
		assertEquals("按键音设置", ((TextView) tone.findViewById(R.id.sys_title_txt)).getText().toString());
		View toneRow = tone.findViewById(R.id.textView_function_dialtone);
		View vibrateRow = tone.findViewById(R.id.textView_function_dialvibrate);
		// The dialer's 5 key is the probe: its tone count and its vibrator show whether the
		// current preferences take effect on a press.
		View five = ActivityDialer.getInstance().findViewById(R.id.Digit5);
		Vibrator vibrator = (Vibrator) five.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Tones played before this test's presses; later checks compare against this count, not
		// against zero.
		int played = ShadowToneGenerator.getPlayedTones().size();

		// default "2": off; Cancel keeps it
		choose(toneRow, R.id.radiogroup_dialtone, R.id.radiobutton_prevent, R.id.radiobutton_force, CANCEL);
		choose(vibrateRow, R.id.radiogroup_dialtone, R.id.radiobutton_prevent, R.id.radiobutton_force, CANCEL);
		assertFalse(prefs.dialPressTone() || prefs.dialPressVibrate());
		five.performClick();
		assertEquals(played, ShadowToneGenerator.getPlayedTones().size());
		assertFalse(shadowOf(vibrator).isVibrating());

		// "1": on
		choose(toneRow, R.id.radiogroup_dialtone, R.id.radiobutton_prevent, R.id.radiobutton_force, OK);
		choose(vibrateRow, R.id.radiogroup_dialtone, R.id.radiobutton_prevent, R.id.radiobutton_force, OK);
		assertEquals("1", pref(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE));
		assertEquals("1", pref(CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE));
		five.performClick();
		assertEquals(played + 1, ShadowToneGenerator.getPlayedTones().size());
		assertTrue(shadowOf(vibrator).isVibrating());

		// "0": follows the system settings
		choose(toneRow, R.id.radiogroup_dialtone, R.id.radiobutton_force, R.id.radiobutton_auto, OK);
		choose(vibrateRow, R.id.radiogroup_dialtone, R.id.radiobutton_force, R.id.radiobutton_auto, OK);
		assertTrue(prefs.dialPressTone() && prefs.dialPressVibrate());
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 0);
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		assertFalse(prefs.dialPressTone() || prefs.dialPressVibrate());
		// Only the tone is set back to "2"; vibration stays on "0".
		choose(toneRow, R.id.radiogroup_dialtone, R.id.radiobutton_auto, R.id.radiobutton_prevent, OK);
		assertEquals("2", pref(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE));

		tone.findViewById(R.id.title_back).performClick();
		assertTrue(tone.isFinishing());
	}

	@Test
	public void startUpAndAdvancedSettings() {
		// Set before the list is opened; the advanced row must then be visible, as asserted below.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("PREF_USE_SIP_KEY", true); // shows the advanced entry
		ActivityMoreSettings list = MoreTest.openMoreSettings();
		prefs = CallBackPreferencesWrapper.getInstance();
		View boot = list.findViewById(R.id.layout_boot);
		// Start-up is on by default. Cancel keeps it on, OK with off stores false, and the last
		// call turns it back on.
		choose(boot, R.id.rg_boot, R.id.rb_on, R.id.rb_off, CANCEL);
		assertTrue(prefs.getPreferenceBooleanValue("pref_autostart_key"));
		choose(boot, R.id.rg_boot, R.id.rb_on, R.id.rb_off, OK);
		assertFalse(prefs.getPreferenceBooleanValue("pref_autostart_key"));
		choose(boot, R.id.rg_boot, R.id.rb_off, R.id.rb_on, OK);

		View advanced = list.findViewById(R.id.layout_advance_param_setting);
		assertEquals(View.VISIBLE, advanced.getVisibility());
		// The advanced setting follows the same pattern on PREF_SHENNEI_KEY, starting from true.
		choose(advanced, R.id.radiogroup_shen, R.id.radiobutton_guandong, R.id.radiobutton_noguandong, CANCEL);
		assertTrue(prefs.getPreferenceBooleanValue("PREF_SHENNEI_KEY"));
		choose(advanced, R.id.radiogroup_shen, R.id.radiobutton_guandong, R.id.radiobutton_noguandong, OK);
		assertFalse(prefs.getPreferenceBooleanValue("PREF_SHENNEI_KEY"));
		choose(advanced, R.id.radiogroup_shen, R.id.radiobutton_noguandong, R.id.radiobutton_guandong, OK);
	}
}
