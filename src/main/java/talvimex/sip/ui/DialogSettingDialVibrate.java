/*
 * Reuses the tone dialog's load, track and save-on-OK steps, changing only the layout and the
 * preference key it reads and writes.
 */
package talvimex.sip.ui;

import android.content.Context;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * Edits the key-vibration mode "dial_press_vibrate_mode" with the same codes as
 * DialogSettingDialTone.
 */
public class DialogSettingDialVibrate extends DialogSettingDialTone {

	public DialogSettingDialVibrate(Context context) {
		super(context, R.layout.dialog_dial_vibrate, CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE);
	}
}
