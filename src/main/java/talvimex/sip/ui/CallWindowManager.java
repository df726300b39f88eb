/*
 * Holds at most one floating call window in a static field. createBigWindow removes any existing
 * window before adding a new one centred on screen. removeBigWindow detaches the window and clears
 * the field, so calling it again does nothing.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows and removes the floating call window (CallWindowBigView) over other apps.
 */
public class CallWindowManager {
	/**悬浮窗口*/
	private static CallWindowBigView bigWindow;

	/**
	 * 创建悬浮窗口，已显示的窗口换成新的（显示这次呼叫的号码）
	 */
	public static void createBigWindow(Context context) {
		// Removing first keeps a single window; without it the old view would stay attached with
		// nothing left pointing to it.
		removeBigWindow(context);
		bigWindow = new CallWindowBigView(context);
		// TYPE_PHONE draws the window above other apps, and FLAG_NOT_FOCUSABLE lets key input go
		// to the window beneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				CallWindowBigView.viewWidth, CallWindowBigView.viewHeight,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		params.gravity = Gravity.CENTER;
		getWindowManager(context).addView(bigWindow, params);
	}

	/**
	 * 移除悬浮窗口
	 */
	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			getWindowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	private static WindowManager getWindowManager(Context context) {
		// Uses the application context's window manager, so the window does not depend on any
		// activity.
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
