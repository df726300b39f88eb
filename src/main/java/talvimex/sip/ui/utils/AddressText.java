/*
 * Number field that forwards every text change, as a string, to one listener, and carries a
 * contact name and picture URI set by other code. The text and these two values are kept apart, so
 * editing the number leaves the name and picture as they were.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dialer's number field. It tells its listener about every change and keeps the name and
 * picture of the contact the number came from.
 */
public class AddressText extends EditText {

	public interface InputNumberChangedListener {
		void onInputNumberChanged(String text);
	}

	private InputNumberChangedListener listener;
	private String displayedName;
	private Uri pictureUri;

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInputNumberChangedListener(InputNumberChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The listener is also null while the EditText constructor sets the initial text, before
		// any listener can be attached.
		if (listener != null) {
			listener.onInputNumberChanged(text.toString());
		}
	}

	public String getDisplayedName() {
		return displayedName;
	}

	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	public void clearDisplayedName() {
		displayedName = null;
	}

	public Uri getPictureUri() {
		return pictureUri;
	}

	public void setPictureUri(Uri pictureUri) {
		this.pictureUri = pictureUri;
	}
}
