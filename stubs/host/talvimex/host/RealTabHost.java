/*
 * Part of the phone stand-in: Robolectric replaces TabHost, its TabSpec and TabActivity with simplified shadows
 * that keep no tab views and start no tab activities. These empty shadows (listed in
 * robolectric.properties) take their place, so the framework's own TabHost, ActivityGroup and TabActivity run,
 * as on a device. The system starts a tab's activity inside its TabActivity; Robolectric cannot run
 * that part of ActivityThread, so TabActivities builds and resumes it with Robolectric instead and
 * hands its window to the TabHost, which shows it in the tab content as on a device; as the system's
 * LocalActivityManager does, it pauses the tab that is left and resumes the one shown again.
 */
package talvimex.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** ActivityGroup's own code runs too; its shadow extends the phone's Activity shadow, as Robolectric requires. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends PhoneStandIn.FocusedActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// An id that was already started is reused as it is, whatever the new intent holds.
			// LocalActivityManager instead compares the intent, and when it differs it either
			// passes the intent to onNewIntent or destroys the activity and starts a new one, as
			// the intent's flags decide.
			ActivityController<? extends Activity> tab = started.get(id);
			if (resumed != null && resumed != tab) {
				resumed.pause();
			}
			if (tab == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
				started.put(id, tab);
			} else if (tab != resumed) {
				tab.resume();
			}
			resumed = tab;
			return tab.get().getWindow();
		}
	}
}
