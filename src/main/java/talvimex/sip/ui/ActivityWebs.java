package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;

/**
 * 网站集合首页界面，主要是提供跳转api
 */
public class ActivityWebs extends Activity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webs);
		
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_news).setOnClickListener(this);
		findViewById(R.id.layout_zifei).setOnClickListener(this);
		findViewById(R.id.layout_help).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_news://新闻头条
			ActivityWebView.startWebActivity(this, getString(R.string.fun_news), 
					AbstractCallBack.getInstance().getNewsUrl());
			break;
		// The zifei entry opens the about URL under the fun_zifei title. Each entry takes its URL
		// from AbstractCallBack at click time.
		case R.id.layout_zifei:
			ActivityWebView.startWebActivity(this, getString(R.string.fun_zifei), 
					AbstractCallBack.getInstance().getAboutUrl());
			break;
		case R.id.layout_help://帮助中心
			ActivityWebView.startWebActivity(this, getString(R.string.fun_help), 
					AbstractCallBack.getInstance().getHelpUrl());
			break;
		default:
			break;
		}
	}
	
}
