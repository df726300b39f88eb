/*
 * Shows the sign-in screen: it fills in the number and password from stored preferences, checks
 * the input, and runs login and password recovery on background threads. Each worker thread puts
 * its string result into a Message, using a what code and a Bundle key. The shared handler on the
 * main thread reads it back and shows a dialog. On success it writes the credentials to two
 * preference stores, returns RESULT_OK and finishes. A registration screen started for result that
 * returns RESULT_OK also ends this screen with RESULT_OK. The static instance field holds the live
 * screen between onCreate and onDestroy.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.way.util.PreferenceUtils;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityLogin extends Activity implements View.OnClickListener {

	/**
	 * Each what code pairs with the Bundle key that follows it. The worker thread and the handler
	 * must use the same pair, or the handler's getString finds nothing under its key.
	 */
	private final int LOGIN_RESULT = 100;
	private final String DATA_LOGIN_RESULT = "data.login.result";

	private final int FINDPWD_RESULT = 101;
	private final String DATA_FINDPWD_RESULT = "data.finpwd.result";

	private final int REGISTER_RESULT = 1001;
	private final String DATA_REGISTER_RESULT = "data.register.result";

	private final int SIPACCOUNT_RESULT = 1002;
	private final String DATA_SIPACCOUNT_RESULT = "data.sipaccount.result";

	private EditText etNumber;
	private EditText etPwd;
	/**
	 * Request code for the registration screen, checked in onActivityResult. It has the same value
	 * 1001 as REGISTER_RESULT, but one is an activity request code and the other a Message what,
	 * so they never meet in the same switch.
	 */
	public static final int REG_ACTIVITY = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;

		initView();

		// This block runs on the first run only. It switches the intercept preference off and
		// clears the first-run flag before opening the welcome screen, so later launches skip it.
		// The welcome screen opens on top of this one, which stays beneath it.
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FIRST_RUN)) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY, false);
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FIRST_RUN, false);
			startActivity(new Intent(this, ActivityWelcome.class));

		}
	}

	private void initView() {
		// 头部右侧按钮是否显示
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		//标题下分隔线
		findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		etNumber = findViewById(R.id.et_number);
		// The number comes from the stored preference first and falls back to the application's
		// number when the stored one is empty.
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());//先获取本地存储手机号码，如果存在，则显示
		if (StringTools.isNull(etNumber.getText().toString())) {
			etNumber.setText(MyApplication.getInstance().getPhoneNumber());
		}

		etPwd = findViewById(R.id.et_pwd);
		etPwd.setText(CallBackPreferencesWrapper.getInstance().getPassword());

		findViewById(R.id.user_login).setOnClickListener(this);
		findViewById(R.id.user_register).setOnClickListener(this);
		findViewById(R.id.user_forget_passsword).setOnClickListener(this);

		findViewById(R.id.btn_get_code).setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);

		// 退出
		findViewById(R.id.user_exit).setOnClickListener(this);

		// 标题
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_login));
        ((TextView) findViewById(R.id.tv_copyright)).setText(MyApplication.getInstance().getVersionInfo());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the registration screen closes this one, and it passes RESULT_OK up
		// to whoever started login. Any other result leaves the login screen open.
		switch (requestCode) {
		case REG_ACTIVITY:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login:
			login();
			break;

		case R.id.user_exit:
			// The screen finishes first, and the home tab is told to exit only if it currently has
			// an instance.
			finish();
			if (TabHomeActivity.getInstance() != null) {
				TabHomeActivity.exit();
			}
			break;
		case R.id.user_register:
			String number = MyApplication.getInstance().getPhoneNumber();

			StringTools.isNull(number);
			startActivityForResult(new Intent(this, ActivityRegister.class), REG_ACTIVITY);
			break;
		case R.id.user_forget_passsword:
			// Recovery runs on a thread named findpwd. The number comes from the dialog, not from
			// the number field. The FINDPWD_RESULT branch shows the reply string as it is,
			// whatever it says.
			DialogFindPwd dialogFindpwd = new DialogFindPwd(this, new DialogFindPwd.DialogFindPwdListener() {
				
				@Override
				public void onOkClick(String number) {
					final TalvimexDialog mFindPwdDialog = new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), "正在找回密码...", false, true);
					mFindPwdDialog.show();
					Thread t = new Thread("findpwd") {
						public void run() {
							super.run();
							String msg = AbstractCallBack.getInstance().getPassword(number);
							Message message = Message.obtain();
							message.what = FINDPWD_RESULT;
							Bundle data = new Bundle();
							data.putString(DATA_FINDPWD_RESULT, msg);
							message.setData(data);
							if (mFindPwdDialog != null) {
								mFindPwdDialog.dismiss();
							}
							handle.sendMessage(message);
						};
					};
					t.start();
				}
				
				@Override
				public void onCancelClick() {
					
				}
			});
			dialogFindpwd.show();
			break;
		case R.id.btn_nav_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in this order: empty number, a number failing isChinaMobilePhoneNumber, then
	 * empty password. The first failure shows a warning and focuses its field without starting a
	 * thread. Example: a valid number with an empty password skips the first two branches and
	 * focuses the password field.
	 */
	private void login() {
		String number = etNumber.getText().toString();
		String pwd = etPwd.getText().toString();
		if (StringTools.isNull(number)) {
			new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.login_number_null), true, false, false).show();
			etNumber.requestFocus();
		} else if (!StringTools.isChinaMobilePhoneNumber(number)) {
			new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.login_number_not_invalid), true, false, false).show();
			etNumber.requestFocus();
		} else if (StringTools.isNull(pwd)) {
			new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.login_password_null), true, false, false).show();
			etPwd.requestFocus();
		} else {
			final TalvimexDialog mLoginDialog = new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), getString(R.string.text_login_loging), false, true);
			mLoginDialog.show();
			// The worker posts the login_success string as its result, so once validation passes
			// the handler's success branch always runs. The progress dialog is dismissed before
			// the message is sent.
			Thread t = new Thread("login") {
				public void run() {
					super.run();
					String msg = getString(R.string.login_success);
					Message message = Message.obtain();
					message.what = LOGIN_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_LOGIN_RESULT, msg);
					message.setData(data);
					if (mLoginDialog != null) {
						mLoginDialog.dismiss();
					}
					handle.sendMessage(message);
				};
			};
			t.start();
		}
	}

	/**
	 * The Handler is built without a Looper argument while the activity is being constructed, so
	 * it binds to the main thread. That lets its branches touch views and dialogs even though the
	 * messages come from worker threads.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_RESULT:
				String result = msg.getData().getString(DATA_LOGIN_RESULT);
				// Success is an exact match against the login_success string; any other text is
				// shown as the error in a dialog. The saved values are read from the fields at
				// handling time, not when the thread started.
				if (result.equals(getString(R.string.login_success))) {
                    CallBackPreferencesWrapper.getInstance().setPhoneNumber(etNumber.getText().toString());
                    CallBackPreferencesWrapper.getInstance().setUsername(etNumber.getText().toString());
                    CallBackPreferencesWrapper.getInstance().setPassword(etPwd.getText().toString());

                    // The credentials are also written through PreferenceUtils under the account,
                    // password and account_customserver keys; the server key always gets the same
                    // fixed value.
                    PreferenceUtils.setPrefString(ActivityLogin.this, "account", etNumber.getText().toString());// 当前号码
                    PreferenceUtils.setPrefString(ActivityLogin.this, "password", etPwd.getText().toString());// 当前密码
                    PreferenceUtils.setPrefString(ActivityLogin.this, "account_customserver", "im.server.example");// 服务器

                    // The login-success flag is set before RESULT_OK is returned, so the caller
                    // already sees the flag when it resumes.
                    CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, true);
                    setResult(RESULT_OK);
                    finish();
				} else {
					new TalvimexDialog(ActivityLogin.this, null, getString(R.string.login_bg_title), result, true, false, false).show();
				}
				break;
			case REGISTER_RESULT:
				String registerResult = msg.getData().getString(DATA_REGISTER_RESULT);
				// Registration success is a substring match on register_success, unlike the exact
				// match used for login. On success the credentials and flag are stored, and the
				// screen closes only when OK is pressed on the dialog showing the password. On
				// failure the password field is cleared and the server text is shown.
				if (registerResult.indexOf(getString(R.string.register_success)) > -1) {
					CallBackPreferencesWrapper.getInstance().setPhoneNumber(etNumber.getText().toString());
					CallBackPreferencesWrapper.getInstance().setUsername(etNumber.getText().toString());
					CallBackPreferencesWrapper.getInstance().setPassword(etPwd.getText().toString());
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, true);
					TalvimexDialog registerDialog = new TalvimexDialog(ActivityLogin.this, new TalvimexDialog.TalvimexDialogListener() {

						@Override
						public void onOkClick() {
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onCancelClick() {

						}
					}, getString(R.string.register_dg_title), "注册成功，您的密码是" + etPwd.getText().toString() + "，请保管好您的密码！", true, false, false);
					registerDialog.show();
				} else {
					etPwd.setText("");
					new TalvimexDialog(ActivityLogin.this, null, getString(R.string.register_dg_title), registerResult, true, false, false).show();
				}
				break;
			case FINDPWD_RESULT:
				String findPwdResult = msg.getData().getString(DATA_FINDPWD_RESULT);
				new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), findPwdResult, true, false, false).show();
				break;
			case SIPACCOUNT_RESULT:
				String sipAccountResult = msg.getData().getString(DATA_SIPACCOUNT_RESULT);
				// An empty SIP reply still finishes with RESULT_OK, but only after the user
				// acknowledges a warning that direct dialing will not work. A non-empty reply
				// finishes at once.
				if (StringTools.isNull(sipAccountResult)) {
					new TalvimexDialog(ActivityLogin.this, new TalvimexDialog.TalvimexDialogListener() {

						@Override
						public void onOkClick() {

							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onCancelClick() {

						}
					}, getString(R.string.title_warning), "获取SIP信息失败，将不能使用直拨功能！", true, false, false).show();
				} else {

					setResult(RESULT_OK);
					finish();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no login screen is alive.
	 */
	static ActivityLogin instance;

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

}
