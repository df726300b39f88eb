/*
 * Shows a WebView titled from the Intent and POSTs the Intent's parameter string to a fixed
 * payment address. onCreate reads the extras, then initView prepares the WebView, then post sends
 * the request. onPostResume installs the client that hides the waiting layout once a page finishes
 * loading. The back button steps back through web history before closing the screen.
 */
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
import talvimex.sip.utils.ConstValues;

/**
 * 充值网页UI逻辑
 */
public class ActivityRechargeWeb extends Activity implements View.OnClickListener {
	private String title;
	private WebView webView;
	private String params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString(ConstValues.DATA_WEB_TITLE);
			params = bundle.getString(ConstValues.DATA_WEB_URL_PARAMS);
		}
		initView();
		post();
	}

	public void post() {
		// The request body is the bytes of params in the platform default charset, sent as an HTTP
		// POST.
		webView.postUrl("https://203.0.113.10/payment/pay.php",
				params.getBytes());
	}

	@Override
	protected void onPostResume() {
		// Installed again on every resume, replacing the previous client; each finished page hides
		// layout_web_waiting.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				findViewById(R.id.layout_web_waiting).setVisibility(View.GONE);
			}
		});
		super.onPostResume();
	}

	public void initView() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_vertical_line_left_two).setVisibility(
				View.VISIBLE);

		((TextView) findViewById(R.id.sys_title_txt)).setText(title);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		webView = findViewById(R.id.webview);
		// JavaScript is switched on for the loaded page.
		webView.getSettings().setJavaScriptEnabled(true);
		// Clearing the cache, including disk files, and the history means back navigation covers
		// only pages loaded in this instance.
		webView.clearCache(true);
		webView.clearHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			// Back goes through the WebView's own history first, and the activity closes only when
			// there is nothing left to go back to.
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

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity Context, such as the application
	 * context; title and params travel as extras that onCreate reads.
	 */
	public static void startWebActivity(Context c, String title, String params) {
		Intent intent = new Intent(c, ActivityRechargeWeb.class);
		Bundle b = new Bundle();
		b.putString(ConstValues.DATA_WEB_TITLE, title);
		b.putString(ConstValues.DATA_WEB_URL_PARAMS, params);
		intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}
}
