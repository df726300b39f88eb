/*
 * Edits the boolean PREF_SHENNEI_KEY preference with a two-button radio group. true maps to
 * radiobutton_guandong and false maps to radiobutton_noguandong. The pending value lives in
 * isShen; OK saves it and Cancel discards it.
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

public class DialogSetUser extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup rgShen;
	private boolean isShen;

	public DialogSetUser(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.dialog_set_user);

		 initView();
	}

	private void initView(){
		rgShen = findViewById(R.id.radiogroup_shen);
		// The pending value starts as the stored one, so OK with no change writes it back as it
		// was.
		isShen = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_SHENNEI_KEY);

		if(isShen){
			rgShen.check(R.id.radiobutton_guandong);
		}else{
			rgShen.check(R.id.radiobutton_noguandong);
		}

		// Registered after the initial check, so restoring the state does not fire the callback.
		rgShen.setOnCheckedChangeListener(this);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// The preference changes only here, never while the user is toggling.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_SHENNEI_KEY, isShen);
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
		if(group == rgShen){
			switch (checkedId) {
			case R.id.radiobutton_guandong:
				isShen = true;
				break;
			case R.id.radiobutton_noguandong:
				isShen = false;
				break;
			}
		}
	}
}
