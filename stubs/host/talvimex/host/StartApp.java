/*
 * The start: launches ActivityLauncher in Robolectric as the launcher icon does, on the phone
 * stand-in, follows the screens the app opens, and saves each as target/screens/<activity>.png.
 * Run: mvn test -Dtest=StartApp (see README).
 */
package talvimex.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import talvimex.sip.ui.ActivityLauncher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		PhoneStandIn.install();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity front = Robolectric.buildActivity(ActivityLauncher.class, launch).setup().get();
		PhoneStandIn.settle();
		for (Activity next = PhoneStandIn.startNext(); next != null; next = PhoneStandIn.startNext()) {
			front = next;
			PhoneStandIn.settle();
			System.out.println("Screen " + front.getClass().getSimpleName() + " saved as " + PhoneStandIn.saveScreen(front));
		}
	}
}
