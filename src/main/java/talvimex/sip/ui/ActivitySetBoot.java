/*
 * Edits an on/off setting stored under PREF_AUTOSTART_KEY, holding the choice in bBoot and writing
 * it only when OK is pressed. The stored flag preselects the on or off button, and each selection
 * change updates bBoot. Cancel finishes without saving.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * 自动启动设置
 *
 */
public class ActivitySetBoot extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private RadioGroup rgBoot;
	
	private boolean bBoot;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set_boot);
		
		initView();
	}
	private void initView(){
		rgBoot = findViewById(R.id.rg_boot);
		
		bBoot = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY);
		if(bBoot)
			rgBoot.check(R.id.rb_on);
		else
			rgBoot.check(R.id.rb_off);
		
		// The listener is registered after the initial check, so preselecting a button does not
		// fire onCheckedChanged, and bBoot already holds the stored value.
		rgBoot.setOnCheckedChangeListener(this);
		
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// Writes the staged flag, which still equals the loaded value if the user changed
			// nothing.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY, bBoot);
			ActivitySetBoot.this.finish();
			break;

		case R.id.dialog_btn_cancel:
			ActivitySetBoot.this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == rgBoot)
		{
			switch(checkedId) {
			case R.id.rb_on:
				bBoot = true;
				break;
				
			case R.id.rb_off:
				bBoot = false;
				break;
				
			default:
				break;
			}
		}
	}
}
