/*
 * Drives the news path end to end. The platform object is given a notice, and the app fetches it
 * either on a fresh launch or when NewsService is started directly. The test then reads the posted
 * notifications, the news count preference and the badge. The manager field is filled per test
 * from the launched activity and notifications() reads it, so each test must set it first. A
 * notice is text, optionally followed by "|" and the page URL.
 */
package talvimex.sip.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;
import talvimex.sip.ui.ActivityDialer;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityWebView;
import talvimex.sip.ui.StartTest;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** The platform's notice becomes a notification and raises the news badge. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private PlatformServer platform;
	private NotificationManager manager;

	@Before
	public void setUp() {
		platform = PhoneStandIn.install();
	}

	@Test
	public void newNoticeWithUrlNotifiesOpeningTheWebPageAndRaisesTheBadge() {
		TabHomeActivity home = StartTest.launchAndLogin();
		manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, notifications().size());
		View badge = ActivityDialer.getInstance().findViewById(R.id.tv_count);
		assertEquals(View.GONE, badge.getVisibility());

		// The part before "|" becomes the notification text and ticker; the URL after it becomes
		// the web page extra.
		platform.setNotice("新资费上线|" + platform.getBaseUrl() + "/webapi/news.jsp");
		// The notice is set after the first start, so only this second start can fetch it; settle
		// lets the fetch finish.
		StartTest.launch(); // the next start of the app
		PhoneStandIn.settle();
		Notification n = notifications().get(0);
		assertEquals("系统消息", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("新资费上线", n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("新资费上线", n.tickerText);
		assertEquals(R.drawable.logo_sys, n.icon);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0 && (n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityWebView.class.getName(), open.getComponent().getClassName());
		assertEquals(platform.getBaseUrl() + "/webapi/news.jsp", open.getStringExtra("data.web.url"));
		// The count preference and the dialer's badge both go from nothing to one notice.
		assertEquals("1", CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_NEWSCOUNT_KEY"));
		assertEquals(View.VISIBLE, ActivityDialer.getInstance().findViewById(R.id.tv_count).getVisibility());
	}

	/** A notice without url opens the app; a notice already seen, or one with a "-" id, is not shown. */
	@Test
	public void pushParsing() {
		TabHomeActivity home = StartTest.launchAndLogin();
		manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		platform.setNotice("今晚系统维护");
		fetch(home);
		Notification n = notifications().get(0);
		assertEquals("今晚系统维护", n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(ActivityLauncher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing the posted notifications lets the next fetches be checked for anything new.
		manager.cancelAll();
		fetch(home); // the same id again
		platform.setNotice("已撤回的通知");
		platform.withdrawNotice();
		fetch(home);
		assertEquals(0, notifications().size());
		// Still one: neither the repeated notice nor the withdrawn one added to the count.
		assertEquals("1", CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_NEWSCOUNT_KEY"));
	}

	/** As TabHomeActivity starts it at each start of the app. */
	private static void fetch(TabHomeActivity home) {
		// settle lets the service's fetch finish before notifications are read.
		home.startService(new Intent(home, NewsService.class));
		PhoneStandIn.settle();
	}

	private List<Notification> notifications() {
		return shadowOf(manager).getAllNotifications();
	}
}
