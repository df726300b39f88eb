/*
 * Walks the account screens through their clicks. Each test calls PhoneStandIn.install() for a
 * fresh platform, starts the app or builds one activity, and types into fields. It then reads back
 * either the message of the latest dialog or the text of a view. Input checks answer at once, so
 * click is used without waiting; anything the platform answers needs settle first, through click's
 * wait flag or an explicit call. The order of messages a test expects is the order in which its
 * screen checks the fields.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.TextView;

import com.way.service.XXService;
import com.way.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** Log in, register, find and change the password, balance, on the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The device's own line number, which the register screen pre-fills and the platform accounts
	 * are created under.
	 */
	private static final String NUMBER = PhoneStandIn.LINE1_NUMBER;
	private PlatformServer platform;

	@Before
	public void setUp() {
		platform = PhoneStandIn.install();
	}

	/** The message of the dialog shown last. */
	static String shown() {
		// Reads whatever dialog was created last and expects it to use the common dialog layout
		// with a message view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_textview_message)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the dialog message it leads to (after the platform's answer: wait). */
	static String click(Activity activity, int id, boolean wait) {
		activity.findViewById(id).performClick();
		// Without settle, the platform's reply has not arrived yet and an earlier dialog would be
		// read.
		if (wait) {
			PhoneStandIn.settle();
		}
		return shown();
	}

	static String click(Activity activity, int id) {
		return click(activity, id, false);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void logInStoresTheAccountAndOpensTheTabsAndChat() {
		TabHomeActivity home = StartTest.launch();
		// The login screen is the next activity the launched home screen started.
		ActivityLogin login = (ActivityLogin) PhoneStandIn.startNext();
		assertEquals("", text(login, R.id.et_pwd)); // no password of the app's own stands in for the user's
		type(login, R.id.et_number, "13912345678");
		type(login, R.id.et_pwd, "secret1");
		login.findViewById(R.id.user_login).performClick();
		PhoneStandIn.settle();
		// Success hands RESULT_OK back and closes the login screen.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		assertEquals("13912345678", prefs.getPhoneNumber());
		assertEquals("13912345678", prefs.getUsername());
		assertEquals("secret1", prefs.getPassword());
		assertTrue(prefs.getPreferenceBooleanValue("first_launch_suceeded_once_key"));
		// The chat side keeps its own copy of the password in PreferenceUtils.
		assertEquals("secret1", PreferenceUtils.getPrefString(login, "password", ""));

		// Delivers the login result to the home screen by hand, as returning from that activity
		// would.
		shadowOf((Activity) home).receiveResult(new Intent(home, ActivityLogin.class), Activity.RESULT_OK, null);
		PhoneStandIn.settle();
		assertEquals(4, home.getTabWidget().getTabCount());
		final XXService[] chat = new XXService[1];
		// Flag 0 binds without creating the service; idleMainLooper then delivers the connection,
		// so chat[0] is set before it is read.
		home.getApplication().bindService(new Intent(home, XXService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				chat[0] = ((XXService.XXBinder) service).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("13912345678", chat[0].getAccount());
		assertEquals("secret1", PreferenceUtils.getPrefString(home, "password", ""));
	}

	@Test
	public void loginChecksInOrderAndExit() {
		TabHomeActivity home = StartTest.launch();
		ActivityLogin login = (ActivityLogin) PhoneStandIn.startNext();
		// Empty number, malformed number, then empty password: each check fires only once the
		// checks before it pass.
		type(login, R.id.et_number, "");
		assertEquals("请输入手机号码！", click(login, R.id.user_login));
		type(login, R.id.et_number, "12345");
		assertEquals("请输入正确的手机号码！", click(login, R.id.user_login));
		type(login, R.id.et_number, NUMBER);
		type(login, R.id.et_pwd, "");
		assertEquals("请输入密码！", click(login, R.id.user_login));
		assertFalse(login.isFinishing());

		// Exit closes the home screen as well as the login screen.
		login.findViewById(R.id.user_exit).performClick();
		assertTrue(login.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void registerWithTheCodeThePlatformSent() {
		StartTest.launch();
		ActivityLogin login = (ActivityLogin) PhoneStandIn.startNext();
		login.findViewById(R.id.user_register).performClick();
		ActivityRegister register = (ActivityRegister) PhoneStandIn.startNext();
		// The register screen starts with the device's number filled in.
		assertEquals(NUMBER, text(register, R.id.et_number));
		assertEquals("验证码已发送，请查收短信", click(register, R.id.btn_get_code, true));
		// The code button stays disabled after a successful request.
		assertFalse(register.findViewById(R.id.btn_get_code).isEnabled());

		type(register, R.id.et_pwd, "secret1");
		type(register, R.id.et_pwd_cfm, "secret1");
		// The code the platform recorded for this number is what lets registration pass.
		type(register, R.id.et_code, platform.lastCode(NUMBER));
		register.findViewById(R.id.btn_ok).performClick();
		PhoneStandIn.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
		assertEquals("secret1", platform.password(NUMBER));
		assertEquals("secret1", CallBackPreferencesWrapper.getInstance().getPassword());

		// Registration's RESULT_OK, passed to the login screen, makes it finish with RESULT_OK in
		// turn.
		shadowOf(login).receiveResult(new Intent(login, ActivityRegister.class), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecksInOrderAndPlatformRefusals() {
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(register, R.id.et_number, "");
		assertEquals("请输入手机号码！", click(register, R.id.btn_get_code));
		// Both buttons check the number first, so each gives the same message.
		assertEquals("请输入手机号码！", click(register, R.id.btn_ok));
		type(register, R.id.et_number, "12345");
		assertEquals("请输入11位手机号码！", click(register, R.id.btn_get_code));
		assertEquals("请输入11位手机号码！", click(register, R.id.btn_ok));
		type(register, R.id.et_number, NUMBER);
		assertEquals("请输入密码！", click(register, R.id.btn_ok));
		type(register, R.id.et_pwd, "12345");
		assertEquals("请再次输入密码！", click(register, R.id.btn_ok));
		type(register, R.id.et_pwd_cfm, "12345");
		// The length check comes only after both fields are filled: five characters fail it, then
		// "123456" against "12345" fails as a mismatch.
		assertEquals("密码长度应为6到12位！", click(register, R.id.btn_ok));
		type(register, R.id.et_pwd, "123456");
		assertEquals("两次输入的密码不一致！", click(register, R.id.btn_ok));
		type(register, R.id.et_pwd_cfm, "123456");
		assertEquals("请输入验证码！", click(register, R.id.btn_ok));

		type(register, R.id.et_code, "1");
		// The local checks pass now, so the platform refuses the wrong code.
		assertEquals("注册失败：验证码错误", click(register, R.id.btn_ok, true));
		// An existing account makes both registration and a code request fail; the code button is
		// enabled again and the stored password is untouched.
		platform.addAccount(NUMBER, "other1");
		assertEquals("注册失败：用户已经存在", click(register, R.id.btn_ok, true));
		assertEquals("获取验证码失败：用户已经存在", click(register, R.id.btn_get_code, true));
		assertTrue(register.findViewById(R.id.btn_get_code).isEnabled());
		assertFalse(register.isFinishing());
		assertEquals("other1", platform.password(NUMBER));
	}

	@Test
	public void findPasswordFromTheLoginScreen() {
		platform.addAccount(NUMBER, "secret1");
		StartTest.launch();
		ActivityLogin login = (ActivityLogin) PhoneStandIn.startNext();
		login.findViewById(R.id.user_forget_passsword).performClick();
		Dialog find = ShadowDialog.getLatestDialog();
		// The forgot-password link opens a DialogFindPwd rather than a new activity.
		assertTrue(find instanceof DialogFindPwd);
		((EditText) find.findViewById(R.id.et_number)).setText(NUMBER);
		find.findViewById(R.id.dialog_btn_ok).performClick();
		// OK closes the input dialog at once; the platform's reply shows afterwards in a message
		// dialog.
		assertFalse(find.isShowing());
		PhoneStandIn.settle();
		assertEquals("密码已通过短信发送到您的手机", shown());
	}

	@Test
	public void changePasswordChecksThenChanges() {
		platform.addAccount(NUMBER, "oldpass1");
		StartTest.launchAndLogin();
		Activity change = Robolectric.buildActivity(ActivityChangePwd.class).setup().get();
		assertEquals("请输入旧密码！", click(change, R.id.btn_ok));
		type(change, R.id.et_old_pwd, "oldpass1");
		assertEquals("请输入新密码！", click(change, R.id.btn_ok));
		type(change, R.id.et_new_pwd, "new1");
		assertEquals("请再次输入新密码！", click(change, R.id.btn_ok));
		type(change, R.id.et_new_pwd_cfm, "new1");
		// Old, new and confirmation must all be present before the 6-to-12 length check; "new1"
		// has four characters.
		assertEquals("密码长度应为6到12位！", click(change, R.id.btn_ok));
		type(change, R.id.et_new_pwd, "newpass1");
		assertEquals("两次输入的密码不一致！", click(change, R.id.btn_ok));
		// None of the refused attempts changed the platform's password.
		assertEquals("oldpass1", platform.password(NUMBER));

		type(change, R.id.et_new_pwd_cfm, "newpass1");
		assertEquals("修改密码成功！", click(change, R.id.btn_ok, true));
		assertEquals("newpass1", platform.password(NUMBER));
		// Success updates the stored password as well as the platform's.
		assertEquals("newpass1", CallBackPreferencesWrapper.getInstance().getPassword());
	}

	@Test
	public void balanceOnTheDialerAndTheAccountScreen() {
		platform.addAccount(NUMBER, "secret1");
		platform.addCredit(NUMBER, 12.5);
		StartTest.launchAndLogin();
		ActivityDialer dialer = ActivityDialer.getInstance();
		// A credit of 12.5 shows with two decimals.
		assertEquals("余额：12.50元", text(dialer, R.id.tv_balance));
		platform.addCredit(NUMBER, 7.5);
		dialer.findViewById(R.id.v_balance).performClick();
		// The click shows the updating text at once, and the new total, 12.5 + 7.5 = 20.00, only
		// after settle.
		assertEquals("正在更新余额...", text(dialer, R.id.tv_balance));
		PhoneStandIn.settle();
		assertEquals("余额：20.00元", text(dialer, R.id.tv_balance));

		Activity account = Robolectric.buildActivity(ActivityQueryBalance.class).setup().get();
		// The account screen queries the balance as it is created, so settle comes before its
		// fields are read.
		PhoneStandIn.settle();
		assertEquals(NUMBER, text(account, R.id.tv_number));
		assertEquals("20.00元", text(account, R.id.tv_balance));
		assertEquals("无", text(account, R.id.tv_validate));
		platform.addCredit(NUMBER, 5);
		account.findViewById(R.id.btn_refresh_balance).performClick();
		PhoneStandIn.settle();
		assertEquals("25.00元", text(account, R.id.tv_balance));
		account.findViewById(R.id.btn_recharge).performClick();
		// Recharge closes the account screen and opens ActivityRecharges.
		assertTrue(account.isFinishing());
		Application app = account.getApplication();
		assertEquals(ActivityRecharges.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// With the platform stopped, each screen shows its own failure text.
		platform.stop();
		dialer.findViewById(R.id.v_balance).performClick();
		PhoneStandIn.settle();
		assertEquals("余额：无余额信息元", text(dialer, R.id.tv_balance));
		account = Robolectric.buildActivity(ActivityQueryBalance.class).setup().get();
		PhoneStandIn.settle();
		assertEquals("查询余额失败，网络连接错误", text(account, R.id.tv_balance));
		assertEquals("无", text(account, R.id.tv_validate));
	}
}
