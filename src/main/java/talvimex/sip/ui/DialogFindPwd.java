package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;

import talvimex.changliao.R;

/**
 * Shell: finished by a later issue.
 */
public class DialogFindPwd extends Dialog {

	public interface DialogFindPwdListener {
		void onOkClick(String number);
		void onCancelClick();
	}

	public DialogFindPwd(Context context, DialogFindPwdListener listener) {
		super(context, R.style.MyDialog);
	}
}
