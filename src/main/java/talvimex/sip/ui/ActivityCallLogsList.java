package talvimex.sip.ui;

import android.app.Activity;

/**
 * Shell: the call logs tab, finished by a later issue.
 */
public class ActivityCallLogsList extends Activity {
}
