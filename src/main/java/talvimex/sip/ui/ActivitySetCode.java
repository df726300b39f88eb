/*
 * Edits the area code kept under PREF_AREA_CODE_KEY: the field is filled from the stored value,
 * and OK validates and saves the input before closing. An empty field closes with a cancelled
 * notice and leaves the stored value untouched. An invalid entry shows an error toast and keeps
 * the screen open.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivitySetCode extends Activity implements View.OnClickListener
{

	private EditText etAreaCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_area_code);
		
		initView();
	}
	
	private void initView()
	{
		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		
		etAreaCode = this.findViewById(R.id.et_area_code);
		etAreaCode.setText(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				CallBackPreferencesWrapper.PREF_AREA_CODE_KEY));
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		
		this.findViewById(R.id.title_back).setOnClickListener(this);
		
		((TextView)this.findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_areacode));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_ok:
				String toastText;
				String code = etAreaCode.getText().toString();
				if(!StringTools.isNull(code)){
					// Only the length and the leading zero are checked: 010 and 0755 pass, 123
					// fails for lacking the zero, and 075512 fails for having six characters.
					// Returning here skips the shared toast and finish below.
					if(code.length()>5 || !code.startsWith("0")){
						toastText = "区号输入错误，请重新输入！";
						Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
						return;
					}else{
						CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
								CallBackPreferencesWrapper.PREF_AREA_CODE_KEY, code);
						toastText = "保存成功！";
					}
				}else{
					toastText = "区号设置已取消！";
				}
				
				Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
				finish();
				break;

			case R.id.title_back:
				finish();
				break;

			default:
				break;
		}
	}

}
