/*
 * Implemented by the number-pad views that Numpad hands the number field to.
 */
package talvimex.sip.ui.utils;

/**
 * A view that works on the dialer's number field.
 */
public interface AddressAware {
	void setAddressWidget(AddressText address);
}
