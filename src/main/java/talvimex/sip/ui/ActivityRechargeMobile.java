/*
 * Takes a phone number, a prepaid card number, a card password and an amount, checks them against
 * rules that depend on the type passed in the launching Intent, and submits the recharge off the
 * main thread. onCreate reads the type first, because initView and onClick branch on it for the
 * title, hints, amount arrays and length rules. onClick validates in a fixed order and stops at
 * the first failure, showing a dialog and focusing the bad field. On success it shows a progress
 * dialog and starts a thread that calls AbstractCallBack.recharge. That thread posts the returned
 * text to the handler, which shows it on the main thread.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 话费充值UI逻辑
 */
public class ActivityRechargeMobile extends Activity implements View.OnClickListener {
	/**
	 * Spinner labels for the current type, filled once in initView; onClick turns the selected
	 * label back into an index into the matching value array.
	 */
	ArrayList<String> card_amount_list = new ArrayList<String>();
	ArrayAdapter<String> adapter_card_amount;
	private EditText etNumber;
	private EditText etCardNum;
	private EditText etCardPwd;
	private Spinner sp_card_amount;
	private TextView tvTitle;
	private TextView vDescription;
	/**
	 * Recharge type from the Intent; compared with the MyConfig.RECHARGE_TYPE_* constants
	 * throughout and passed unchanged to the recharge call.
	 */
	private String mType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_mobile);
		// Must run before initView, which reads mType to pick the amount labels.
		mType = getIntent().getExtras().getString(ConstValues.DATA_MONEY_TYPE);
		// A missing or empty type closes the screen at once; returning here keeps initView from
		// running without a type.
		if(StringTools.isNull(mType)) {
			this.finish();
			return;
		}
		initView();
		// Default title, replaced below whenever the type matches one of the known constants.
		tvTitle.setText(R.string.fun_recharge_cmcc);
		// 类型，1：移动 2：联通 3：电信 4：其他
		if (mType.equals(MyConfig.RECHARGE_TYPE_SYSTEM)) {
			tvTitle.setText(R.string.fun_recharge);
			etCardNum.setHint("");
			etCardPwd.setHint("");
		} else if (mType.equals(MyConfig.RECHARGE_TYPE_YD)) {
			tvTitle.setText(R.string.fun_recharge_cmcc);
			vDescription.setText("提示：\n此卡必须为中国移动公司发行的全国卡，卡号为17位，密码18位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
			etCardNum.setHint("请输入17位卡号");
			etCardPwd.setHint("请输入18位密码");
		} else if (mType.equals(MyConfig.RECHARGE_TYPE_LT)) {
			tvTitle.setText(R.string.fun_recharge_unicom);
			vDescription.setText("提示：\n此卡必须为中国联通公司发行的全国卡，卡号为15位，密码19位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
			etCardNum.setHint("请输入15位卡号");
			etCardPwd.setHint("请输入19位密码");
		} else if (mType.equals(MyConfig.RECHARGE_TYPE_DX)) {
			tvTitle.setText(R.string.fun_recharge_telcom);
			vDescription.setText("提示：\n此卡必须为中国电信公司发行的全国卡，面值只支持50元、100元才能充值，卡号为19位，密码18位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
			etCardNum.setHint("请输入19位卡号");
			etCardPwd.setHint("请输入18位密码");
		}
	}

	public void initView() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left_two).setVisibility(
				View.VISIBLE);

		tvTitle = findViewById(R.id.sys_title_txt);
		vDescription = findViewById(R.id.tv_description);
		etNumber = findViewById(R.id.et_number);
		etCardNum = findViewById(R.id.et_card_number);
		etCardPwd = findViewById(R.id.et_card_password);
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		findViewById(R.id.bt_add).setOnClickListener(this);

		sp_card_amount = findViewById(R.id.spinner_amount);

		// Starts from the first label set, so a type that matches none of the branches below, such
		// as RECHARGE_TYPE_SYSTEM, still gets a filled spinner.
		String[] amountNames = getResources().getStringArray(R.array.array_amount_yd);
		if (mType.equals(MyConfig.RECHARGE_TYPE_YD)) {
			amountNames = this.getResources().getStringArray(R.array.array_amount_yd);
		} else if (mType.equals(MyConfig.RECHARGE_TYPE_LT)) {
			amountNames = this.getResources().getStringArray(R.array.array_amount_lt);
		} else if (mType.equals(MyConfig.RECHARGE_TYPE_DX)) {
			amountNames = this.getResources().getStringArray(R.array.array_amount_dx);
		}
		for (int i = 0; i < amountNames.length; i++) {
			card_amount_list.add(amountNames[i]);
		}

		// 建立Adapter并且绑定数据源
		adapter_card_amount = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, card_amount_list);
		// 绑定 Adapter到控件
		adapter_card_amount
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_amount.setAdapter(adapter_card_amount);
		sp_card_amount.setPrompt("充值金额");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
		case R.id.btn_cancel:
			this.finish();
			break;
		case R.id.bt_add:
			new DialogChooseContact(this,
					new DialogChooseContact.DialogChooseContactListener() {
						@Override
						public void onItemClick(String number) {
							etNumber.setText(StringTools
									.convertToCallPhoneNumber(number));
						}
					}).show();
			break;
		case R.id.btn_ok: {
			final String number = etNumber.getText().toString();
			final String cardNum = etCardNum.getText().toString();
			final String cardPassword = etCardPwd.getText().toString();
			// The value array chosen below must be parallel to the label array chosen in initView
			// for the same type; picking the second label reads the value at index 1.
			String amountName = sp_card_amount.getSelectedItem().toString();
			int amountIndex = card_amount_list.indexOf(amountName);
			// Stays null when mType matches none of the three carrier constants, and that null is
			// what reaches recharge as the amount.
			String amount = null;
			if (mType.equals(MyConfig.RECHARGE_TYPE_YD)) {
				amount = this.getResources().getStringArray(
						R.array.array_amount_value_yd)[amountIndex];
			} else if (mType.equals(MyConfig.RECHARGE_TYPE_LT)) {
				amount = this.getResources().getStringArray(
						R.array.array_amount_value_lt)[amountIndex];
			} else if (mType.equals(MyConfig.RECHARGE_TYPE_DX)) {
				amount = this.getResources().getStringArray(
						R.array.array_amount_value_dx)[amountIndex];
			}
			// Copied into a final local so the anonymous thread below can capture it.
			final String fAmount = amount;
			// Each failing check shows a dialog, focuses its field and breaks out of the switch,
			// so no later check runs and no thread is started.
			if (StringTools.isNull(number)) {
				new TalvimexDialog(this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_number_null), true, false,
						false).show();
				etNumber.requestFocus();
				break;
			} else if (!StringTools.isChinaMobilePhoneNumber(StringTools
					.convertToCallPhoneNumber(number))) {
				new TalvimexDialog(this, null,
						getString(R.string.recharge_dg_title), "请输入正确的手机号码！",
						true, false, false).show();
				etNumber.requestFocus();
				break;
			} else if (StringTools.isNull(cardNum)) {
				new TalvimexDialog(this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_card_number_null), true,
						false, false).show();
				etCardNum.requestFocus();
				break;
			} else if (StringTools.isNull(cardPassword)) {
				new TalvimexDialog(this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_card_password_null), true,
						false, false).show();
				etCardPwd.requestFocus();
				break;
			} else if (mType.equals(MyConfig.RECHARGE_TYPE_YD)) {
				if (cardNum.length() != 17) {
					new TalvimexDialog(this, null,
							getString(R.string.recharge_dg_title), "卡号位数不对！",
							true, false, false).show();
					etCardNum.requestFocus();
					break;
				} else if (cardPassword.length() != 18) {
					new TalvimexDialog(this, null,
							getString(R.string.recharge_dg_title), "密码位数不对！",
							true, false, false).show();
					etCardPwd.requestFocus();
					break;
				}
			} else if (mType.equals(MyConfig.RECHARGE_TYPE_LT)) {
				if (cardNum.length() != 15) {
					new TalvimexDialog(this, null,
							getString(R.string.recharge_dg_title), "卡号位数不对！",
							true, false, false).show();
					etCardNum.requestFocus();
					break;
				} else if (cardPassword.length() != 19) {
					new TalvimexDialog(this, null,
							getString(R.string.recharge_dg_title), "密码位数不对！",
							true, false, false).show();
					etCardPwd.requestFocus();
					break;
				}
			} else if (mType.equals(MyConfig.RECHARGE_TYPE_DX)) {
				if (cardNum.length() != 19) {
					new TalvimexDialog(this, null,
							getString(R.string.recharge_dg_title), "卡号位数不对！",
							true, false, false).show();
					etCardNum.requestFocus();
					break;
				} else if (cardPassword.length() != 18) {
					new TalvimexDialog(this, null,
							getString(R.string.recharge_dg_title), "密码位数不对！",
							true, false, false).show();
					etCardPwd.requestFocus();
					break;
				}
			}

			// Shown before the thread starts and dismissed by that thread once the result has been
			// handed to the handler.
			final TalvimexDialog mDialog = new TalvimexDialog(this, null,
					getString(R.string.recharge_title),
					getString(R.string.recharge_recharging), false, true);
			mDialog.show();
			// The recharge call runs on this worker thread, not on the main thread; its result
			// comes back only through handle.
			new Thread("rechageMobile") {
				@Override
				public void run() {
					super.run();

					String msg = AbstractCallBack.getInstance().recharge(
							number, ActivityRechargeMobile.this.mType, fAmount,
							cardNum, cardPassword);
					// 发送回调数据到handler
					Message message = Message.obtain();
					message.what = RECHARGE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_RECHARGE_RESULT, msg);
					message.setData(data);
					// Sending to handle moves the result onto the thread that created the handler,
					// where the dialog is built.
					handle.sendMessage(message);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}.start();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Message code and Bundle key shared by the worker thread and handle; both sides read these
	 * same fields, so they stay in step.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and can show dialogs.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECHARGE_RESULT:
				String result = msg.getData().getString(DATA_RECHARGE_RESULT);
				new TalvimexDialog(ActivityRechargeMobile.this,
						null, getString(R.string.recharge_dg_title), result,
						true, false, false).show();
				break;
			default:
				break;
			}
		}
	};

}
