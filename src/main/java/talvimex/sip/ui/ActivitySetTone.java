/*
 * Shows a tone settings menu with two entries, each opening its own dialog over this screen, plus
 * a title-bar back button that closes it. No state is kept here, and each dialog receives this
 * activity as its context.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvimex.changliao.R;

/**
 * 提示音设置界面
 *
 */
public class ActivitySetTone extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set_tone);
		
		initView();
	}
	
	private void initView(){
		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		
		this.findViewById(R.id.textView_function_dialtone).setOnClickListener(this);
		this.findViewById(R.id.textView_function_dialvibrate).setOnClickListener(this);
		this.findViewById(R.id.title_back).setOnClickListener(this);
		
		((TextView)this.findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_tone));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_function_dialtone:
			// A new dialog is built on every tap, so nothing from a previous opening is reused.
			new DialogSettingDialTone(ActivitySetTone.this).show();
			break;
		case R.id.textView_function_dialvibrate:
			new DialogSettingDialVibrate(ActivitySetTone.this).show();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
