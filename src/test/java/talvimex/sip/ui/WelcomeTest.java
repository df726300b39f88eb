/*
 * Checks the first-run welcome pager. After launch and the login screen, the welcome activity is
 * built from the next started intent. Synthetic swipes then turn FlowView's pages and move
 * FlowCircleIndicator's current dot. A rotation keeps the same activity, back is swallowed, and
 * only the last page's start button finishes it.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;

/** The welcome pages the first run shows over the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void swipeTurnsPagesIndicatorFollowsStartCloses() {
		PhoneStandIn.install();
		TabHomeActivity home = StartTest.launch();
		// startNext takes the login intent off the queue, so the next started activity read below
		// is the welcome one; reading it first would build the login screen instead.
		assertTrue(PhoneStandIn.startNext() instanceof ActivityLogin);
		// Built through a controller rather than startNext so the test can send the same activity
		// a configuration change later.
		ActivityController<ActivityWelcome> shown = Robolectric.buildActivity(ActivityWelcome.class,
				shadowOf(home.getApplication()).getNextStartedActivity()).setup();
		ActivityWelcome welcome = shown.get();
		FlowView flow = (FlowView) welcome.findViewById(R.id.viewflow);
		FlowCircleIndicator indic = (FlowCircleIndicator) welcome.findViewById(R.id.viewflowindic);
		assertEquals(3, indic.count);
		assertEquals(0, indic.current);

		swipe(flow, -0.4f);
		assertEquals(1, indic.current);
		assertEquals(flow.getChildAt(1), flow.getSelectedView());
		swipe(flow, 0.1f); // too short: stays
		assertEquals(1, indic.current);
		swipe(flow, 0.4f);
		assertEquals(0, indic.current);
		swipe(flow, -0.4f);
		swipe(flow, -0.4f);
		swipe(flow, -0.4f); // no page after the last
		assertEquals(2, indic.current);
		// On the last of three pages the view is scrolled two widths across, e.g. 960 px for a 480
		// px wide view.
		assertEquals(flow.getWidth() * 2, flow.getScrollX());
		// Turning the phone keeps the screen and its page (the manifest lets the activity handle it).
		Configuration turned = new Configuration(welcome.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		shown.configurationChange(turned);
		assertSame(welcome, shown.get());
		assertEquals(2, indic.current);

		// Back is consumed (dispatchKeyEvent returns true) yet the screen stays, so only the start
		// button leaves the pages.
		assertTrue(welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(welcome.isFinishing());
		View start = flow.getSelectedView().findViewById(R.id.button_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(View.GONE, flow.getChildAt(0).findViewById(R.id.button_start).getVisibility());
		start.performClick();
		assertTrue(welcome.isFinishing());
	}

	/** Drags across the page by a fraction of its width (negative = to the left, the next page). */
	private static void swipe(View flow, float fraction) {
		// For a 480 px wide view and fraction -0.4 this drags from x 240 through 144 to 48 at a
		// third of the height, with events 10 ms apart.
		float y = flow.getHeight() / 3f, x0 = flow.getWidth() / 2f, x1 = x0 + fraction * flow.getWidth();
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
	}
}
