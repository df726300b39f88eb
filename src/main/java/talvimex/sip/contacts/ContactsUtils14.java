/*
 * Reads the phone's contacts through ContactsContract for the rest of the app: the numbers of one
 * contact, a contact id by exact name, a contact's name, first number and photo, and the lists
 * behind the contact picker. Both list methods query the phone table with one projection and one
 * order. toList then folds consecutive rows of one contact into a single ContentValues entry,
 * which works only because LIST_ORDER keeps a contact's rows together. getContactInfoById builds
 * on getPhoneNumbers and getContactPhoto. Every cursor opened here is closed here, except the one
 * searchContact returns, which its caller owns.
 */
package talvimex.sip.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.SpannableStringBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import talvimex.sip.utils.StringTools;

/**
 * Contacts through ContactsContract (API 14 and later): every phone row carries its contact's id,
 * name and sort key.
 */
public class ContactsUtils14 extends ContactsWrapper {

	/**
	 * The column order is fixed: toList and any caller of searchContact read id, name, number and
	 * sort key by index 0 to 3.
	 */
	private static final String[] LIST_PROJECTION = new String[] {
			Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY };

	/**
	 * Sorting by contact id after the sort key keeps all rows of one contact next to each other,
	 * even when two contacts share a sort key; toList needs that to merge them.
	 */
	private static final String LIST_ORDER = Phone.SORT_KEY_PRIMARY + ", " + Phone.CONTACT_ID;

	@Override
	public ArrayList<PhoneInfo> getPhoneNumbers(Context ctxt, String contactId) {
		ArrayList<PhoneInfo> numbers = new ArrayList<PhoneInfo>();
		// No sort order is passed, so rows come in whatever order the provider gives; an id that
		// matches nothing gives an empty list, never null.
		Cursor c = ctxt.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.TYPE }, Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		// When the provider returns no cursor, the empty list is returned.
		if (c != null) {
			while (c.moveToNext()) {
				// The type stays the number string of Phone.TYPE; PhoneInfo.getType() turns it into its label.
				numbers.add(new PhoneInfo(c.getString(0), c.getString(1)));
			}
			c.close();
		}
		return numbers;
	}

	/**
	 * Phone rows whose name, number or sort key contains cons, ordered by sort key.
	 */
	@Override
	public Cursor searchContact(Context ctxt, CharSequence cons) {
		// cons is bound as an argument between % wildcards. For example, "138" matches any name,
		// number or sort key containing 138, and a % or _ typed by the user still acts as a
		// wildcard.
		String like = "%" + cons + "%";
		// The returned cursor stays open for the caller to close; getContactsList does this
		// through toList.
		return ctxt.getContentResolver().query(Phone.CONTENT_URI, LIST_PROJECTION,
				Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ? OR "
						+ Phone.SORT_KEY_PRIMARY + " LIKE ?",
				new String[] { like, like, like }, LIST_ORDER);
	}

	@Override
	public String getContactIdByName(Context ctxt, String name) {
		String id = null;
		// When several contacts share the name, the first row the provider returns wins; null when
		// none matches.
		Cursor c = ctxt.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID }, Contacts.DISPLAY_NAME + " = ?",
				new String[] { name }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getString(0);
			}
			c.close();
		}
		return id;
	}

	/**
	 * The contact's name, first number and photo; null when there is no such contact.
	 */
	@Override
	public ContactInfo getContactInfoById(Context ctxt, String strContactId) {
		ContactInfo info = null;
		Cursor c = ctxt.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME }, Contacts._ID + " = ?",
				new String[] { strContactId }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				info = new ContactInfo();
				info.setContactId(strContactId);
				info.setName(c.getString(0));
				// An empty list leaves the number info unset.
				ArrayList<PhoneInfo> numbers = getPhoneNumbers(ctxt, strContactId);
				if (numbers.size() > 0) {
					info.setNumberInfo(numbers.get(0));
				}
				// Long.parseLong throws NumberFormatException for a non-numeric id, but only after
				// the name row has been found.
				info.setContactPhoto(getContactPhoto(ctxt, ContentUris.withAppendedId(
						Contacts.CONTENT_URI, Long.parseLong(strContactId)), false, null));
			}
			c.close();
		}
		return info;
	}

	/**
	 * The photo of the contact at uri (Contacts.CONTENT_URI/id), or null when it has none.
	 */
	@Override
	public Bitmap getContactPhoto(Context ctxt, Uri uri, boolean isPrivate, Integer streamDefaultId) {
		InputStream in = Contacts.openContactPhotoInputStream(ctxt.getContentResolver(), uri);
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	@Override
	public SpannableStringBuilder getSpanNumberString(String number, String matchStr) {
		return StringTools.getSpanNameString(number, matchStr);
	}

	@Override
	public SpannableStringBuilder getSpanNameString(String number, String matchStr) {
		return StringTools.getSpanNameString(number, matchStr);
	}

	@Override
	public List<ContentValues> getContactsList(Activity ctxt, String matchStr) {
		// Filters through searchContact, so matchStr can match a name, number or sort key.
		return toList(searchContact(ctxt, matchStr));
	}

	@Override
	public List<ContentValues> getAllContactsList(Activity ctxt) {
		// With no selection this lists every phone row in LIST_ORDER.
		return toList(ctxt.getContentResolver().query(Phone.CONTENT_URI, LIST_PROJECTION,
				null, null, LIST_ORDER));
	}

	/**
	 * One row a contact, in the cursor's order. A contact with several numbers gets an empty number,
	 * so that a tap asks which one (treatContactPickerPositiveResult).
	 */
	private List<ContentValues> toList(Cursor c) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		ContentValues last = null;
		if (c != null) {
			while (c.moveToNext()) {
				String id = c.getString(0);
				// Only adjacent rows merge. For example, rows (7, Ann, 111), (7, Ann, 222), (9,
				// Bo, 333) give two entries: 7 Ann with number "" and 9 Bo with 333 as converted
				// by convertToCallPhoneNumber.
				if (last != null && id.equals(last.getAsString(CONTACT_ID))) {
					last.put(NUMBER, "");
					continue;
				}
				last = new ContentValues();
				last.put(CONTACT_ID, id);
				last.put(NAME, c.getString(1));
				// Only a contact's first row is converted; a merged entry's number is overwritten
				// with "" above.
				last.put(NUMBER, StringTools.convertToCallPhoneNumber(c.getString(2)));
				last.put(SORT_KEY, c.getString(3));
				list.add(last);
			}
			c.close();
		}
		return list;
	}
}
