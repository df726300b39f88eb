/*
 * Stand-in for the phone (a device) that the app runs on, for Robolectric: what Robolectric lacks of
 * one. It gives the package a signature (a device always has one; MyApplication.getCertInfo reads
 * it), sets the line-1 number, registers the call-log and contacts providers, binds the chat service
 * and runs started services as the system does, starts the callback platform stand-in
 * (PlatformServer) and points the libjcsdk stand-in at it through the jcsdk.url setting. Tests and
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
import java.util.HashSet;
import java.util.Set;

import com.way.service.XXService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class PhoneStandIn {
	public static final String LINE1_NUMBER = "13800138000";
	private static PlatformServer platform;
	private static Set<Thread> before = new HashSet<Thread>();

	public static PlatformServer install() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d0101") };
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86" + LINE1_NUMBER);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
		XXService chat = Robolectric.buildService(XXService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), chat.onBind(null));
		if (platform != null) {
			platform.stop();
		}
		platform = new PlatformServer();
		try {
			platform.start();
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
	 * run what they posted; runs each service the app started, as the system would.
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
			return Robolectric.buildActivity(type, next).setup().get();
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
