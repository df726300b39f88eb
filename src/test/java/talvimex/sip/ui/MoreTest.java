/*
 * Checks the more tab's entries, the settings list reached from its title button, the about screen
 * and the home options menu. Each entry is clicked, and the activity, service, dialog or toast it
 * produced is read from Robolectric's shadows. PhoneStandIn.settle lets pending work finish before
 * results are checked. assertAddressUpdated compares the stored main address with the
 * PlatformServer that install returns. assertLogsInAgain walks the re-login every logout-style
 * entry leads to.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/** The more tab, its settings list, the about screen and the home options menu. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Set by setUp. Its base URL is what an address update must store.
	 */
	private PlatformServer platform;

	@Before
	public void setUp() {
		platform = PhoneStandIn.install();
	}

	/** 更新数据 stores the platform's address that the config site answers. */
	private void assertAddressUpdated() {
		assertEquals("数据已更新！", ShadowToast.getTextOfLatestToast());
		assertEquals(platform.getBaseUrl(), CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAINURL_KEY));
	}

	/** Turns to the more tab and returns its content. */
	static View moreTab(TabHomeActivity home) {
		home.getTabHost().setCurrentTabByTag(TabHomeActivity.TAB_PARAM);
		return home.getTabHost().getCurrentView();
	}

	/** The settings list as a user reaches it: the more tab's title-bar button. */
	static ActivityMoreSettings openMoreSettings() {
		View more = moreTab(StartTest.launchAndLogin());
		more.findViewById(R.id.title_setting).performClick();
		return (ActivityMoreSettings) PhoneStandIn.startNext();
	}

	/** Clicks a view and returns the activity intent it started. */
	static Intent click(View view, int id) {
		view.findViewById(id).performClick();
		// Returns null if the click started no activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	private static boolean loggedIn() {
		return CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY);
	}

	/** Log in again from an entry: the login screen comes, the tabs stay and the dialer comes back. */
	private static void assertLogsInAgain(TabHomeActivity home) {
		// The login intent is only peeked, so it stays queued when StartTest.logIn runs. The login
		// flag must already be cleared.
		assertOpens(ActivityLogin.class, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertFalse(loggedIn());
		StartTest.logIn(home);
		assertTrue(loggedIn());
		// After logging in again, the home screen still has its four tabs and shows the dialer.
		assertEquals(4, home.getTabWidget().getTabCount());
		assertEquals(TabHomeActivity.TAB_DIALER, home.getTabHost().getCurrentTabTag());
	}

	@Test
	public void moreTabEntries() {
		TabHomeActivity home = StartTest.launchAndLogin();
		View more = moreTab(home);
		assertEquals(View.VISIBLE, more.findViewById(R.id.title_setting).getVisibility());
		assertOpens(ActivityMoreSettings.class, click(more, R.id.title_setting));
		assertOpens(ActivityQueryBalance.class, click(more, R.id.linear_get_balance));
		assertOpens(ActivityRecharges.class, click(more, R.id.linear_special_card_recharge));
		Intent tips = click(more, R.id.v_tips);
		assertOpens(ActivityWebView.class, tips);
		// The tips page is a web view whose address ends in the note page.
		assertTrue(tips.getStringExtra("data.web.url").endsWith("/webapi/note.jsp"));

		more.findViewById(R.id.linear_update_url).performClick();
		// The toast appears at once, and the update result arrives only after settling.
		assertEquals("正在检查数据...", ShadowToast.getTextOfLatestToast());
		PhoneStandIn.settle();
		assertAddressUpdated();

		more.findViewById(R.id.linear_bind_number).performClick();
		assertLogsInAgain(home);
	}

	@Test
	public void settingsListEntries() {
		ActivityMoreSettings settings = openMoreSettings();
		TabHomeActivity home = TabHomeActivity.getInstance();
		View list = settings.getWindow().getDecorView();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
		assertEquals("畅聊 V1.0 Build:1", ((TextView) settings.findViewById(R.id.tv_copyright)).getText().toString());
		assertOpens(ActivityQueryBalance.class, click(list, R.id.layout_query_balance));
		assertOpens(ActivityChangePwd.class, click(list, R.id.layout_change_pwd));
		assertOpens(ActivityRecharges.class, click(list, R.id.layout_chongzhi));
		assertOpens(ActivitySettings.class, click(list, R.id.layout_dial_setting));
		assertOpens(ActivitySetTone.class, click(list, R.id.layout_tone));
		assertOpens(ActivitySetBoot.class, click(list, R.id.layout_boot));
		assertOpens(ActivityWebs.class, click(list, R.id.layout_webs));
		assertOpens(ActivityAbout.class, click(list, R.id.layout_about));
		Intent records = click(list, R.id.layout_calllogs);
		assertOpens(ActivityWebView.class, records);
		assertEquals("通话清单", records.getStringExtra("data.web.title"));
		// The call-records page takes the logged-in number as its userid.
		assertTrue(records.getStringExtra("data.web.url").endsWith("/webapi/listcdr.jsp?userid=13800138000"));

		settings.findViewById(R.id.layout_kefu).performClick();
		// The service entry fills the dialer with the service number.
		assertEquals("4000000000", ActivityDialer.getInstance().getAddress().getText().toString());

		// invite: the platform's text goes to the share chooser
		settings.findViewById(R.id.layout_invite).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		PhoneStandIn.settle();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("我在用回拨电话打电话") && text.contains("13800138000"));
		// After settling, the share text, which carries the user's number, goes to the chooser and
		// the progress dialog closes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// check for update: the service starts, the progress dialog shows until the home screen hears back
		settings.findViewById(R.id.layout_update).performClick();
		assertEquals(UpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Dialog checking = ShadowDialog.getLatestDialog();
		assertEquals("正在检查更新...", ((TextView) checking.findViewById(R.id.dialog_textview_message)).getText().toString());
		// The checking dialog closes only when the home screen receives ACTION_UPDATE. Here it is
		// sent asking for no result dialog.
		home.sendBroadcast(new Intent(ConstValues.ACTION_UPDATE).putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, false));
		PhoneStandIn.settle();
		assertFalse(checking.isShowing());

		// update data: progress dialog, then the toast
		settings.findViewById(R.id.layout_update_ip).performClick();
		Dialog updating = ShadowDialog.getLatestDialog();
		assertTrue(updating.isShowing());
		PhoneStandIn.settle();
		assertAddressUpdated();
		assertFalse(updating.isShowing());

		settings.findViewById(R.id.layout_logout).performClick();
		assertLogsInAgain(home);
		settings.findViewById(R.id.layout_exit).performClick();
		// Exit finishes both the home screen and the settings list.
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void homeMenuAboutLogoutExit() {
		TabHomeActivity home = StartTest.launchAndLogin();
		// The menu is driven directly through onOptionsItemSelected with a RoboMenuItem, without
		// opening it.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		Activity about = PhoneStandIn.startNext();
		assertEquals("关于", ((TextView) about.findViewById(R.id.sys_title_txt)).getText().toString());
		assertEquals(MyApplication.getInstance().getVersionInfo(), ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		about.findViewById(R.id.title_back).performClick();
		// The title's back button finishes the about screen.
		assertTrue(about.isFinishing());

		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
		assertLogsInAgain(home);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
		assertTrue(home.isFinishing());
	}
}
