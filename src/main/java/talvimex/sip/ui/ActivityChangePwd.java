package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shell: finished by a later issue.
 */
public class ActivityChangePwd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
