/*
 * Wraps the Android contacts provider for the dialer: it looks up a name by number, searches and
 * lists phone rows, inserts contacts, and turns a picked contact into one dialable number. A
 * lazily built singleton picks a platform-specific subclass, which supplies the abstract queries.
 * The shared methods here read Phone rows through a fixed column order and normalize each number
 * with StringTools.convertToCallPhoneNumber before comparing or returning it. The contact-picker
 * flow calls getPhoneNumbers, strips prefixes and formats each number. It then calls the listener
 * directly, asks the user to choose, or shows an alert.
 */
package talvimex.sip.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import talvimex.changliao.R;
import talvimex.sip.ui.DialogChooseNumber;
import talvimex.sip.ui.TalvimexDialog;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.StringTools;

public abstract class ContactsWrapper {

	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String CONTACT_ID = "id";

	public static final String SORT_KEY = "sort_key";

	private static ContactsWrapper instance;

	/**
	 * Creates the instance on the first call and keeps it afterwards: ContactsUtils14 on Ice Cream
	 * Sandwich or later, ContactsUtils8 otherwise. Callers go through this method because the
	 * constructor is protected.
	 */
	public static ContactsWrapper getInstance() {
		if (instance == null) {
			if (MyApplication.isCompatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				instance = new ContactsUtils14();
			} else {
				instance = new ContactsUtils8();
			}
		}
		return instance;
	}

	protected ContactsWrapper() {
	}

	/**
	 * Opens the system insert-contact screen with the number prefilled. Nothing is saved until the
	 * user confirms there.
	 */
	public void addContact(Context ctxt, String strNumber) {
		Intent intent = new Intent(Intent.ACTION_INSERT,
				ContactsContract.Contacts.CONTENT_URI);

		intent.putExtra(ContactsContract.Intents.Insert.PHONE, strNumber);
		ctxt.startActivity(intent);
	}

	/**
	 * Scans every phone row instead of filtering in the query, comparing each normalized number
	 * exactly with strNumber, so strNumber must already be in that normalized form. A later
	 * matching row overwrites an earlier one, so the last match wins. With no match, or an empty
	 * name, strNumber itself is returned, so an unknown caller yields the number unchanged.
	 */
	public String getContactNameByNumber(Context ctxt, String strNumber) {
		String contactName = "";

		ContentResolver resolver = ctxt.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
				null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				phoneNumber = StringTools.convertToCallPhoneNumber(phoneNumber);

				if (!TextUtils.isEmpty(phoneNumber)) {
					if (phoneNumber.equals(strNumber)) {
						contactName = phoneCursor
								.getString(PHONES_DISPLAY_NAME_INDEX);
					}
				}
			}
			phoneCursor.close();
		}
		if (StringTools.isNull(contactName)) {
			contactName = strNumber;
		}
		return contactName;
	}

	/**
	 * The LIKE pattern is compared with the number as stored, before any normalization. Each hit
	 * is normalized, a leading "+86" is removed, and the result is normalized again, so "+86123"
	 * becomes "123". Rows whose normalized number is empty are dropped, and only NAME and NUMBER
	 * are filled in each ContentValues.
	 */
	public List<ContentValues> searchContactsList(Context ctxt,
			String conditionStr) {

		List<ContentValues> cList = new ArrayList<ContentValues>();

		// Uses the same column order as PHONES_PROJECTION, so the shared index constants read the
		// right columns from this cursor too.
		String[] contactsProjection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

		String selection = ContactsContract.CommonDataKinds.Phone.NUMBER
				+ " LIKE ?";

		String[] selectionArgs = { "%" + conditionStr + "%" };

		ContentResolver resolver = ctxt.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, contactsProjection,
				selection, selectionArgs, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				phoneNumber = StringTools.convertToCallPhoneNumber(phoneNumber);

				if (!TextUtils.isEmpty(phoneNumber)) {
					if (phoneNumber.startsWith("+86")) {
						phoneNumber = phoneNumber.substring(3);
					}

					phoneNumber = StringTools
							.convertToCallPhoneNumber(phoneNumber);

					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);

					ContentValues cv = new ContentValues();
					cv.put(NAME, contactName);
					cv.put(NUMBER, phoneNumber);

					cList.add(cv);
				}
			}
			phoneCursor.close();
		}
		return cList;
	}

	/**
	 * This column order defines the index constants below, and every cursor read in this class
	 * depends on the two staying in step.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID };

	private static final String SORT_ORDER = SORT_KEY + " COLLATE LOCALIZED ASC";

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Inserts an empty raw contact first because both data rows must carry its id, which is parsed
	 * from the returned URI. The given-name row and the mobile phone row are then linked by
	 * RAW_CONTACT_ID. One ContentValues is reused and cleared between inserts so that no column
	 * carries over into the next row.
	 */
	public void insertContact(Context ctxt, String strName, String strPhone) {
		ContentValues cv = new ContentValues();
		Uri uri = ctxt.getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, cv);
		long rawContactId = ContentUris.parseId(uri);

		// 插入一笔联系人的姓名资料
		cv.clear();
		cv.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		cv.put(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		cv.put(
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
				strName);
		ctxt.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
				cv);

		// 插入一笔联系人的电话
		cv.clear();
		cv.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		cv.put(
				ContactsContract.Data.MIMETYPE,
				Phone.CONTENT_ITEM_TYPE);
		cv.put(
				Phone.NUMBER,
				strPhone);
		cv.put(
				Phone.TYPE,
				Phone.TYPE_MOBILE);
		ctxt.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
				cv);
	}

	/**
	 * Builds one ContactInfo per phone row rather than per contact, so a contact with two numbers
	 * appears twice. Rows whose normalized number is empty are skipped. Each PhoneInfo gets an
	 * empty type string, and the contact id and photo keep their defaults.
	 */
	public ArrayList<ContactInfo> getContacts(Activity ctxt) {

		ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();

		ContentResolver resolver = ctxt.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
				null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				phoneNumber = StringTools.convertToCallPhoneNumber(phoneNumber);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}

				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setName(contactName);

				PhoneInfo phoneInfo = new PhoneInfo(phoneNumber, "");

				contactInfo.setNumberInfo(phoneInfo);

				contactList.add(contactInfo);
			}
			phoneCursor.close();
		}
		return contactList;
	}

	/**
	 * Returns true when the cursor has no rows. When it has rows, the call also moves the cursor
	 * to the first one.
	 */
	public boolean isCursorNull(Cursor c) {
		return !c.moveToFirst();
	}

	/**
	 * Takes the contact id from the last path segment of the picked URI, so a URI ending in
	 * "/contacts/17" gives "17".
	 */
	public void treatContactPickerPositiveResult(final Context ctxt, Intent intent,
			OnPhoneNumberSelected l) {
		Uri result = intent.getData();
		List<String> segments = result.getPathSegments();
		String contactId = segments.get(segments.size() - 1);
		treatContactPickerPositiveResult(ctxt, contactId, l);
	}

	/**
	 * Branches on how many numbers getPhoneNumbers returns. None shows an alert, one goes straight
	 * to the listener, and several open a chooser whose pick is passed to the listener. Prefix
	 * stripping edits the PhoneInfo objects in place before formatting.
	 */
	public void treatContactPickerPositiveResult(final Context ctxt, String contactId,
			final OnPhoneNumberSelected l) {

		final ArrayList<PhoneInfo> numbers = getPhoneNumbers(ctxt, contactId);

		if (numbers.size() == 0) {
			TalvimexDialog dAlert = new TalvimexDialog(ctxt, null,
					ctxt.getString(R.string.choose_phone), ctxt
							.getString(R.string.no_phone_found), true, false, false);
			dAlert.show();
			return;
		}
		// If one number, direct call
		else if (numbers.size() == 1) {
			if (l != null) {
				// Removes a leading "+86" and then, as a separate check, a leading "12593", so
				// "+8612593123" ends as "123".
				if (numbers.get(0).number.startsWith("+86")) {
					numbers.get(0).number = numbers.get(0).number.substring(3);
				}

				if (numbers.get(0).number.startsWith("12593")) {
					numbers.get(0).number = numbers.get(0).number.substring(5);
				}

				l.onTrigger(formatNumber(numbers.get(0).getNumber(),
						numbers.get(0).getType()));
			}
			return;
		}

		// Entries keep the order of numbers, and the chooser hands back the already formatted
		// string.
		ArrayList<String> entries = new ArrayList<String>();
		for (PhoneInfo number : numbers) {
			if (number.number.startsWith("+86")) {
				number.number = number.number.substring(3);
			}

			if (number.number.startsWith("12593")) {
				number.number = number.number.substring(5);
			}

			entries.add(formatNumber(number.getNumber(), number.getType()));
		}

		new DialogChooseNumber(ctxt, entries,
				new DialogChooseNumber.DialogChooseNumberListener() {
					@Override
					public void onItemClick(String number) {
						l.onTrigger(number);
					}
				}).show();

	}
	
	/**
	 * When the type label equals "sip", the number gains a "sip:" prefix. Any other number not
	 * already starting with "sip:" has keypad letters turned into digits and separators removed,
	 * so "1-800-ABC" becomes "1800222". A number that already starts with "sip:" is returned as
	 * is.
	 */
	private String formatNumber(String number, String type) {
		if (type != null && type.equals("sip")) {
			return "sip:" + number;
		} else if (!number.startsWith("sip:")) {
			return PhoneNumberUtils.stripSeparators(PhoneNumberUtils
					.convertKeypadLettersToDigits(number));
		}

		return number;
	}

	/**
	 * True when every character is a digit, a space, one of - ( ) . + # *, or an ASCII letter. So
	 * "(02) 5-ABC" passes, "a_b" fails, and an empty sequence returns true.
	 */
	protected boolean usefulAsDigits(CharSequence cons) {
		int len = cons.length();
		for (int i = 0; i < len; i++) {
			char c = cons.charAt(i);
			if (!((c >= '0' && c <= '9') || c == ' ' || c == '-' || c == '('
					|| c == ')' || c == '.' || c == '+' || c == '#' || c == '*'
					|| (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Opens the default messaging app addressed to recipient, with textBody prefilled through the
	 * sms_body extra.
	 */
	public void startSmsActivity(Context c, String recipient, String textBody) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", recipient, null));
		sendIntent.putExtra("sms_body", textBody);
		c.startActivity(sendIntent);
	}
	
	
	/**
	 * Receives the final dialable string chosen in the contact-picker flow.
	 */
	public interface OnPhoneNumberSelected {
		public void onTrigger(String number);
	}

	/**
	 * Supplies the list that treatContactPickerPositiveResult branches on. The caller calls size()
	 * on it straight away, so it must not be null.
	 */
	public abstract ArrayList<PhoneInfo> getPhoneNumbers(Context ctxt, String contactId);

	public abstract Cursor searchContact(Context ctxt, CharSequence cons);

	public abstract String getContactIdByName(Context ctxt, String name);

	public abstract ContactInfo getContactInfoById(Context ctxt, String strContactId);

	public abstract Bitmap getContactPhoto(Context ctxt, Uri uri,
			boolean isPrivate, Integer streamDefaultId);

	public abstract SpannableStringBuilder getSpanNumberString(String number, String matchStr);

	public abstract SpannableStringBuilder getSpanNameString(String number, String matchStr);

	public abstract List<ContentValues> getContactsList(Activity ctxt, String matchStr);

	public abstract List<ContentValues> getAllContactsList(Activity ctxt);

	/**
	 * This is an inner class, so each instance needs an enclosing ContactsWrapper. getContacts
	 * fills only name and numberInfo.
	 */
	public class ContactInfo {
		private String contactId = "";
		private String name = "";
		private Bitmap contactPhoto = null;
		private PhoneInfo numberInfo = null;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public PhoneInfo getNumberInfo() {
			return numberInfo;
		}

		public void setNumberInfo(PhoneInfo numberInfo) {
			this.numberInfo = numberInfo;
		}

		public String getContactId() {
			return contactId;
		}

		public void setContactId(String contactId) {
			this.contactId = contactId;
		}

		public Bitmap getContactPhoto() {
			return contactPhoto;
		}

		public void setContactPhoto(Bitmap contactPhoto) {
			this.contactPhoto = contactPhoto;
		}

	}

	/**
	 * Inner class that holds the provider's type code as a string. type must contain an integer
	 * string for getType to succeed.
	 */
	public class PhoneInfo {
		private String number;
		private String type;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		/**
		 * Parses the stored code and maps it through Phone.getTypeLabelResource to a localized
		 * label, which is what formatNumber compares with "sip".
		 */
		public String getType() {
			return switchType(Integer.parseInt(type));
		}

		public void setType(String type) {
			this.type = type;
		}

		public PhoneInfo(String number, String type) {
			this.number = number;
			this.type = type;
		}

		/**
		 * Resolves the label through the application context, so MyApplication.getContext() must
		 * be available when getType runs.
		 */
		private String switchType(int type) {
			return MyApplication.getContext().getString(
					Phone.getTypeLabelResource(type));
		}
	}
}
