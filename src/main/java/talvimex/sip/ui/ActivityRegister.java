/*
 * Collects a phone number, a password, its confirmation and a verification code, and validates
 * them on the UI thread. The network calls that request a code and register run on worker threads.
 * Each worker posts its string result in a Message to the handle field, whose handleMessage runs
 * on the main thread. There it updates the button state, shows a dialog, or on success stores the
 * credentials in CallBackPreferencesWrapper and finishes with RESULT_OK. The what codes and bundle
 * keys declared at the top pair each request with the branch that reads its result.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 直拨注册界面
 *
 */
public class ActivityRegister extends Activity implements View.OnClickListener {

	/**
	 * Message what code and bundle key for the registration result. The worker in onClick and the
	 * handler must use the same pair, or getString returns null for the result.
	 */
	private final int REGISTER_RESULT = 1000;
	private final String DATA_REGISTER_RESULT = "data.register.result";
	
	private final int CODE_RESULT = 1002;
	private final String DATA_CODE_RESULT = "data.code.result";
	
	private final int SIPACCOUNT_RESULT = 10102;
	private final String DATA_SIPACCOUNT_RESULT = "data.sipaccount.result";

	private ScrollView svList;

	private EditText etNumber;
	private EditText etPwd;
	private EditText etPwdCfm;
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_register);

		initView();
	}

	public void initView() {
		
		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		
		svList = this.findViewById(R.id.sv_list);
		etNumber = this.findViewById(R.id.et_number);
		etPwd = this.findViewById(R.id.et_pwd);
		etPwdCfm = this.findViewById(R.id.et_pwd_cfm);
		etCode = this.findViewById(R.id.et_code);

		// 初始化
		etNumber.setText(MyApplication.getInstance().getPhoneNumber());
		
		StringTools.isNull(etNumber.getText().toString());

		etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Scrolls the form so the password field sits near the top when it gains focus.
				// The offset uses integer division: a 1920-pixel window gives 1920 / 480 = 4,
				// times 10 = 40, plus one label height and one number-field height. A window under
				// 480 pixels contributes 0.
				if (hasFocus) {
					svList.scrollTo(0, TabHomeActivity.getWindowHeight() / 480 * 10
							+ ActivityRegister.this.findViewById(R.id.tv_number).getHeight()
							+ ActivityRegister.this.etNumber.getHeight());
				}
			}
		});
		etPwdCfm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Uses the same scheme one row further down, with the scaled gap, label height and
				// field height each doubled; for example, 4 * 20 = 80 for a 1920-pixel window.
				if (hasFocus) {
					svList.scrollTo(0, TabHomeActivity.getWindowHeight() / 480 * 20
							+ ActivityRegister.this.findViewById(R.id.tv_number).getHeight() * 2
							+ ActivityRegister.this.etNumber.getHeight() * 2);
				}
			}
		});
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);
		this.findViewById(R.id.btn_get_code).setOnClickListener(this);
		this.findViewById(R.id.btn_nav_left).setOnClickListener(this);
		
		((TextView)this.findViewById(R.id.sys_title_txt)).setText(getString(R.string.register_title));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			final String number = etNumber.getText().toString();
			final String pwd = etPwd.getText().toString();
			final String pwdCfm = etPwdCfm.getText().toString();
			final String code = etCode.getText().toString();
			// Checks run in a fixed order and stop at the first failure, which shows a dialog and
			// focuses the offending field. The order is: empty number, number format, empty
			// password, empty confirmation, password length, mismatch, then empty code.
			if (StringTools.isNull(number)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
						getString(R.string.register_number_null), true, false,false).show();
				etNumber.requestFocus();
			} else if (!StringTools.isChinaMobilePhoneNumber(number)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
						"请输入11位手机号码！", true, false,false).show();
				etNumber.requestFocus();
			} else if (StringTools.isNull(pwd)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
						getString(R.string.register_pwd_null), true, false,false).show();
				etPwd.requestFocus();
			} else if (StringTools.isNull(pwdCfm)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
						getString(R.string.register_pwd_cfm_null), true, false,false).show();
				etPwdCfm.requestFocus();
			} else if (!(pwd.length() >= 6 && pwd.length() <= 12)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
						getString(R.string.register_pwd_length_error), true, false,false).show();
				etPwd.requestFocus();
			} else if (!pwd.equals(pwdCfm)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
						getString(R.string.register_pwd_and_cfm_not_same), true, false,false).show();
				etPwd.requestFocus();
			} else if (StringTools.isNull(code)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning),
						getString(R.string.register_code_null), true, false,false).show();
				etCode.requestFocus();
			} else {
				// The progress dialog is shown before the worker starts, and the worker dismisses
				// it just before posting its result.
				final TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning),
						getString(R.string.register_registering), false, true);
				mRegisterDialog.show();
				new Thread("register"){
					@Override
					public void run() {
						super.run();
						
						// This blocking call runs off the main thread, and the returned message is
						// passed on unchanged to be judged in the handler.
						String msg = AbstractCallBack.getInstance().register(number, pwd, MyConfig.AGENT_ID, "", code);
						
						Message message = Message.obtain();
						message.what = REGISTER_RESULT;
						Bundle data = new Bundle();
						data.putString(DATA_REGISTER_RESULT, msg);
						message.setData(data);
						
						if (mRegisterDialog != null) {
							mRegisterDialog.dismiss();
						}
						handle.sendMessage(message);
					}
				}.start();
			}
			break;

		case R.id.btn_cancel:
		// Cancel and the title-bar back button both close the screen without calling setResult, so
		// the caller receives RESULT_CANCELED.
		case R.id.btn_nav_left:
			this.finish();
			break;

		case R.id.btn_get_code:
			final String codeNumber = etNumber.getText().toString();
			if (StringTools.isNull(codeNumber)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning),
						getString(R.string.login_number_null), true, false,false).show();
				etNumber.requestFocus();
			} else if (!StringTools.isChinaMobilePhoneNumber(codeNumber)) {
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
						"请输入11位手机号码！", true, false,false).show();
				etNumber.requestFocus();
			} else {
				// The button is disabled before the request so repeated taps cannot start parallel
				// code requests. The handler decides whether to re-enable it.
				this.findViewById(R.id.btn_get_code).setEnabled(false);
				final TalvimexDialog mCodeDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning),
						getString(R.string.text_login_geting_code), false, true);
				mCodeDialog.show();
				new Thread("getcode"){
					@Override
					public void run() {
						super.run();
						
						String msg = AbstractCallBack.getInstance().getCode(codeNumber);
						
						Message message = Message.obtain();
						message.what = CODE_RESULT;
						Bundle data = new Bundle();
						data.putString(DATA_CODE_RESULT, msg);
						message.setData(data);
						
						if (mCodeDialog != null) {
							mCodeDialog.dismiss();
						}
						handle.sendMessage(message);
					}
				}.start();
			}
			break;
		}
	}

	
	/**
	 * The no-argument Handler is created on the main thread as a field initializer, so it binds to
	 * the main looper. Every handleMessage call therefore runs where the views may be touched.
	 */
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case CODE_RESULT:
				String codeResult = msg.getData().getString(DATA_CODE_RESULT);
				// The code request counts as successful only if the result equals the success
				// string exactly; in that case the button stays disabled, otherwise it is
				// re-enabled for a retry. The result is shown in a dialog either way.
				if (codeResult.equals(getString(R.string.getcode_success))) {
					ActivityRegister.this.findViewById(R.id.btn_get_code).setEnabled(false);
				} else {
					ActivityRegister.this.findViewById(R.id.btn_get_code).setEnabled(true);
				}
				new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning),
					codeResult, true, false,false).show();
				break;
				
			case REGISTER_RESULT:
				String result = msg.getData().getString(DATA_REGISTER_RESULT);
				// Registration success is detected by the success string appearing anywhere in the
				// result, unlike the exact match used for the code request.
				if(result.indexOf(getString(R.string.register_success)) > -1){
					// The number is stored as both the phone number and the username, and the
					// login-success flag is set, before the screen finishes with RESULT_OK.
					CallBackPreferencesWrapper.getInstance().setPhoneNumber(etNumber.getText().toString());
					CallBackPreferencesWrapper.getInstance().setUsername(etNumber.getText().toString());
					CallBackPreferencesWrapper.getInstance().setPassword(etPwd.getText().toString());
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, true);
					ActivityRegister.this.setResult(RESULT_OK);
					ActivityRegister.this.finish();
				}else{
					new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title),
							result, true, false,false).show();
				}
				
				break;
				
			case SIPACCOUNT_RESULT:
				String ret = msg.getData().getString(DATA_SIPACCOUNT_RESULT);
				// An empty result shows a warning whose OK button still finishes with RESULT_OK;
				// any other result finishes at once.
				if (StringTools.isNull(ret)) {
					new TalvimexDialog(ActivityRegister.this, new TalvimexDialog.TalvimexDialogListener() {
						
						
						@Override
						public void onOkClick() {
							ActivityRegister.this.setResult(RESULT_OK);
							ActivityRegister.this.finish();
						}
						
						
						@Override
						public void onCancelClick() {
						}
					}, getString(R.string.title_warning),
					"获取SIP信息失败，将不能使用直拨功能！", true, false,false).show();
				} else {
					ActivityRegister.this.setResult(RESULT_OK);
					ActivityRegister.this.finish();
				}
				break;
				
			default:
				break;
			}
		}
	};
}
