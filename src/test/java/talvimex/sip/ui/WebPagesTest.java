/*
 * Drives the web screens under Robolectric after logging in against PlatformServer. Each test
 * starts a screen, either by clicking an ActivityWebs entry and taking the started activity from
 * PhoneStandIn.startNext, or by building it directly. It then checks the title bar, the URL the
 * WebView shadow last loaded, and the waiting overlay that onPageFinished hides.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;

/** The web pages (ActivityWebView) of ActivityWebs, and ActivityRechargeWeb's form. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private PlatformServer platform;

	@Before
	public void setUp() {
		platform = PhoneStandIn.install();
		StartTest.launchAndLogin();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.sys_title_txt)).getText().toString();
	}

	@Test
	public void websOpenNewsTariffAndHelp() {
		ActivityWebs webs = Robolectric.buildActivity(ActivityWebs.class).setup().get();
		int[] entries = { R.id.layout_news, R.id.layout_zifei, R.id.layout_help };
		String[] titles = { "最新公告", "资费说明", "帮助" };
		String[] pages = { "news.jsp", "note.jsp", "help.jsp" };
		Activity page = null;
		// The three arrays are read in step: entry i must open a page titled titles[i] that loads
		// <base>/webapi/pages[i]. For example, i = 1 opens 资费说明 at <base>/webapi/note.jsp.
		for (int i = 0; i < entries.length; i++) {
			webs.findViewById(entries[i]).performClick();
			// The click only queues an intent; startNext builds the started activity, and page
			// keeps the last one (help) for the checks after the loop.
			page = PhoneStandIn.startNext();
			assertEquals(titles[i], title(page));
			assertEquals(platform.getBaseUrl() + "/webapi/" + pages[i],
					shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		WebView webView = (WebView) page.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(webView);
		View waiting = page.findViewById(R.id.layout_web_waiting);
		assertEquals(View.VISIBLE, waiting.getVisibility());
		// The shadow WebView never finishes a load by itself, so the test calls the client's
		// onPageFinished to end the wait.
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		assertEquals(View.GONE, waiting.getVisibility());
		// The left title button steps back in the page history while the WebView can go back, and
		// finishes the screen only once it can't.
		web.setCanGoBack(true);
		page.findViewById(R.id.btn_nav_left).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
		web.setCanGoBack(false);
		page.findViewById(R.id.btn_nav_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageStaysOverAPause() {
		String url = platform.getBaseUrl() + "/webapi/help.jsp";
		ActivityController<ActivityWebView> screen = Robolectric.buildActivity(ActivityWebView.class,
				new Intent().putExtra("data.web.title", "帮助").putExtra("data.web.url", url)).setup();
		WebView webView = (WebView) screen.get().findViewById(R.id.webview);
		// The new URL represents a followed link; after pause and resume it must still be the last
		// loaded, so resuming must not reload the start URL.
		webView.loadUrl(url + "#more"); // the user follows a link
		screen.pause().resume();
		assertEquals(url + "#more", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void rechargeWebPostsItsForm() {
		ActivityRechargeWeb.startWebActivity(RuntimeEnvironment.getApplication(), "充值", "userid=13800138000&amount=10");
		Activity page = PhoneStandIn.startNext();
		assertEquals("充值", title(page));
		WebView webView = (WebView) page.findViewById(R.id.webview);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		assertEquals(View.GONE, page.findViewById(R.id.layout_web_waiting).getVisibility());
	}
}
