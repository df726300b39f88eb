/*
 * Shows the saved mode as the checked radio button, tracks changes in the mode field and writes
 * mode back under key only when OK is pressed; Cancel just closes. A subclass can reuse this
 * through the protected constructor with its own layout and key, as long as the layout holds
 * radiogroup_dialtone, the three radio buttons and the OK and Cancel ids.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * Edits the key-tone mode "dial_press_tone_mode": radiobutton_auto "0" follows the system,
 * radiobutton_force "1" on, radiobutton_prevent "2" off. Saved only on OK.
 */
public class DialogSettingDialTone extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * layout and key are fixed for each instance; the public constructor picks the tone layout and
	 * preference.
	 */
	private final int layout;
	private final String key;
	private RadioGroup rgMode;
	private String mode;

	public DialogSettingDialTone(Context context) {
		this(context, R.layout.dialog_dial_tone, CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE);
	}

	protected DialogSettingDialTone(Context context, int layout, String key) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.layout = layout;
		this.key = key;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		rgMode = findViewById(R.id.radiogroup_dialtone);
		// Any saved value other than "0" or "1", such as "2" or an unexpected string, checks
		// radiobutton_prevent, and mode keeps the raw saved value until the user changes the
		// selection.
		mode = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(key);
		if (mode.equals("0"))
			rgMode.check(R.id.radiobutton_auto);
		else if (mode.equals("1"))
			rgMode.check(R.id.radiobutton_force);
		else
			rgMode.check(R.id.radiobutton_prevent);
		// The listener is set after the initial check, so loading the saved value does not run
		// onCheckedChanged.
		rgMode.setOnCheckedChangeListener(this);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_btn_ok) {
			// For example, with "0" saved, picking force and pressing OK stores "1"; pressing
			// Cancel instead leaves "0".
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(key, mode);
		}
		dismiss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id outside the three leaves mode unchanged.
		switch (checkedId) {
		case R.id.radiobutton_auto:
			mode = "0";
			break;
		case R.id.radiobutton_force:
			mode = "1";
			break;
		case R.id.radiobutton_prevent:
			mode = "2";
			break;
		}
	}
}
