/*
 * Acts as the hub for dialing settings, with onClick routing each row either to a dialog shown
 * over this screen or to a separate settings activity. Three rows open dialogs built with this
 * activity as context, and the answer-mode and area-code rows start ActivitySetAnswer and
 * ActivitySetCode. The title-bar back button finishes, and the two activities read and save their
 * own preferences.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvimex.changliao.R;

/**
 * 拨号设置界面
 *
 */
public class ActivitySettings extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		
		initView();
	}
	
	private void initView(){
		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		this.findViewById(R.id.layout_set_callout).setOnClickListener(this);
		this.findViewById(R.id.layout_set_callanswer).setOnClickListener(this);
		this.findViewById(R.id.layout_set_callshow).setOnClickListener(this);
		this.findViewById(R.id.layout_choose_dial).setOnClickListener(this);
		this.findViewById(R.id.layout_areacode).setOnClickListener(this);
		this.findViewById(R.id.title_back).setOnClickListener(this);
		
		((TextView)this.findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_dial_setting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_set_callout://设置拨出主被叫
			new DialogSettingDial(ActivitySettings.this).show();
			break;
			
		case R.id.layout_set_callanswer://设置回拨接听方式
			// These two rows start activities rather than dialogs. This screen keeps no copy of
			// their values, so nothing here has to be updated when they return.
			startActivity(new Intent(this, ActivitySetAnswer.class));
			break;
		case R.id.layout_set_callshow://设置是否回显
			new DialogSetTC(ActivitySettings.this).show();
			break;
		case R.id.layout_choose_dial:
			new DialogSettingDialSystem(ActivitySettings.this).show();
			break;
		case R.id.layout_areacode:
			startActivity(new Intent(this, ActivitySetCode.class));
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
