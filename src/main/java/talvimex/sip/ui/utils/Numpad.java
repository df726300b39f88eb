/*
 * Passes one number field down its view tree so every key can edit it.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The dial pad: hands the number field to every Digit inside it.
 */
public class Numpad extends LinearLayout implements AddressAware {

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAddressWidget(AddressText address) {
		setAddressWidget(this, address);
	}

	private static void setAddressWidget(ViewGroup group, AddressText address) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// An AddressAware child takes the field itself and its own children are not searched;
			// other groups are walked recursively, so keys may sit inside nested rows.
			if (child instanceof AddressAware) {
				((AddressAware) child).setAddressWidget(address);
			} else if (child instanceof ViewGroup) {
				setAddressWidget((ViewGroup) child, address);
			}
		}
	}
}
