/*
 * Checks ContactsWrapper against the test device's contacts provider. Number lookups match
 * whatever formatting the stored number had, and an unknown number comes back as its own name. A
 * picked contact's number reaches the listener as digits only, while a contact without numbers
 * yields a message dialog instead. Every lookup closes the cursors it opens.
 */
package talvimex.sip.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talvimex.changliao.R;
import talvimex.host.ContactsProvider;
import talvimex.host.PhoneStandIn;
import talvimex.sip.ui.ContactsTabTest;

/** Contacts as ContactsWrapper reads them: a number's name, a contact's numbers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsWrapperTest {

	@Test
	public void nameByNumberFallsBackToTheNumberAndAPickedContactGivesItsNumber() {
		PhoneStandIn.install();
		Application app = RuntimeEnvironment.getApplication();
		ContactsWrapper contacts = ContactsWrapper.getInstance();
		contacts.insertContact(app, "李四", "+86 139-0000-0005");
		assertEquals("李四", contacts.getContactNameByNumber(app, "13900000005"));
		// No contact has this number, so the lookup returns the number itself.
		assertEquals("13900000009", contacts.getContactNameByNumber(app, "13900000009"));

		final String[] picked = new String[1];
		ContactsWrapper.OnPhoneNumberSelected listener = new ContactsWrapper.OnPhoneNumberSelected() {
			public void onTrigger(String number) {
				picked[0] = number;
			}
		};
		// The stored "+86 139-0000-0005" comes back as the bare 11 digits.
		contacts.treatContactPickerPositiveResult(app, contacts.getContactIdByName(app, "李四"), listener);
		assertEquals("13900000005", picked[0]);

		picked[0] = null;
		// This contact is given no number, so the listener must stay uncalled and the no-number
		// message must be shown.
		contacts.treatContactPickerPositiveResult(app, String.valueOf(ContactsTabTest.addContact("王五", "WANG WU")), listener);
		assertNull(picked[0]);
		Dialog none = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.no_phone_found),
				((TextView) none.findViewById(R.id.dialog_textview_message)).getText().toString());
	}

	/** The phone's contacts provider, keeping the last cursor it handed out. */
	public static class KeptCursor extends ContactsProvider {
		/**
		 * Static because Robolectric creates the provider instance. Each query overwrites it, so
		 * each assertion checks the cursor of the lookup just made.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return last = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void lookupsCloseTheirCursors() {
		PhoneStandIn.install();
		Robolectric.setupContentProvider(KeptCursor.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		ContactsWrapper contacts = ContactsWrapper.getInstance();
		contacts.insertContact(app, "李四", "13900000005");
		assertEquals("李四", contacts.getContactNameByNumber(app, "13900000005"));
		assertTrue(KeptCursor.last.isClosed());
		// A fragment of the number is enough for the search to find the contact.
		assertEquals("13900000005", contacts.searchContactsList(app, "0005").get(0).getAsString(ContactsWrapper.NUMBER));
		assertTrue(KeptCursor.last.isClosed());
	}
}
