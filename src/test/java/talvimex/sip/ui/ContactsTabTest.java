/*
 * Checks the contacts tab: its listing, search, letter jump bar, number chooser and add-contact
 * button. addContact inserts a raw contact and one mobile Data row per number into the phone's
 * contacts provider. rows() renders every adapter position as "header name number" text, so whole
 * lists can be compared at once. tap() reopens the tab, because each dialing tap leaves it for the
 * dialer tab, and then reads the number the dialer received.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;

/** The contacts tab (ActivityPhoneBook) with DialogChooseNumber (DialogChooseContact: RechargeTest). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	@Before
	public void setUp() {
		PhoneStandIn.install();
	}

	/** A contact as the phone keeps it: its name, the sort key the phone gives it, its mobile numbers. */
	public static long addContact(String name, String sortKey, String... numbers) {
		// The raw contact's id is parsed from the URI the insert returns. Each phone row is linked
		// to the contact through RAW_CONTACT_ID. With no numbers given, the contact has no phone
		// rows at all.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
		values.put(RawContacts.SORT_KEY_PRIMARY, sortKey);
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		for (String number : numbers) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		}
		return id;
	}

	private static ActivityPhoneBook openTab(TabHomeActivity home) {
		home.getTabHost().setCurrentTabByTag(TabHomeActivity.TAB_CONTACT);
		PhoneStandIn.settle();
		return ActivityPhoneBook.getInstance();
	}

	/** The list's rows: letter header (or -), name, number (or -). */
	private static List<String> rows(ListView list) {
		// Rows are built from the adapter with a null convertView, so positions scrolled off
		// screen are listed too. A row without a letter header prints "-", and a row whose number
		// view is not VISIBLE prints "-" in its place.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView alpha = (TextView) row.findViewById(R.id.alpha);
			TextView number = (TextView) row.findViewById(R.id.contact_number);
			rows.add((alpha == null ? "-" : alpha.getText()) + " " + ((TextView) row.findViewById(R.id.contact_name)).getText()
					+ " " + (number.getVisibility() == View.VISIBLE ? number.getText() : "-"));
		}
		return rows;
	}

	private static String tap(TabHomeActivity home, int position) {
		// Only on-screen rows can be tapped, because the click goes to list.getChildAt(position).
		ListView list = (ListView) openTab(home).findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(position), position, position);
		return ActivityDialer.getInstance().getAddress().getText().toString();
	}

	@Test
	public void tappedContactIsDialed() {
		TabHomeActivity home = StartTest.launchAndLogin();
		addContact("张三", "ZHANG SAN", "139 0000 0001");
		addContact("Alice", "Alice", "13900000002", "010-12345678");
		addContact("客服", "KE FU", "10000");
		ActivityPhoneBook book = openTab(home);
		// The search hint counts the three contacts.
		assertEquals("搜索3位联系人", ((EditText) book.findViewById(R.id.edit_input_number)).getHint().toString());
		ListView list = (ListView) book.findViewById(R.id.listView);
		// Rows follow the sort keys (Alice, KE FU, ZHANG SAN). Alice has two numbers, so her row
		// shows none. 张三's stored spaces are gone from the shown number.
		assertEquals(Arrays.asList("A Alice -", "K 客服 10000", "Z 张三 13900000001"), rows(list));
		ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.contact_picture);
		// The 客服 row, whose number is 10000, gets the service picture.
		assertEquals(R.drawable.ic_contact_serve, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The tab bar holds the focus (as after a key press), so no view of this screen has it.
		home.getTabWidget().getChildAt(2).requestFocusFromTouch();
		assertNull(book.getCurrentFocus());
		// Even with no view of this screen focused, the tap still dials.
		assertEquals("13900000001", tap(home, 2));
		assertEquals(TabHomeActivity.TAB_DIALER, home.getTabHost().getCurrentTabTag());
		// The waiting screen names the contact it calls back (the phone stores the number with spaces).
		ActivityDialer.getInstance().findViewById(R.id.layout_wap_call).performClick();
		// The callback button opens the waiting screen. It is started here so its name lookup can
		// be read.
		ActivityWaiting waiting = (ActivityWaiting) PhoneStandIn.startNext();
		assertEquals("张三", ((TextView) waiting.findViewById(R.id.contact_name_display_name)).getText().toString());
		PhoneStandIn.settle();
		// Tapping 客服 dials the kefu_number string, not the stored 10000.
		assertEquals(home.getString(R.string.kefu_number), tap(home, 1));

		// Alice has two numbers: the row shows none and a tap asks which.
		tap(home, 0);
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView numbers = (ListView) choose.findViewById(R.id.customItemList);
		assertEquals("选择号码", ((TextView) choose.findViewById(R.id.dialog_textview_title)).getText().toString());
		assertEquals(2, numbers.getCount());
		PhoneStandIn.settle();
		// The dash of 010-12345678 is dropped in the dialed number, and the choice closes the
		// dialog.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertEquals("01012345678", ActivityDialer.getInstance().getAddress().getText().toString());
		assertFalse(choose.isShowing());

		openTab(home).findViewById(R.id.btn_add_contact).performClick();
		// The add button hands off to the phone's own contact editor through an ACTION_INSERT on
		// the contacts URI.
		Intent insert = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Contacts.CONTENT_URI, insert.getData());
	}

	@Test
	public void lettersHeadTheListJumpAndSearchFilters() {
		TabHomeActivity home = StartTest.launchAndLogin();
		addContact("张三", "ZHANG SAN", "13900000001");
		addContact("Alice", "Alice", "13900000002");
		addContact("Amy", "Amy", "13700000004");
		addContact("8号", "8号", "13900000003");
		ActivityPhoneBook book = openTab(home);
		ListView list = (ListView) book.findViewById(R.id.listView);
		// "8号" does not start with a letter, so it sorts first under "#". Amy shares A with Alice,
		// so her row has no header.
		assertEquals(Arrays.asList("# 8号 13900000003", "A Alice 13900000002", "- Amy 13700000004", "Z 张三 13900000001"), rows(list));

		// The last row starts out of view, so the jump below has to scroll.
		assertTrue(list.getLastVisiblePosition() < 3);
		View bar = book.findViewById(R.id.fast_scroller);
		// The bar is split into 27 equal slots. Height times 26.5/27 is the middle of the last
		// slot, which the test expects to be Z.
		float zSlot = bar.getHeight() * 26.5f / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zSlot, 0));
		PhoneStandIn.settle();
		TextView position = (TextView) book.findViewById(R.id.fast_position);
		assertEquals("Z", position.getText().toString());
		assertEquals(View.VISIBLE, position.getVisibility());
		// While Z is pressed its letter takes the highlight colour, and release restores grey at
		// 240.
		assertEquals(0xFFFF8019, ((TextView) book.findViewById(R.id.v_z)).getCurrentTextColor());
		assertEquals(3, list.getLastVisiblePosition()); // in touch mode the list scrolls to the row
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, zSlot, 0));
		PhoneStandIn.settle();
		assertEquals(View.INVISIBLE, position.getVisibility());
		assertEquals(0xFF999999, ((TextView) book.findViewById(R.id.v_z)).getCurrentTextColor());

		// Search matches the sort key, the name or the number, as typed.
		EditText search = (EditText) book.findViewById(R.id.edit_input_number);
		search.setText("zhang");
		// The lowercase "zhang" finds the sort key ZHANG SAN.
		assertEquals(Arrays.asList("Z 张三 13900000001"), rows(list));
		search.setText("am");
		assertEquals(Arrays.asList("A Amy 13700000004"), rows(list));
		book.findViewById(R.id.search_del).performClick();
		// The delete button drops the last character, so "am" becomes "a".
		assertEquals("a", search.getText().toString());
		// "a" matches Alice, Amy and ZHANG SAN's sort key but nothing of 8号. Alice now heads the
		// list and carries the A header.
		assertEquals(Arrays.asList("A Alice 13900000002", "- Amy 13700000004", "Z 张三 13900000001"), rows(list));
		search.setText("0003");
		assertEquals(Arrays.asList("# 8号 13900000003"), rows(list));
		// No match shows no contact.
		search.setText("xyz");
		assertEquals(Arrays.asList(), rows(list));
		search.setText("");
		// An empty search brings back all four contacts.
		assertEquals(4, rows(list).size());
	}
}
