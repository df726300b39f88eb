package talvimex.sip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shell: finished by a later issue.
 */
public class ActivityWebView extends Activity {

	public static void startWebActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, ActivityWebView.class);
		intent.putExtra("data.web.title", title);
		intent.putExtra("data.web.url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
