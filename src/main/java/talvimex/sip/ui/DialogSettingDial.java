/*
 * Edits three dial preferences together: the dial mode, the choice used on 3G and the choice used
 * on Wi-Fi. The 3G and Wi-Fi groups are shown only while the mode is DIAL_NETWORK, both when
 * loading and when the user switches mode. Pending choices are kept in dial, g3 and wifi. OK
 * writes all three; Cancel discards them.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class DialogSettingDial extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup rgDial;
	private RadioGroup rg3g;
	private RadioGroup rgWifi;

	/**
	 * Pending values. They start as the stored preferences and change only through
	 * onCheckedChanged.
	 */
	private String dial;
	private String g3;
	private String wifi;

	public DialogSettingDial(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.dialog_dial_settings);

		 initView();
	}

	private void initView(){
		rgDial = findViewById(R.id.radiogroup_choose_dial);
		rg3g = findViewById(R.id.rg_3g);
		rgWifi = findViewById(R.id.rg_wifi);

		dial = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY);

		// If the stored mode matches none of the four constants, no mode button is checked and
		// both sub-layouts keep the visibility the layout file gives them.
		if(dial.equals(CallBackPreferencesWrapper.DIAL_FORWARD)){
			rgDial.check(R.id.radiobutton_dial_forward);
			findViewById(R.id.layout_3g).setVisibility(View.GONE);
			findViewById(R.id.layout_wifi).setVisibility(View.GONE);
        }else if(dial.equals(CallBackPreferencesWrapper.DIAL_CALLBACK)){
        	rgDial.check(R.id.radiobutton_dial_callback);
        	findViewById(R.id.layout_3g).setVisibility(View.GONE);
			findViewById(R.id.layout_wifi).setVisibility(View.GONE);
        }else if(dial.equals(CallBackPreferencesWrapper.DIAL_USER)){
        	rgDial.check(R.id.radiobutton_dial_user);
        	findViewById(R.id.layout_3g).setVisibility(View.GONE);
			findViewById(R.id.layout_wifi).setVisibility(View.GONE);
        }else if(dial.equals(CallBackPreferencesWrapper.DIAL_NETWORK)){
        	rgDial.check(R.id.radiobutton_dial_network);
        	findViewById(R.id.layout_3g).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_wifi).setVisibility(View.VISIBLE);
        }

		// The 3G and Wi-Fi values are loaded whatever the mode is, so they survive a switch away
		// from network mode and back.
		g3 = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_3G_KEY);
		if(g3.equals(CallBackPreferencesWrapper.CHOOSE_USER)){
			rg3g.check(R.id.rb_3g_choose);
		}else if(g3.equals(CallBackPreferencesWrapper.CHOOSE_BACK)){
			rg3g.check(R.id.rb_3g_callback);
		}else if(g3.equals(CallBackPreferencesWrapper.CHOOSE_SIP)){
			rg3g.check(R.id.rb_3g_sip);
		}

		wifi = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_WIFI_KEY);
		if(wifi.equals(CallBackPreferencesWrapper.CHOOSE_USER)){
			rgWifi.check(R.id.rb_wifi_choose);
		}else if(wifi.equals(CallBackPreferencesWrapper.CHOOSE_BACK)){
			rgWifi.check(R.id.rb_wifi_callback);
		}else if(wifi.equals(CallBackPreferencesWrapper.CHOOSE_SIP)){
			rgWifi.check(R.id.rb_wifi_sip);
		}

		// Listeners are attached after all initial checks, so restoring the saved state does not
		// re-run the visibility switching.
		rgDial.setOnCheckedChangeListener(this);
		rg3g.setOnCheckedChangeListener(this);
		rgWifi.setOnCheckedChangeListener(this);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// All three values are written even when the sub-layouts are hidden, so a non-network
			// mode still keeps the last 3G and Wi-Fi choices.
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY, dial);
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_3G_KEY, g3);
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_WIFI_KEY, wifi);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves all three groups, so group identity decides which pending value
		// changes.
		if(group == rgDial){
			switch (checkedId) {
			case R.id.radiobutton_dial_user:
				dial = CallBackPreferencesWrapper.DIAL_USER;
				findViewById(R.id.layout_3g).setVisibility(View.GONE);
				findViewById(R.id.layout_wifi).setVisibility(View.GONE);
				break;
			case R.id.radiobutton_dial_forward:
				dial = CallBackPreferencesWrapper.DIAL_FORWARD;
				findViewById(R.id.layout_3g).setVisibility(View.GONE);
				findViewById(R.id.layout_wifi).setVisibility(View.GONE);
				break;
			case R.id.radiobutton_dial_callback:
				dial = CallBackPreferencesWrapper.DIAL_CALLBACK;
				findViewById(R.id.layout_3g).setVisibility(View.GONE);
				findViewById(R.id.layout_wifi).setVisibility(View.GONE);
				break;
			// Network is the only mode that reveals the 3G and Wi-Fi choices; each other mode
			// hides both layouts again.
			case R.id.radiobutton_dial_network:
				dial = CallBackPreferencesWrapper.DIAL_NETWORK;
				findViewById(R.id.layout_3g).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_wifi).setVisibility(View.VISIBLE);
				break;
			}
		}else if(group == rg3g){

			// An unknown id leaves g3 unchanged; the same holds for wifi below.
			switch (checkedId) {
				case R.id.rb_3g_choose:
					g3 = CallBackPreferencesWrapper.CHOOSE_USER;
					break;
				case R.id.rb_3g_callback:
					g3 = CallBackPreferencesWrapper.CHOOSE_BACK;
					break;
				case R.id.rb_3g_sip:
					g3 = CallBackPreferencesWrapper.CHOOSE_SIP;
					break;
			}
		}else if(group == rgWifi){
			switch (checkedId) {
				case R.id.rb_wifi_choose:
					wifi = CallBackPreferencesWrapper.CHOOSE_USER;
					break;
				case R.id.rb_wifi_callback:
					wifi = CallBackPreferencesWrapper.CHOOSE_BACK;
					break;
				case R.id.rb_wifi_sip:
					wifi = CallBackPreferencesWrapper.CHOOSE_SIP;
					break;
			}
		}
	}
}
