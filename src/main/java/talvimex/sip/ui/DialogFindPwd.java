/*
 * Wiring happens in onCreate, so the buttons respond only once the dialog has been shown.
 * requestWindowFeature is called in the constructor because it must come before setContentView. A
 * listener is required: with null, either button throws before the dialog closes.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import talvimex.changliao.R;

/**
 * Asks for the number whose password is to be found; OK hands it to the listener, Cancel tells the
 * listener too, and both close the dialog.
 */
public class DialogFindPwd extends Dialog implements View.OnClickListener {

	public interface DialogFindPwdListener {
		void onOkClick(String number);
		void onCancelClick();
	}

	private DialogFindPwdListener listener;

	public DialogFindPwd(Context context, DialogFindPwdListener listener) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_findpwd);
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// The text is passed exactly as typed, unchecked and possibly empty.
			listener.onOkClick(((EditText) findViewById(R.id.et_number)).getText().toString());
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			listener.onCancelClick();
			dismiss();
			break;
		default:
			break;
		}
	}
}
