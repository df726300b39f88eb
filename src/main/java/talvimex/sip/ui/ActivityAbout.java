/*
 * Shows the about screen: the title bar's back button is made visible and finishes the activity,
 * and the version line comes from MyApplication.getVersionInfo().
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvimex.changliao.R;

/**
 * 关于界面: version line and a short text about the app.
 */
public class ActivityAbout extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) this.findViewById(R.id.sys_title_txt)).setText(getString(R.string.menu_about));
		((TextView) this.findViewById(R.id.txt_version)).setText(MyApplication.getInstance().getVersionInfo());
	}

	/**
	 * Only the back button registers this listener, so any click closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
