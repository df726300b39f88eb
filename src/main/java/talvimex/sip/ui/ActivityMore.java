/*
 * Connects the rows of the "more" screen to the balance, recharge, tips and settings screens, to
 * changing the bound number, and to a data refresh. The refresh calls updateIP on a background
 * thread and passes the string back through mHandler on the main thread. The handler shows a
 * success toast when the string is non-empty and a failure toast otherwise.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityMore extends Activity implements View.OnClickListener {
	/**
	 * The what code and Bundle key shared by the refresh thread and the handler.
	 */
	private final int IP_RESULT = 10;
	private final String DATA_IP_RESULT = "data.ip.result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		bindView();
	}

	private void bindView() {

		findViewById(R.id.linear_get_balance).setOnClickListener(this);
		findViewById(R.id.linear_bind_number).setOnClickListener(this);
				findViewById(R.id.linear_special_card_recharge).setOnClickListener(this);
				findViewById(R.id.linear_update_url).setOnClickListener(this);
		findViewById(R.id.v_tips).setOnClickListener(this);
		findViewById(R.id.title_setting).setVisibility(View.VISIBLE);
		findViewById(R.id.title_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_bind_number:
			// Clears the login-success flag first. Then it asks the home tab, not this screen, to
			// start login with FIRST_LOGIN_ACTIVITY, so the result goes back to the home tab.
			// Finally it disconnects. TabHomeActivity.getInstance() must be non-null for any of
			// these calls.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, false);
			TabHomeActivity.getInstance().startActivityForResult(new Intent(TabHomeActivity.getInstance(), ActivityLogin.class), TabHomeActivity.FIRST_LOGIN_ACTIVITY);//更换号码再次激活程序
			TabHomeActivity.getInstance().disconnect(false);
			break;
		case R.id.linear_get_balance:
			startActivity(new Intent(this, ActivityQueryBalance.class));
			break;
		case R.id.linear_special_card_recharge:
			startActivity(new Intent(this, ActivityRecharges.class));
			break;
		case R.id.linear_update_url:
			// The toast shows before the thread starts and nothing blocks more taps, so each tap
			// starts its own updateip thread.
			Toast.makeText(this, "正在检查数据...", Toast.LENGTH_LONG).show();
			Thread t = new Thread("updateip") {
				public void run() {
					super.run();
					String msg = AbstractCallBack.getInstance().updateIP();
					Message message = Message.obtain();
					message.what = IP_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_IP_RESULT, msg);
					message.setData(data);
					mHandler.sendMessage(message);
				};
			};
			t.start();
			break;
		case R.id.title_setting:
			startActivity(new Intent(this, ActivityMoreSettings.class));
			break;
		case R.id.v_tips:
			ActivityWebView.startWebActivity(this, "温馨提示", AbstractCallBack.getInstance().getAboutUrl());
			break;
		default:
			break;
		}
	}

	/**
	 * Built on the main thread while the activity is constructed, so the result toast is shown
	 * from that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IP_RESULT:
				String ip = msg.getData().getString(DATA_IP_RESULT);
				Toast.makeText(ActivityMore.this, StringTools.isNull(ip) ? "数据更新失败！" : "数据已更新！", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

}
