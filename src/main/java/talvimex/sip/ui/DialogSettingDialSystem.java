/*
 * Lets the user pick one of four dial modes for the PREF_CHOOSE_DIAL_SYSTEM_KEY preference, using
 * the same mode constants as the general dial settings but a separate key. The stored value is
 * loaded on create, and the selection is tracked in dial. OK saves the selection; Cancel discards
 * it.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class DialogSettingDialSystem extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup rgDial;
	private Button btnOk;

	private String dial;

	public DialogSettingDialSystem(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.dialog_dial_settings_system);

		 initView();
	}

	private void initView(){
		rgDial = findViewById(R.id.radiogroup_choose_dial);

		dial = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY);
		// If the stored string matches none of the four constants, no button is checked and dial
		// keeps that string, so OK without a selection writes it back unchanged.
		if(dial.equals(CallBackPreferencesWrapper.DIAL_FORWARD))
			rgDial.check(R.id.radiobutton_dial_forward);
		else if(dial.equals(CallBackPreferencesWrapper.DIAL_CALLBACK)){
			rgDial.check(R.id.radiobutton_dial_callback);
        }else if(dial.equals(CallBackPreferencesWrapper.DIAL_USER))
        	rgDial.check(R.id.radiobutton_dial_user);
        else if(dial.equals(CallBackPreferencesWrapper.DIAL_NETWORK))
        	rgDial.check(R.id.radiobutton_dial_network);

		// Attached after the initial check, so restoring the saved state leaves dial as it was
		// read.
		rgDial.setOnCheckedChangeListener(this);

		btnOk = findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);

		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// The value is written even when unchanged, and this is the only place the preference
			// is saved.
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY, dial);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == rgDial){
			// An id not listed here leaves dial as it was.
			switch (checkedId) {
			case R.id.radiobutton_dial_user:
				dial = CallBackPreferencesWrapper.DIAL_USER;
				break;
			case R.id.radiobutton_dial_forward:
				dial = CallBackPreferencesWrapper.DIAL_FORWARD;
				break;
			case R.id.radiobutton_dial_callback:
				dial = CallBackPreferencesWrapper.DIAL_CALLBACK;
				break;
			case R.id.radiobutton_dial_network:
				dial = CallBackPreferencesWrapper.DIAL_NETWORK;
				break;
			}
		}
	}
}
