/*
 * Stand-in for the phone (a device) that the app runs on, for Robolectric: what Robolectric lacks of
 * one. It gives the package a signature (a device always has one; MyApplication.getCertInfo reads
 * it), sets the line-1 number, registers the call-log and contacts providers, binds the chat service
 * and runs started services as the system does, destroys the activities the app finished, keeps the
 * screen in touch mode and answers an activity's focused view as its window has it. It starts the
 * callback platform stand-in (PlatformServer), points the libjcsdk stand-in at it through the
 * jcsdk.url setting, and serves the outside sites the app names by host (OutsideSites). Tests and
 * StartApp call install() before they start the app; it also drops the app's singletons that outlive
 * a test's Application.
 */
package talvimex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.way.service.XXService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

public class PhoneStandIn {
	public static final String LINE1_NUMBER = "13800138000";
	private static PlatformServer platform;
	private static Set<Thread> before = new HashSet<Thread>();
	private static List<ActivityController<? extends Activity>> shown = new ArrayList<ActivityController<? extends Activity>>();

	/** Activity.getCurrentFocus() answers the window's focused view, as on a device (Robolectric: only what a test set). */
	@Implements(Activity.class)
	public static class FocusedActivity extends ShadowActivity {
		@Implementation
		protected View getCurrentFocus() {
			return realActivity.getWindow().getCurrentFocus();
		}
	}

	public static PlatformServer install() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// The signature is a fixed value here; on a device the package manager reports the
		// certificate the package was signed with.
		info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d0101") };
		// The line-1 number is fixed here; on a device it is whatever the SIM and carrier report,
		// possibly nothing.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86" + LINE1_NUMBER);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
		// In touch mode, as a device is while its user taps: a tab's content, not the tab bar, takes the focus.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The chat service is created once, at install, and bindService hands out its binder; on a
		// device binding creates the service when it is needed.
		XXService chat = Robolectric.buildService(XXService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), chat.onBind(null));
		if (platform != null) {
			platform.stop();
		}
		platform = new PlatformServer();
		try {
			OutsideSites.start(platform.start());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String singleton : new String[] { "talvimex.sip.utils.CallBackPreferencesWrapper", "talvimex.sip.utils.AbstractCallBack",
				"talvimex.sip.contacts.ContactsWrapper", "talvimex.sip.ui.TabHomeActivity", "talvimex.sip.ui.ActivityDialer",
				"talvimex.sip.ui.ActivityWaiting", "talvimex.sip.ui.ActivityMoreSettings", "talvimex.sip.ui.ActivityPhoneBook" }) {
			clearStatic(singleton, "instance");
		}
		clearStatic("talvimex.sip.ui.CallWindowManager", "bigWindow");
		before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		shown.clear();
		return platform;
	}

	private static void clearStatic(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(className + "." + field, e);
		}
	}

	/**
	 * Lets the app's background threads finish (up to 10 s while one still works) and the main looper
	 * run what they posted; runs each service the app started and destroys each activity it finished,
	 * as the system would.
	 */
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		boolean quiet = false;
		for (int i = 0; i < 200; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowLooper.idleMainLooper();
			for (Iterator<ActivityController<? extends Activity>> it = shown.iterator(); it.hasNext();) {
				ActivityController<? extends Activity> screen = it.next();
				if (screen.get().isFinishing()) {
					screen.close();
					it.remove();
				}
			}
			boolean ran = false;
			for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
				runService(service);
				ran = true;
			}
			if (quiet && !ran) {
				break;
			}
			quiet = i >= 19 && !ran && !working();
		}
	}

	/** True while a thread started since install() runs (a sleeping or waiting one does not count). */
	private static boolean working() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!t.isDaemon() && !before.contains(t) && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static void runService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Each start builds a new service, creates it and starts it with start id 1, and never
			// stops it. The system instead reuses a running instance, calls onCreate only once and
			// counts start ids up.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the next activity the app asked for, as the system would, and returns it (or null). */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next).setup();
			shown.add(screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the activity's window into target/screens/<name>.png (tests run with GraphicsMode NATIVE). */
	public static File saveScreen(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
