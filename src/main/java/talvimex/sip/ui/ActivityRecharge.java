/*
 * Collects a target number, amount, card number and card password, and submits a card recharge on
 * a worker thread. Tapping OK checks that number, card number and password are non-empty, in that
 * order, and shows a progress dialog. The thread calls AbstractCallBack.recharge with the system
 * recharge type, passes the reply text to handle, which shows it in a dialog, and dismisses the
 * progress dialog. The amount field is not checked before submitting. The bt_add button fills the
 * number from a contact chooser dialog.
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
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * Recharge data
 * 
 */
public class ActivityRecharge extends Activity implements View.OnClickListener {
    private EditText etNumber;//充值号码
    private EditText etAmount;//充值金额
    private EditText etCardNum;//充值卡号
    private EditText etCardPwd;//充值密码
    
    /**
     * The message code and Bundle key shared by the worker thread and handle; both sides must use
     * the same values.
     */
    private final int RECHARGE_RESULT = 1220;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initView();
	}
    /**
     * init the view of recarge data
     */
	public void initView(){
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		
		etNumber    = findViewById(R.id.et_number);
		etAmount    = findViewById(R.id.et_amount);
		etCardNum   = findViewById(R.id.et_card_number);
		etCardPwd   = findViewById(R.id.et_card_password);
		
		// Pre-filled with the stored phone number, which the user can change or replace from the
		// contact chooser.
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		findViewById(R.id.bt_add).setOnClickListener(this);
		
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_recharge));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_ok://充值卡充值
			final String number    = etNumber.getText().toString();
			final String amount    = etAmount.getText().toString();
			final String cardNum   = etCardNum.getText().toString();
			final String cardPassword= etCardPwd.getText().toString();
			
			// The first empty field shows a dialog, takes focus and ends the click through break,
			// so no request is sent.
			if(StringTools.isNull(number)){
				new TalvimexDialog(ActivityRecharge.this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_user_null), true, false, false).show();
				etNumber.requestFocus();
				break;
			}
			if(StringTools.isNull(cardNum)){
				new TalvimexDialog(ActivityRecharge.this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_card_number_null), true, false, false).show();
				etCardNum.requestFocus();
				break;
			}
			if(StringTools.isNull(cardPassword)){
				new TalvimexDialog(ActivityRecharge.this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_card_password_null), true, false, false).show();
				etCardPwd.requestFocus();
				break;
			}
			final TalvimexDialog mDialog =new TalvimexDialog(ActivityRecharge.this, null,
					getString(R.string.recharge_title),getString(R.string.recharge_recharging), false, true);
			mDialog.show();
			
			new Thread("rechage") {
				@Override
				public void run() {
					super.run();
					// Blocking network call kept off the UI thread; the amount is passed exactly
					// as typed and may be empty.
					String msg = AbstractCallBack.getInstance().recharge(number, MyConfig.RECHARGE_TYPE_SYSTEM, amount, cardNum, cardPassword);
					Message message = Message.obtain();
					message.what = RECHARGE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_RECHARGE_RESULT, msg);
					message.setData(data);
					// handle was created on the UI thread, so handleMessage runs there and can
					// show the result dialog.
					handle.sendMessage(message);
					if(mDialog != null){
						mDialog.dismiss();
					}
				}
			}.start();
			break;
		case R.id.bt_add://选择联系人
			new DialogChooseContact(this, new DialogChooseContact.DialogChooseContactListener() {
				public void onItemClick(String number) {
					// The chosen contact number is converted to call format before it is put in
					// the field.
					etNumber.setText(StringTools.convertToCallPhoneNumber(number));
				}
			}).show();
			break;
		}
	}
	
	/**
     * Shows the recharge result
     */
    private Handler handle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			// Whatever text recharge returned, success or failure, is shown in the dialog as is.
			case RECHARGE_RESULT:
				Bundle data = msg.getData();
				String result = data.getString(DATA_RECHARGE_RESULT);
				new TalvimexDialog(ActivityRecharge.this, null,
						getString(R.string.recharge_dg_title),
						result, true, false, false).show();
				break;
			default:
				break;
			}
		};
	};
}
