/*
 * Settings menu that sends each row to a screen, a web page, a service or a background task. Two
 * tasks, sharing invite text and refreshing data, run on threads that post a Message to mHandler.
 * The handler then builds a share chooser or shows a toast on the main thread. Logout and exit go
 * through the home tab's static instance, and this screen's own static instance lives from
 * onCreate to onDestroy.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import talvimex.changliao.R;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityMoreSettings extends Activity implements View.OnClickListener {
	/**
	 * The update row and the data-refresh row both keep their progress dialog in this field. When
	 * the refresh thread finishes, it dismisses whichever dialog the field holds at that moment.
	 */
	public TalvimexDialog dialog;
	/**
	 * The what codes mHandler switches on; each pairs with the Bundle key that follows it.
	 */
	private final int SEND_RESULT = 0;
	private final String DATA_SEND_RESULT = "data.send.result";
	private final int IP_RESULT = 10;
	private final String DATA_IP_RESULT = "data.ip.result";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_settings);
		initView();
		instance = this;
	}

	private void initView() {
		findViewById(R.id.layout_query_balance).setOnClickListener(this);
		findViewById(R.id.layout_change_pwd).setOnClickListener(this);
		findViewById(R.id.layout_calllogs).setOnClickListener(this);
		findViewById(R.id.layout_chongzhi).setOnClickListener(this);
		findViewById(R.id.layout_logout).setOnClickListener(this);
		findViewById(R.id.layout_dial_setting).setOnClickListener(this);
		findViewById(R.id.layout_tone).setOnClickListener(this);
		findViewById(R.id.layout_boot).setOnClickListener(this);
		findViewById(R.id.layout_advance_param_setting).setOnClickListener(this);
		findViewById(R.id.layout_webs).setOnClickListener(this);
		findViewById(R.id.layout_invite).setOnClickListener(this);
		findViewById(R.id.layout_update).setOnClickListener(this);
		findViewById(R.id.layout_update_ip).setOnClickListener(this);
		findViewById(R.id.layout_exit).setOnClickListener(this);
		findViewById(R.id.layout_about).setOnClickListener(this);
		findViewById(R.id.layout_kefu).setOnClickListener(this);

		// The advanced parameter row is hidden unless the use-SIP preference is on.
		if (!CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
			findViewById(R.id.layout_advance_param_setting).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.version)).setText(MyApplication.getInstance().getVersionName());
        ((TextView) findViewById(R.id.tv_copyright)).setText(MyApplication.getInstance().getVersionInfo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_query_balance:
			startActivity(new Intent(this, ActivityQueryBalance.class));
			break;
		case R.id.layout_change_pwd:
			startActivity(new Intent(this, ActivityChangePwd.class));
			break;
		case R.id.layout_calllogs:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_calllogs), AbstractCallBack.getInstance().getCalllogsUrl());
			break;
		case R.id.layout_chongzhi:
			startActivity(new Intent(this, ActivityRecharges.class));
			break;
		case R.id.layout_invite:
			shareMore();
			break;
		case R.id.layout_logout:
			// Same order as changing the number on the more screen: clear the flag, start login
			// from the home tab so it receives the result, then disconnect.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, false);
			TabHomeActivity.getInstance().startActivityForResult(new Intent(TabHomeActivity.getInstance(), ActivityLogin.class), TabHomeActivity.FIRST_LOGIN_ACTIVITY);
			TabHomeActivity.getInstance().disconnect(false);
			break;
		case R.id.layout_dial_setting:
			startActivity(new Intent(this, ActivitySettings.class));
			break;
		case R.id.layout_tone:
			startActivity(new Intent(this, ActivitySetTone.class));
			break;
		case R.id.layout_boot:
			startActivity(new Intent(this, ActivitySetBoot.class));
			break;
		case R.id.layout_advance_param_setting:
			new DialogSetUser(this).show();
			break;
		case R.id.layout_webs:
			startActivity(new Intent(this, ActivityWebs.class));
			break;
		case R.id.layout_update:
			startService(new Intent(this, UpdateService.class));
			// The check itself is left to UpdateService. The dialog sits in the public field,
			// where code can reach it through getInstance.
			dialog = new TalvimexDialog(this, null, getString(R.string.title_warning), getString(R.string.text_checking_update), false, true);
			dialog.show();
			break;
		case R.id.layout_update_ip:
			dialog = new TalvimexDialog(this, null, getString(R.string.title_warning), "正在检查数据...", false, true);
			dialog.show();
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
					// The field is read only when the thread ends. If another tap replaced the
					// dialog in the meantime, the newer dialog is the one dismissed.
					if (dialog != null) {
						dialog.dismiss();
					}
				};
			};
			t.start();
			break;
		case R.id.layout_exit:
			// The home tab exits before this screen finishes.
			TabHomeActivity.exit();
			finish();
			break;
		case R.id.layout_about:
			startActivity(new Intent(this, ActivityAbout.class));
			break;
		case R.id.layout_kefu:
			// The customer service number is put into the dialer's address field only when a
			// dialer instance exists; otherwise the tap does nothing.
			if (ActivityDialer.getInstance() != null) {
				ActivityDialer.getInstance().getAddress().setText(getString(R.string.kefu_number));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_RESULT:// 分享
				String data = msg.getData().getString(DATA_SEND_RESULT);
				String shareText;
				// A reply starting with "0|" counts as success, and its text is extracted by
				// StringTools.getValue with "|". Any other reply shares the fixed text "hi".
				// Example: "0|join us" takes the getValue branch, while "1|join us" shares "hi".
				if (data.startsWith("0|")) {
					shareText = StringTools.getValue(data, "|", "");
				} else {
					shareText = "hi";
				}
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "不错哦");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);// 必须要的，没有这句系统就不知道要分享的东西是什么
				// NEW_TASK is set on the share intent, and the chooser is started from this
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityMoreSettings.this.startActivity(Intent.createChooser(intent, getString(R.string.app_name) + "分享"));
				break;
			case IP_RESULT:
				String ip = msg.getData().getString(DATA_IP_RESULT);
				Toast.makeText(ActivityMoreSettings.this, StringTools.isNull(ip) ? "数据更新失败！" : "数据已更新！", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches the share text for the stored phone number on a thread. It dismisses the wait dialog
	 * before posting SEND_RESULT, so the chooser never opens under it.
	 */
	public void shareMore() {
		final TalvimexDialog waitDialog = new TalvimexDialog(this, null, getString(R.string.title_warning), "请稍后...", false, true);
		waitDialog.show();
		Thread t = new Thread("shareMore") {
			@Override
			public void run() {
				super.run();
				String msg = AbstractCallBack.getInstance().getSMSText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
				Message message = Message.obtain();
				message.what = SEND_RESULT;
				Bundle data = new Bundle();
				data.putString(DATA_SEND_RESULT, msg);
				message.setData(data);
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				mHandler.sendMessage(message);
			}
		};
		t.start();
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no settings
	 * screen is alive.
	 */
	private static ActivityMoreSettings instance;

	public static ActivityMoreSettings getInstance() {
		return instance;
	}
}
