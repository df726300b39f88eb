// Stand-in for the outside XMPP chat library's com.way.util.L (log helper; not served by any registry).
package com.way.util;

import android.util.Log;

public class L {

	public static boolean isDebug = true;

	public static void i(Class<?> cls, String msg) {
		if (isDebug)
			Log.i(cls.getSimpleName(), msg);
	}

	public static void e(Class<?> cls, String msg) {
		if (isDebug)
			Log.e(cls.getSimpleName(), msg);
	}
}
