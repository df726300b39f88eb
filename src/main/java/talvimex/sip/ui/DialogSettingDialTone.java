package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;

import talvimex.changliao.R;

/**
 * Shell: finished by a later issue.
 */
public class DialogSettingDialTone extends Dialog {

	public DialogSettingDialTone(Context context) {
		super(context, R.style.MyDialog);
	}
}
