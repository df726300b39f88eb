/*
 * Lets the user pick one of three answer modes and saves the choice only when OK is pressed.
 * initView loads the stored mode into the answer field and checks the matching radio button.
 * onCheckedChanged keeps answer in step with the selection, and onClick either writes answer back
 * to the preferences or finishes without saving.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 *	回拨接听方式设置界面
 *
 */
public class ActivitySetAnswer extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private RadioGroup rgCallback;
	
	private String answer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set_answer);
		
		initView();
	}
	private void initView(){
		rgCallback = findViewById(R.id.rg_callback_answer);
		
		answer = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY);
		// Any stored value other than the two auto modes selects the user-answer button, but
		// answer keeps the raw stored value until the selection changes.
		if(answer.equals(CallBackPreferencesWrapper.AUTO_ANSWER1))
			rgCallback.check(R.id.rb_answer1);
		else if(answer.equals(CallBackPreferencesWrapper.AUTO_ANSWER2))
			rgCallback.check(R.id.rb_answer2);
		else
			rgCallback.check(R.id.rb_answer_user);
		
		// The listener is attached after the initial check so that preselecting a button does not
		// overwrite answer.
		rgCallback.setOnCheckedChangeListener(this);
		
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY, answer);
			ActivitySetAnswer.this.finish();
			break;

		case R.id.dialog_btn_cancel:
			ActivitySetAnswer.this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == rgCallback)
		{
			switch(checkedId) {
			case R.id.rb_answer1:
				answer = CallBackPreferencesWrapper.AUTO_ANSWER1;
				break;
				
			case R.id.rb_answer2:
				answer = CallBackPreferencesWrapper.AUTO_ANSWER2;
				break;
				
			case R.id.rb_answer_user:
				answer = CallBackPreferencesWrapper.ANSWER_USER;
				break;
				
			default:
				break;
			}
		}
	}
}
