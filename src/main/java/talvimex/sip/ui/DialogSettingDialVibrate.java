package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;

import talvimex.changliao.R;

/**
 * Shell: finished by a later issue.
 */
public class DialogSettingDialVibrate extends Dialog {

	public DialogSettingDialVibrate(Context context) {
		super(context, R.style.MyDialog);
	}
}
