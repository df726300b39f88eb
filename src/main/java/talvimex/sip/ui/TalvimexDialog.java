/*
 * Builds a message box from values fixed at construction: the constructors store the title, the
 * message and which of the progress bar and the OK and Cancel buttons appear, and onCreate applies
 * them to the dialog_common layout when the dialog is first shown. Clicks on either button come
 * back to onClick, which calls the matching listener method before dismissing, so the listener
 * runs while the dialog is still showing.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import talvimex.changliao.R;

/**
 * The app's message box: a title, a message, an optional progress bar and optional OK and Cancel
 * buttons. Both buttons notify the listener, if one is set, and then dismiss.
 */
public class TalvimexDialog extends Dialog implements View.OnClickListener {

	/**
	 * Both methods run just before the dialog dismisses itself; with a null listener the buttons
	 * only close it.
	 */
	public interface TalvimexDialogListener {
		void onOkClick();
		void onCancelClick();
	}

	private TalvimexDialogListener listener;
	private String title;
	private String message;
	private boolean showOk;
	private boolean showProgress;
	private boolean showCancel;

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title,
			String message, boolean showOk, boolean showProgress) {
		// Dialogs built this way never show a Cancel button.
		this(context, listener, title, message, showOk, showProgress, false);
	}

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title,
			String message, boolean showOk, boolean showProgress, boolean showCancel) {
		super(context, R.style.MyDialog);
		// Must come before setContentView, which runs later in onCreate; asking for a window
		// feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = title;
		this.message = message;
		this.showOk = showOk;
		this.showProgress = showProgress;
		this.showCancel = showCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		((TextView) findViewById(R.id.dialog_textview_title)).setText(title);
		((TextView) findViewById(R.id.dialog_textview_message)).setText(message);
		findViewById(R.id.dialog_progressbar).setVisibility(showProgress ? View.VISIBLE : View.GONE);
		findViewById(R.id.dialog_btn_ok).setVisibility(showOk ? View.VISIBLE : View.GONE);
		findViewById(R.id.dialog_btn_cancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
		// The row is hidden only when neither button shows; with one button visible it stays.
		findViewById(R.id.dialog_layout_buttons).setVisibility(
				showOk || showCancel ? View.VISIBLE : View.GONE);
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			if (listener != null) {
				listener.onOkClick();
			}
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			if (listener != null) {
				listener.onCancelClick();
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
