package talvimex.sip.ui;

import android.content.Context;

/**
 * Shell: finished by a later issue.
 */
public class CallWindowManager {

	public static void removeBigWindow(Context context) {
	}
}
