package talvimex.sip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import talvimex.changliao.R;

/**
 * 网页UI逻辑：在标题data.web.title下打开data.web.url
 */
public class ActivityWebView extends Activity implements View.OnClickListener {
	private String title;
	private String url;
	private WebView webView;

	public static void startWebActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, ActivityWebView.class);
		intent.putExtra("data.web.title", title);
		intent.putExtra("data.web.url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("data.web.title");
			url = bundle.getString("data.web.url");
		}
		initView();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				findViewById(R.id.layout_web_waiting).setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	public void initView() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left_two).setVisibility(
				View.VISIBLE);

		((TextView) findViewById(R.id.sys_title_txt)).setText(title);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.clearCache(true);
		webView.clearHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				this.finish();
			}
			break;
		default:
			break;
		}
	}
}
