/*
 * Lets the user pick a phone number and a recharge amount, then opens ActivityWebView at an
 * address built by AbstractCallBack.rechargeYinlian. initView prefills the number from saved
 * preferences and fills the spinner with amount labels. onClick converts the selected label into a
 * value by its index and shows a dialog if the number is empty. The label array and the value
 * array must keep the same length and order.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

/**
 * 银联充值UI逻辑
 */
public class ActivityRechargeWanyin extends Activity implements View.OnClickListener {
	/**
	 * Spinner labels in resource order; the position of the selected label here is the only link
	 * to its value.
	 */
	ArrayList<String> card_amount_list = new ArrayList<String>();
	ArrayAdapter<String> adapter_card_amount;
	private EditText etNumber;
	private Spinner sp_card_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_wanyin);
		initView();
	}

	public void initView() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left_two).setVisibility(
				View.VISIBLE);

		etNumber = findViewById(R.id.et_number);
		// Prefilled with the number kept by CallBackPreferencesWrapper.
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		findViewById(R.id.bt_add).setOnClickListener(this);
		((TextView) findViewById(R.id.sys_title_txt))
				.setText(getString(R.string.fun_recharge_yinlian));

		sp_card_amount = findViewById(R.id.spinner_amount);

		// Uses the same label array, and in onClick the same value array, as
		// ActivityRechargeAlipay, so amounts on both screens change together when those resources
		// change.
		String[] amountNames = getResources().getStringArray(R.array.array_amount_yd);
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
			// The picked contact is passed through convertToCallPhoneNumber and replaces the
			// number field's text.
			new DialogChooseContact(this,
					new DialogChooseContact.DialogChooseContactListener() {
						@Override
						public void onItemClick(String number) {
							etNumber.setText(StringTools.convertToCallPhoneNumber(number));
						}
					}).show();
			break;
		case R.id.btn_ok:{
			String number = etNumber.getText().toString();
			String amountName = sp_card_amount.getSelectedItem().toString();
			// indexOf returns the first match, so picking the third label gives 2 and reads value
			// [2]; duplicate labels would all map to the first one's value.
			int amountIndex = card_amount_list.indexOf(amountName);
			String amount = this.getResources().getStringArray(
					R.array.array_amount_value_yd)[amountIndex];

			// Emptiness is the only check made on the number before the page is opened.
			if (StringTools.isNull(number)) {
				new TalvimexDialog(this, null,
						getString(R.string.recharge_dg_title),
						getString(R.string.recharge_user_null), true, false, false).show();
				etNumber.requestFocus();
			} else {
				ActivityWebView.startWebActivity(
						ActivityRechargeWanyin.this,
						getString(R.string.fun_recharge_yinlian),
						AbstractCallBack.getInstance().rechargeYinlian(number,
								amount));
			}
		}
			break;
		default:
			break;
		}
	}
}
