package talvimex.sip.contacts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shell: finished by a later issue.
 */
public class ContactsUtils14 extends ContactsWrapper {

	@Override
	public ArrayList<PhoneInfo> getPhoneNumbers(Context ctxt, String contactId) {
		return new ArrayList<PhoneInfo>();
	}

	@Override
	public Cursor searchContact(Context ctxt, CharSequence cons) {
		return null;
	}

	@Override
	public String getContactIdByName(Context ctxt, String name) {
		return null;
	}

	@Override
	public ContactInfo getContactInfoById(Context ctxt, String strContactId) {
		return null;
	}

	@Override
	public Bitmap getContactPhoto(Context ctxt, Uri uri, boolean isPrivate, Integer streamDefaultId) {
		return null;
	}

	@Override
	public SpannableStringBuilder getSpanNumberString(String number, String matchStr) {
		return new SpannableStringBuilder(number);
	}

	@Override
	public SpannableStringBuilder getSpanNameString(String number, String matchStr) {
		return new SpannableStringBuilder(number);
	}

	@Override
	public List<ContentValues> getContactsList(Activity ctxt, String matchStr) {
		return new ArrayList<ContentValues>();
	}

	@Override
	public List<ContentValues> getAllContactsList(Activity ctxt) {
		return new ArrayList<ContentValues>();
	}
}
