/*
 * Part of the phone stand-in: Robolectric replaces TabHost, its TabSpec and TabActivity with simplified shadows
 * that keep no tab views and start no tab activities. These empty shadows (listed in
 * robolectric.properties) take their place, so the framework's own TabHost and TabActivity run,
 * as on a device. The system starts a tab's activity inside its TabActivity; Robolectric cannot run
 * that part of ActivityThread, so TabActivities builds and resumes it with Robolectric instead and
 * hands its window to the TabHost, which shows it in the tab content as on a device.
 */
package talvimex.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = started.get(id);
			if (activity == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				started.put(id, activity);
			}
			return activity.getWindow();
		}
	}
}
