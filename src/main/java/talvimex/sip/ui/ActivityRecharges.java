package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import talvimex.changliao.R;
import talvimex.sip.utils.ConstValues;

/**
 * 充值界面
 */
public class ActivityRecharges extends Activity implements View.OnClickListener{
	
	/**
	 * Builds the recharge menu and routes each entry to its own recharge screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharges);
		
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		// Every entry uses this activity as its listener, so onClick must have a case for each id
		// registered here.
		findViewById(R.id.tv_recharge_alipay).setOnClickListener(this);
		findViewById(R.id.tv_recharge_yinlian).setOnClickListener(this);
		findViewById(R.id.textView_recharge).setOnClickListener(this);
		findViewById(R.id.textView_recharge_cmcc).setOnClickListener(this);
		findViewById(R.id.textView_recharge_unicom).setOnClickListener(this);
		findViewById(R.id.textView_recharge_telcom).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recharge_alipay:
			startActivity(new Intent(ActivityRecharges.this,
					ActivityRechargeAlipay.class));
			break;
		case R.id.tv_recharge_yinlian:
			startActivity(new Intent(ActivityRecharges.this,
					ActivityRechargeWanyin.class));
			break;
		case R.id.textView_recharge:
			startActivity(new Intent(ActivityRecharges.this,
					ActivityRecharge.class));
			break;
		// The cmcc, unicom and telcom entries all open ActivityRechargeMobile. They differ only in
		// DATA_MONEY_TYPE, which is "1", "2" or "3" respectively, so the target screen has to read
		// that extra to know which one was chosen.
		case R.id.textView_recharge_cmcc:
			Intent intent1 = new Intent(ActivityRecharges.this,
					ActivityRechargeMobile.class);
			intent1.putExtra(ConstValues.DATA_MONEY_TYPE, "1");
			startActivity(intent1);
			break;
		case R.id.textView_recharge_unicom:
			Intent intent2 = new Intent(ActivityRecharges.this,
					ActivityRechargeMobile.class);
			intent2.putExtra(ConstValues.DATA_MONEY_TYPE, "2");
			startActivity(intent2);
			break;
		case R.id.textView_recharge_telcom:
			Intent intent3 = new Intent(ActivityRecharges.this,
					ActivityRechargeMobile.class);
			intent3.putExtra(ConstValues.DATA_MONEY_TYPE, "3");
			startActivity(intent3);
			break;

		default:
			break;
		}
	}
}
