package talvimex.sip.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import talvimex.changliao.R;

/**
 * 提供一个欢迎界面
 */
public class ActivityWelcome extends Activity implements View.OnClickListener {
	/**viewFlow view*/
	private FlowView viewFlow;
	
	/**
	 * 重载界面创建响应函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_welcome);

		viewFlow = findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, this), 0);
		FlowCircleIndicator indic = findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重载按键事件监听函数
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first back key-down is consumed, so the welcome pages are left through button_start.
		// Other key events get the default handling.
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 框架设置进行了变更
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The flow view is told about configuration changes as well.
		viewFlow.onConfigurationChanged(newConfig);
	}
	
}
