/*
 * Lets the user choose one of three values for the PREF_CHOOSE_TC_KEY preference with a radio
 * group. The stored value is read when the dialog is created, and the current selection is tracked
 * in strShow. That value is written back only when OK is pressed; Cancel discards it.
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

public class DialogSetTC extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup rgShowBenji;
	private String strShow;

	public DialogSetTC(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.dialog_set_tc);

		 initView();
	}

	private void initView(){
		rgShowBenji = findViewById(R.id.radiogroup_show_benji);

		strShow = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY);

		// Any stored value other than TC_SHOW or TC_HIDE checks rb_choose, and strShow keeps the
		// stored string until the user picks again.
		if(strShow.equals(CallBackPreferencesWrapper.TC_SHOW))
			rgShowBenji.check(R.id.radiobutton_show_benji);
		else if (strShow.equals(CallBackPreferencesWrapper.TC_HIDE))
			rgShowBenji.check(R.id.radiobutton_hidden_benji);
		else
			rgShowBenji.check(R.id.rb_choose);

		// The listener is registered after the initial check, so restoring the saved state does
		// not go through onCheckedChanged.
		rgShowBenji.setOnCheckedChangeListener(this);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// Writes strShow even when the user changed nothing, which saves the loaded value
			// again.
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY, strShow);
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
		if(group == rgShowBenji){
			switch (checkedId) {
			case R.id.radiobutton_show_benji:
				strShow = CallBackPreferencesWrapper.TC_SHOW;
				break;
			case R.id.radiobutton_hidden_benji:
				strShow = CallBackPreferencesWrapper.TC_HIDE;
				break;
			case R.id.rb_choose:
				strShow = CallBackPreferencesWrapper.TC_CHOOSE;
				break;
			}
		}
	}
}
