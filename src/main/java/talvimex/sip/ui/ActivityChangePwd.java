/*
 * Changes the account password. onClick checks the three fields, then a background thread sends
 * the change to AbstractCallBack with the stored phone number. The result returns to the main
 * thread as a Message whose obj holds the server text and the new password. The handler stores the
 * new password only when that text equals the change_pwd_success string, and shows the text either
 * way.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

/**
 * 修改密码
 *
 */
public class ActivityChangePwd extends Activity implements View.OnClickListener {

	/**
	 * The message code shared by the worker thread and handle.
	 */
	private final int CHANGE_PWD_RESULT = 1003;

	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etNewPwdCfm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.sys_title_txt)).setText("修改密码");

		etOldPwd = findViewById(R.id.et_old_pwd);
		etNewPwd = findViewById(R.id.et_new_pwd);
		etNewPwdCfm = findViewById(R.id.et_new_pwd_cfm);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks in order, stopping at the first failure: old password, new password, confirmation,
		// length 6 to 12, match.
		case R.id.btn_ok:
			final String oldPwd = etOldPwd.getText().toString();
			final String newPwd = etNewPwd.getText().toString();
			String newPwdCfm = etNewPwdCfm.getText().toString();
			if (StringTools.isNull(oldPwd)) {
				warn("请输入旧密码！", etOldPwd);
			} else if (StringTools.isNull(newPwd)) {
				warn("请输入新密码！", etNewPwd);
			} else if (StringTools.isNull(newPwdCfm)) {
				warn("请再次输入新密码！", etNewPwdCfm);
			} else if (!(newPwd.length() >= 6 && newPwd.length() <= 12)) {
				warn(getString(R.string.register_pwd_length_error), etNewPwd);
			} else if (!newPwd.equals(newPwdCfm)) {
				warn(getString(R.string.register_pwd_and_cfm_not_same), etNewPwd);
			} else {
				final TalvimexDialog mChangeDialog = new TalvimexDialog(ActivityChangePwd.this, null, getString(R.string.title_warning),
						"正在修改密码...", false, true);
				mChangeDialog.show();
				// changePassword waits on the server, so it runs off the main thread; afterwards
				// the progress dialog is dismissed and the result posted to handle.
				new Thread("changepwd") {
					@Override
					public void run() {
						String number = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
						String msg = AbstractCallBack.getInstance().changePassword(number, oldPwd, newPwd);
						mChangeDialog.dismiss();
						// newPwd travels with the message because the handler runs later and needs
						// it to update the stored password.
						handle.sendMessage(handle.obtainMessage(CHANGE_PWD_RESULT, new String[] { msg, newPwd }));
					}
				}.start();
			}
			break;
		case R.id.btn_nav_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the message in a dialog and moves focus to the field that failed.
	 */
	private void warn(String message, EditText field) {
		new TalvimexDialog(this, null, "修改密码", message, true, false, false).show();
		field.requestFocus();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * show dialogs.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_PWD_RESULT) {
				String[] result = (String[]) msg.obj;
				// Success is recognised only by exact equality with the change_pwd_success text;
				// any other reply leaves the stored password unchanged.
				if (result[0].equals(getString(R.string.change_pwd_success))) {
					CallBackPreferencesWrapper.getInstance().setPassword(result[1]);
				}
				new TalvimexDialog(ActivityChangePwd.this, null, "修改密码", result[0], true, false, false).show();
			}
		}
	};
}
