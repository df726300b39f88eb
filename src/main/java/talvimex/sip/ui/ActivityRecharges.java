/*
 * Presents a recharge menu and turns each tap into the launch of a separate recharge screen.
 * initView registers this activity as the click listener on six views, and onClick maps the tapped
 * view's id to a target activity. No state is kept between taps, and each tap starts a new
 * activity on top of this one.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import talvimex.changliao.R;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

/**
 * 充值界面
 */
public class ActivityRecharges extends Activity implements View.OnClickListener{
	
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
		case R.id.textView_recharge_cmcc:
			// The three carrier entries all open ActivityRechargeMobile and differ only in the
			// DATA_MONEY_TYPE extra, so that screen has to read the extra to know which recharge
			// type was chosen. Adding a carrier needs a new view id here plus a new type constant.
			Intent cmccIntent = new Intent(ActivityRecharges.this,
					ActivityRechargeMobile.class);
			cmccIntent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_YD);
			startActivity(cmccIntent);
			break;
		case R.id.textView_recharge_unicom:
			Intent unicomIntent = new Intent(ActivityRecharges.this,
					ActivityRechargeMobile.class);
			unicomIntent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_LT);
			startActivity(unicomIntent);
			break;
		case R.id.textView_recharge_telcom:
			Intent telcomIntent = new Intent(ActivityRecharges.this,
					ActivityRechargeMobile.class);
			telcomIntent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_DX);
			startActivity(telcomIntent);
			break;

		default:
			break;
		}
	}
}
