/*
 * Reuses the recharge web screen to show any page: startWebActivity puts the title and address
 * into the intent, and post() loads that address into R.id.webview.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import talvimex.changliao.R;
import talvimex.sip.utils.ConstValues;

/**
 * 网页UI逻辑：同充值网页，在标题data.web.title下打开data.web.url
 */
public class ActivityWebView extends ActivityRechargeWeb {

	public static void startWebActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, ActivityWebView.class);
		intent.putExtra(ConstValues.DATA_WEB_TITLE, title);
		intent.putExtra(ConstValues.DATA_WEB_URL, url);
		context.startActivity(intent);
	}

	/**
	 * Replaces ActivityRechargeWeb's post() so that the WebView loads the DATA_WEB_URL extra.
	 */
	@Override
	public void post() {
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra(ConstValues.DATA_WEB_URL));
	}
}
