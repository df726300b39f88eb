/*
 * Collects one line of text in a title-less dialog with OK and an optional Cancel button. OK
 * passes the field's text to DialogInputListener.onOkClick, Cancel calls onCancelClick, and both
 * then dismiss. The constructors differ only in which of title, prompt text and cancel flag they
 * store. initView applies those values during onCreate. The title and button-label setters
 * null-check their views, so they change nothing when called before onCreate.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.changliao.R;
import talvimex.sip.utils.StringTools;

public class DialogInput extends Dialog implements View.OnClickListener {

	/**
	 * Both callbacks run before dismiss().
	 */
	public interface DialogInputListener{
		void onOkClick(String input);
		void onCancelClick();
	}
	
	private DialogInputListener listener;

	private TextView tvTitle;
	private EditText etInput;
	private Button btnOk;
	private Button btnCancel;
	
	private String title;
	private String textInput;
	/**
	 * Defaults to true in the constructors that do not take the flag.
	 */
	private boolean showCancelButton;
	
	public DialogInput(Context context, DialogInputListener listener) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		showCancelButton = true;
	}
	public DialogInput(Context context, DialogInputListener listener, String title) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = title;
		showCancelButton = true;
	}
	public DialogInput(Context context, DialogInputListener listener, String title, String textInput) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = title;
		this.textInput = textInput;
		showCancelButton = true;
	}
	/**
	 * This constructor leaves textInput null, so the prompt label keeps whatever text the layout
	 * gives it.
	 */
	public DialogInput(Context context, DialogInputListener listener, String title, boolean bShowCancelButton) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = title;
		this.showCancelButton = bShowCancelButton;
	}
	public DialogInput(Context context, DialogInputListener listener, String title, String textInput, boolean bShowCancelButton) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = title;
		this.textInput = textInput;
		this.showCancelButton = bShowCancelButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.dialog_input);

		 initView();
	}

	private void initView() {
		tvTitle = findViewById(R.id.dialog_textview_title);
		if(!StringTools.isNull(title))
			tvTitle.setText(title);

		// textInput goes into the textview_input label, not the editable field; use
		// setDialogInputDefault to prefill the field.
		if(!StringTools.isNull(textInput))
			((TextView)findViewById(R.id.textview_input)).setText(textInput);

		etInput = findViewById(R.id.edittext_input);
		
		btnOk = findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		btnCancel = findViewById(R.id.dialog_btn_cancel);
		btnCancel.setOnClickListener(this);
		// GONE also removes the button's space from the layout, unlike INVISIBLE.
		if(showCancelButton)
			btnCancel.setVisibility(View.VISIBLE);
		else
			btnCancel.setVisibility(View.GONE);
	}
	
	public void setDialogTitle(String title){
		if(tvTitle != null)
			tvTitle.setText(title);
	}
	public void setDialogTitle(int id){
		if(tvTitle != null)
			tvTitle.setText(getContext().getString(id));
	}
	public void setOKString(String text){
		if(btnOk != null)
			btnOk.setText(text);
	}
	/**
	 * Button.setText(int) treats the argument as a string resource id.
	 */
	public void setOKString(int id){
		if(btnOk != null)
			btnOk.setText(id);
	}
	public void setCancelString(String text){
		if(btnCancel != null)
			btnCancel.setText(text);
	}
	public void setCancelString(int id){
		if(btnCancel != null)
			btnCancel.setText(id);
	}
	
	/**
	 * Writes into the editable field, so this text is what OK returns unless the user edits it.
	 * The view is looked up on each call, so the content view must already be set.
	 */
	public void setDialogInputDefault(String input){
		((TextView)findViewById(R.id.edittext_input)).setText(input);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// With a null listener, OK only closes the dialog.
			if(listener != null)
				listener.onOkClick(etInput.getText().toString());
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			if(listener != null)
				listener.onCancelClick();
			dismiss();
			break;
		default:
			break;
		}
	}
}
