/*
 * Checks the update check that runs at start and the one the user starts, against whatever version
 * the platform offers. With a newer version, a dialog offers it; OK downloads the package and
 * opens it with a view intent for the package type. With no update, or a version not above the
 * app's own, the check at start shows nothing. A direct UpdateService start shows a result dialog
 * only when the show-result extra is absent.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.ConstValues;

/** The silent update check at the start, the manual one, and a newer version's download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private PlatformServer platform;

	@Before
	public void setUp() {
		platform = PhoneStandIn.install();
	}

	@Test
	public void newerVersionAsksDownloadsAndOpensThePackage() throws Exception {
		// Version 2 is above the app's own, so the check that runs at login shows the offer; its
		// title is built from the version name.
		platform.setUpdate(2, "2.0", "修复若干问题");
		TabHomeActivity home = StartTest.launchAndLogin();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 2.0", text(ask, R.id.dialog_textview_title));
		assertEquals("修复若干问题", text(ask, R.id.dialog_textview_message));

		ask.findViewById(R.id.dialog_btn_ok).performClick();
		PhoneStandIn.settle();
		// The view intent points at the downloaded file, which must hold exactly the eight bytes
		// listed.
		Intent view = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertArrayEquals(new byte[] { 'P', 'K', 3, 4, 0, 0, 0, 0 }, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	/**
	 * No update ("" from the platform), then a version not above the app's own (1): the silent check
	 * (as TabHomeActivity starts it) shows nothing, the manual one (as ActivityMoreSettings starts it,
	 * the result dialog wanted) says there is no update.
	 */
	@Test
	public void noNewerVersionIsSilentAtStartAndSaidWhenAsked() {
		TabHomeActivity home = StartTest.launchAndLogin();
		// Every dialog shown during start and login is checked, so no up-to-date message may
		// appear at any point.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNotEquals("当前已是最新版本", text(d, R.id.dialog_textview_message));
		}
		// The manual check runs from a screen in front of the paused home screen.
		new Instrumentation().callActivityOnPause(home);
		// Round 0 runs with no update set; round 1 runs after version 1 is offered, and both must
		// behave the same.
		for (int round = 0; round < 2; round++) {
			Dialog before = ShadowDialog.getLatestDialog();
			// The extra set to false suppresses the result dialog, so the newest dialog must still
			// be the one from before.
			home.startService(new Intent(home, UpdateService.class).putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, false));
			PhoneStandIn.settle();
			assertSame(before, ShadowDialog.getLatestDialog());
			// Without the extra a new dialog appears with the up-to-date message.
			home.startService(new Intent(home, UpdateService.class));
			PhoneStandIn.settle();
			assertNotSame(before, ShadowDialog.getLatestDialog());
			assertEquals("当前已是最新版本", text(ShadowDialog.getLatestDialog(), R.id.dialog_textview_message));
			platform.setUpdate(1, "1.0", "当前版本");
		}
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
