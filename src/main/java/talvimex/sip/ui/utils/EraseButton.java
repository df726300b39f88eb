/*
 * Edits the number field handed in through setAddressWidget; without one, neither kind of click
 * changes any text.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Deletes the digit before the cursor on a click and the whole number on a long click.
 */
public class EraseButton extends ImageButton implements AddressAware, View.OnClickListener,
		View.OnLongClickListener {
	private AddressText mAddress;

	public EraseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText address) {
		mAddress = address;
	}

	@Override
	public void onClick(View v) {
		if (mAddress == null) {
			return;
		}
		Editable text = mAddress.getText();
		int start = Math.min(mAddress.getSelectionStart(), mAddress.getSelectionEnd());
		int end = Math.max(mAddress.getSelectionStart(), mAddress.getSelectionEnd());
		if (start < 0) {
			start = end = text.length();
		}
		// With no selection, one character before the cursor goes: cursor 3 in "138" deletes index
		// 2, leaving "13". At position 0 the range is empty and nothing is deleted. A selected
		// range is deleted as it stands.
		if (start == end && start > 0) {
			start--;
		}
		text.delete(start, end);
	}

	@Override
	public boolean onLongClick(View v) {
		if (mAddress != null) {
			mAddress.setText("");
		}
		return true;
	}
}
