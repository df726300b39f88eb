/*
 * Shows the stored phone number and fetches the account balance and validity text in the
 * background whenever the screen opens or refresh is tapped. query puts loading text in both
 * fields and starts AsyncGetBalanceInfo, which calls AbstractCallBack.getBalance off the UI
 * thread. Its onPostExecute splits the reply at "|" into two values and posts a Message that
 * handler applies to the balance and validity views.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * 查询余额
 *
 */
public class ActivityQueryBalance extends Activity implements View.OnClickListener{
	/**
	 * 获取账户信息成功
	 */
	public static final int GET_BALANCE_SUCCESS = 10001;
	/**
	 * 获取账户信息失败
	 */
	public static final int GET_BALANCE_FAIL = 10002; 
	private TextView tvNumber,tvBalance,tvValidate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myinfo);
		initView();
		
		query();
	}

	private void initView() {
		
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left_two).setVisibility(View.VISIBLE);
		
		tvNumber = findViewById(R.id.tv_number);
		tvNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		
		tvBalance = findViewById(R.id.tv_balance);
		tvValidate = findViewById(R.id.tv_validate);
		
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		findViewById(R.id.btn_refresh_balance).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		
		((TextView)findViewById(R.id.sys_title_txt)).setText("我的账户信息");
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh_balance://刷新
			query();
			break;
		case R.id.btn_recharge://充值
			// Finishing before starting the recharge screen means back from there does not return
			// here.
			finish();
			startActivity(new Intent(this,ActivityRecharges.class));
			break;
		case R.id.title_back://返回
			finish();
			break;
		}
	}

	/**
	 * Each call starts a new task; if refresh is tapped repeatedly, overlapping replies update the
	 * views in the order they finish.
	 */
	private void query(){
		tvBalance.setText("正在加载...");
		tvValidate.setText("正在加载...");
		new AsyncGetBalanceInfo().execute();
	}
	
	/**
	 * 异步获取 账户信息
	 *
	 */
	class AsyncGetBalanceInfo extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String username = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
			return AbstractCallBack.getInstance().getBalance(username);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message message = new Message();
			// A null reply or either known error string from getBalance counts as failure and
			// takes the else branch.
			if (result != null
					&& !result.equals(getString(R.string.get_balance_param_null))
					&& !result.equals(getString(R.string.get_balance_http_get_error))) {
				message.what = GET_BALANCE_SUCCESS;
				Bundle data = new Bundle();
				String[] values = new String[2];
				int index = result.indexOf("|");
				// Example: "12.50|abc" gives "12.50" and "abc"; "12.50" or "12.50|" gives "12.50"
				// and the text_none string.
				if(index > -1 && result.length() > (index + 1)){
					values[0] = result.substring(0, index);
					values[1] = result.substring(index+1);
				}else{
					values[0] = result;
					values[1] = getString(R.string.text_none);
				}
				data.putStringArray(ConstValues.BALANCE_VALUES, values);
				message.setData(data);
			} else {
				message.what = GET_BALANCE_FAIL;
				Bundle data = new Bundle();
				String[] values = new String[2];
				// On failure the raw reply, possibly an error message, goes into the balance field
				// with text_none for validity.
				values[0] = result;
				values[1] = getString(R.string.text_none);
				data.putStringArray(ConstValues.BALANCE_VALUES, values);
				message.setData(data);
			}
			// onPostExecute already runs on the UI thread; the handler applies the values on a
			// later pass of its message loop.
			handler.sendMessage(message);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_BALANCE_SUCCESS:
				Bundle data = msg.getData();
				String[] values = data.getStringArray(ConstValues.BALANCE_VALUES);
				// Appends the yuan suffix to the balance; String.valueOf turns a null value into
				// "null".
				tvBalance.setText(new StringBuilder(String.valueOf(values[0])).append("元").toString());
				tvValidate.setText(values[1]);
				break;
			case GET_BALANCE_FAIL:
				Bundle failData = msg.getData();
				String[] failValues = failData.getStringArray(ConstValues.BALANCE_VALUES);
				tvBalance.setText(failValues[0]);
				tvValidate.setText(failValues[1]);
				break;
			default:
				break;
			}
		}
	};
}
