/*
 * Opens each recharge page from ActivityRecharges the way a user does and checks its fields, its
 * checks and the platform's reply. open builds a new list screen for every call, taps one entry
 * and returns the started activity. ok taps OK and settles up to ten times while the progress
 * message shows, then returns whatever dialog message is showing. Field checks run in a fixed
 * order (number, card number, password, lengths), so each test fills one more field per step to
 * reach the next message. Alipay and UnionPay do not ask the platform; they open a web page whose
 * URL carries the number and the chosen amount.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;

/** Recharge from ActivityRecharges: card, mobile cards, Alipay and UnionPay pages. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	/**
	 * The card page fills its number field with this value, and every recharge here is made for
	 * it.
	 */
	private static final String NUMBER = PhoneStandIn.LINE1_NUMBER;
	private PlatformServer platform;

	@Before
	public void setUp() {
		platform = PhoneStandIn.install();
		StartTest.launchAndLogin();
	}

	/** Opens ActivityRecharges (as the more tab and the account screen do) and taps one entry. */
	private static Activity open(int entry) {
		// A new ActivityRecharges is built on every call, so one test can open several entries one
		// after another.
		Robolectric.buildActivity(ActivityRecharges.class).setup().get().findViewById(entry).performClick();
		return PhoneStandIn.startNext();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps OK; returns the message of the dialog showing then, once the platform has answered. */
	private static String ok(Activity a) {
		a.findViewById(R.id.btn_ok).performClick();
		// Check failures show their message at once, so the loop ends at once. Only the progress
		// message waits for the platform. The bound of ten settles keeps a missing reply from
		// hanging the test; in that case the progress text is returned and the assertion fails.
		for (int i = 0; i < 10 && message().equals("正在充值，请稍候..."); i++) {
			PhoneStandIn.settle();
		}
		return message();
	}

	private static String message() {
		// Reads the newest dialog, so it is only meaningful right after an action that shows one.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_message)).getText().toString();
	}

	@Test
	public void everyEntryOpensItsScreen() {
		int[] entries = { R.id.tv_recharge_alipay, R.id.tv_recharge_yinlian, R.id.textView_recharge,
				R.id.textView_recharge_cmcc, R.id.textView_recharge_unicom, R.id.textView_recharge_telcom };
		Class<?>[] screens = { ActivityRechargeAlipay.class, ActivityRechargeWanyin.class, ActivityRecharge.class,
				ActivityRechargeMobile.class, ActivityRechargeMobile.class, ActivityRechargeMobile.class };
		// The three arrays are read by the same index. Only the three carrier entries pass a money
		// type, "1", "2" and "3"; the other screens get none.
		String[] types = { null, null, null, "1", "2", "3" };
		ActivityRecharges recharges = Robolectric.buildActivity(ActivityRecharges.class).setup().get();
		for (int i = 0; i < entries.length; i++) {
			recharges.findViewById(entries[i]).performClick();
			// getNextStartedActivity consumes the intent, so each turn of the loop sees only the
			// activity its own click started.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra(ConstValues.DATA_MONEY_TYPE));
		}
	}

	@Test
	public void cardRechargeChecksFieldsThenAsksThePlatform() {
		Activity card = open(R.id.textView_recharge);
		assertEquals("充值", text(card, R.id.sys_title_txt));
		assertEquals(NUMBER, text(card, R.id.et_number));
		type(card, R.id.et_number, "");
		assertEquals("请先登录后再充值！", ok(card));
		type(card, R.id.et_number, NUMBER);
		assertEquals("请输入充值卡卡号！", ok(card));
		type(card, R.id.et_card_number, "80001");
		assertEquals("请输入充值卡密码！", ok(card));
		type(card, R.id.et_card_password, "123456");
		// The account exists but the card does not yet, so the platform's refusal text appears in
		// the message; after addCard the same input succeeds.
		platform.addAccount(NUMBER, "pw");
		assertEquals("充值失败：卡号不对", ok(card));
		platform.addCard("80001", "123456", 50);
		assertEquals("充值成功！", ok(card));
	}

	/** bt_add opens the contact chooser, which loads off the UI thread; a tapped contact fills the number. */
	@Test
	public void addButtonFillsTheNumberFromAContact() {
		// The stored number "+86 139-0000-0001" must come back as "13900000001" at the end: the
		// country prefix, spaces and dashes are removed.
		ContactsTabTest.addContact("张三", "ZHANG SAN", "+86 139-0000-0001");
		Activity recharge = open(R.id.textView_recharge);
		recharge.findViewById(R.id.bt_add).performClick();
		DialogChooseContact dialog = (DialogChooseContact) ShadowDialog.getLatestDialog();
		// The waiting layout shows while the contacts load and is hidden only after the pending
		// work has settled.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_waiting).getVisibility());
		PhoneStandIn.settle();
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_waiting).getVisibility());
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("13900000001", text(recharge, R.id.et_number));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void mobileCardScreenFollowsItsCarrier() {
		int[] entries = { R.id.textView_recharge_cmcc, R.id.textView_recharge_unicom, R.id.textView_recharge_telcom };
		String[] titles = { "移动充值卡充值", "联通充值卡充值", "电信充值卡充值" };
		String[] carriers = { "中国移动", "中国联通", "中国电信" };
		// The hint lengths match the lengths that mobileCardLengthChecks enforces for each
		// carrier.
		String[][] hints = { { "请输入17位卡号", "请输入18位密码" }, { "请输入15位卡号", "请输入19位密码" }, { "请输入19位卡号", "请输入18位密码" } };
		int[] amounts = { R.array.array_amount_yd, R.array.array_amount_lt, R.array.array_amount_dx };
		for (int i = 0; i < entries.length; i++) {
			Activity mobile = open(entries[i]);
			assertEquals(titles[i], text(mobile, R.id.sys_title_txt));
			assertTrue(text(mobile, R.id.tv_description).startsWith("提示：\n此卡必须为" + carriers[i]));
			assertEquals(hints[i][0], ((EditText) mobile.findViewById(R.id.et_card_number)).getHint().toString());
			assertEquals(hints[i][1], ((EditText) mobile.findViewById(R.id.et_card_password)).getHint().toString());
			Spinner spinner = (Spinner) mobile.findViewById(R.id.spinner_amount);
			String[] items = new String[spinner.getCount()];
			for (int k = 0; k < items.length; k++) {
				items[k] = (String) spinner.getItemAtPosition(k);
			}
			// Spinner items are gathered in order and compared with the carrier's string array, so
			// both order and content must match.
			assertEquals(Arrays.asList(mobile.getResources().getStringArray(amounts[i])), Arrays.asList(items));
		}
		Activity cmcc = open(R.id.textView_recharge_cmcc);
		// A 17-digit card and an 18-digit password are the China Mobile lengths, so this input
		// passes every local check and reaches the platform.
		type(cmcc, R.id.et_card_number, "12345678901234567");
		type(cmcc, R.id.et_card_password, "123456789012345678");
		platform.addAccount(NUMBER, "pw");
		platform.addCard("12345678901234567", "123456789012345678", 10);
		assertEquals("充值成功！", ok(cmcc));
	}

	/** Number checks, then each carrier's card and password lengths (cmcc 17/18, unicom 15/19, telecom 19/18). */
	@Test
	public void mobileCardLengthChecks() {
		Activity cmcc = open(R.id.textView_recharge_cmcc);
		type(cmcc, R.id.et_number, "");
		assertEquals("请输入充值号码！", ok(cmcc));
		type(cmcc, R.id.et_number, "12345");
		assertEquals("请输入正确的手机号码！", ok(cmcc));
		// A "+86" prefix on an 11-digit number is accepted, while "12345" is rejected as not a
		// mobile number.
		type(cmcc, R.id.et_number, "+86" + NUMBER);
		assertEquals("请输入充值卡卡号！", ok(cmcc));
		// A one-digit card number passes the empty check, and the password check comes before any
		// length check.
		type(cmcc, R.id.et_card_number, "1");
		assertEquals("请输入充值卡密码！", ok(cmcc));
		int[] entries = { R.id.textView_recharge_cmcc, R.id.textView_recharge_unicom, R.id.textView_recharge_telcom };
		int[][] lengths = { { 17, 18 }, { 15, 19 }, { 19, 18 } };
		String digits = "12345678901234567890";
		for (int i = 0; i < entries.length; i++) {
			Activity mobile = open(entries[i]);
			// For China Mobile this gives cardNo "12345678901234567" (17 digits) and pwd of 18
			// digits. digits has 20 characters, so the longest case, 19 + 1, still fits.
			String cardNo = digits.substring(0, lengths[i][0]), pwd = digits.substring(0, lengths[i][1]);
			type(mobile, R.id.et_card_password, pwd);
			// One digit too many and one too few; both must give the card-length message, and the
			// password stays valid the whole time.
			for (String wrong : new String[] { cardNo + "1", cardNo.substring(1) }) {
				type(mobile, R.id.et_card_number, wrong);
				assertEquals("卡号位数不对！", ok(mobile));
			}
			type(mobile, R.id.et_card_number, cardNo);
			for (String wrong : new String[] { pwd + "1", pwd.substring(1) }) {
				type(mobile, R.id.et_card_password, wrong);
				assertEquals("密码位数不对！", ok(mobile));
			}
		}
	}

	/** System card ("4"): "-1" refused, "0" success (above); a mobile card's refusal still reads as success; no platform: network error. */
	@Test
	public void rechargeReplyCodes() {
		AbstractCallBack callBack = AbstractCallBack.getInstance();
		// Calls recharge directly, with no screen or dialog; the returned text is what the pages
		// would show.
		assertEquals("充值成功！", callBack.recharge(NUMBER, "1", "10", "80001", "123456"));
		platform.stop();
		assertEquals("充值失败，网络连接错误！", callBack.recharge(NUMBER, "4", "", "80001", "123456"));
		assertEquals("充值失败，网络连接错误！", callBack.recharge(NUMBER, "2", "20", "80001", "123456"));
	}

	@Test
	public void alipayAndUnionPayOpenThePaymentPage() {
		int[] entries = { R.id.tv_recharge_alipay, R.id.tv_recharge_yinlian };
		String[] titles = { "支付宝充值", "银联充值" };
		String[] pages = { "alipay.jsp", "yb.jsp" };
		// Spinner position 4 on the Alipay page and 0 on the UnionPay page are expected to give
		// the amounts "100" and "10" in the URL.
		int[] positions = { 4, 0 };
		String[] amounts = { "100", "10" };
		for (int i = 0; i < entries.length; i++) {
			Activity pay = open(entries[i]);
			assertEquals(titles[i], text(pay, R.id.sys_title_txt));
			type(pay, R.id.et_number, "");
			assertEquals("请先登录后再充值！", ok(pay));
			type(pay, R.id.et_number, NUMBER);
			((Spinner) pay.findViewById(R.id.spinner_amount)).setSelection(positions[i]);
			pay.findViewById(R.id.btn_ok).performClick();
			Activity web = PhoneStandIn.startNext();
			assertTrue(web instanceof ActivityWebView);
			assertEquals(titles[i], text(web, R.id.sys_title_txt));
			// Expected URL: the platform's base URL, "/webapi/", the page, then userid and amount
			// as query parameters, in that order.
			assertEquals(platform.getBaseUrl() + "/webapi/" + pages[i] + "?userid=" + NUMBER + "&amount=" + amounts[i],
					shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}
}
