package talvimex.sip.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talvimex.changliao.R;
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
		contacts.insertContact2(app, "李四", "+86 139-0000-0005");
		assertEquals("李四", contacts.getContactNameByNumber(app, "13900000005"));
		assertEquals("13900000009", contacts.getContactNameByNumber(app, "13900000009"));

		final String[] picked = new String[1];
		ContactsWrapper.OnPhoneNumberSelected listener = new ContactsWrapper.OnPhoneNumberSelected() {
			public void onTrigger(String number) {
				picked[0] = number;
			}
		};
		contacts.treatContactPickerPositiveResult(app, contacts.getContactIdByName(app, "李四"), listener);
		assertEquals("13900000005", picked[0]);

		picked[0] = null;
		contacts.treatContactPickerPositiveResult(app, String.valueOf(ContactsTabTest.addContact("王五", "WANG WU")), listener);
		assertNull(picked[0]);
		Dialog none = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.no_phone_found),
				((TextView) none.findViewById(R.id.dialog_textview_message)).getText().toString());
	}
}
