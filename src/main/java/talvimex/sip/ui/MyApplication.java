/*
 * Application subclass that keeps a static reference to itself so any code can reach an
 * application Context. On start-up it reads two boolean preferences to set logging and,
 * optionally, install the crash handler, then fills the face map. The other methods hold no state
 * of their own: they read package metadata (signing certificate text, version name and code, a
 * combined version string), return the SIM line number with a +86 prefix stripped, check the
 * outgoing connection and warn with a dialog, and probe API level, CPU ABI and screen size. Only
 * the face map is kept as instance state.
 */
package talvimex.sip.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.way.util.CrashHandler;
import com.way.util.L;
import com.way.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class MyApplication extends Application {

	public static int NUM = 20;
	public static final int NUM_PAGE = 6;

	/**
	 * LinkedHashMap keeps entries in insertion order; it is filled once from onCreate and handed
	 * out by getFaceMap.
	 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	private static MyApplication sInstance;
	private static final String THIS_FILE = "MyApplication";

	public MyApplication() {
		// Set in the constructor rather than onCreate, so getInstance and getContext work as soon
		// as the object exists.
		sInstance = this;
	}

	public static MyApplication getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return getInstance();
	}

	@Override
	public void onCreate() {
		// Both preferences default to true when unset, so a fresh install logs and reports
		// crashes.
		L.isDebug = PreferenceUtils.getPrefBoolean(this, "isneedlog", true);
		// 是否上报崩溃信息
		if (PreferenceUtils.getPrefBoolean(this, "reportcrash", true))
			CrashHandler.getInstance().init(this);
		initFaceMap();

	}

	/**
	 * Joins the character form of every signing certificate in array order with no separator; if
	 * the package lookup fails it returns the fixed string "talvimex" instead.
	 */
	public String getCertInfo() {

		PackageManager pm = getPackageManager();
		String packageName = getPackageName();// 获取当前应用的包名
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "talvimex";
		}
		Signature[] signatures = packageInfo.signatures;
		String certInfo = "";
		for (int i = 0; i < signatures.length; i++) {
			certInfo += signatures[i].toCharsString();
		}
		return certInfo;
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	public String getVersionName() { // 获取版本号
		PackageManager packageManager = getPackageManager();
		String versionName = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * For versionName 1.2 and versionCode 12 this yields the app name followed by " V1.2
	 * Build:12"; a failed lookup gives " Vnull Build:0".
	 */
	public String getVersionInfo() {
		String versionName = getString(R.string.app_name);
		versionName = versionName + " V" + getVersionName();
		versionName = versionName + " Build:" + getVersionCode();
		return versionName;
	}

	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String newNumber = tm.getLine1Number();

		// The prefix is stripped only when present: "+86123" becomes the convertToCallPhoneNumber
		// result for "123", while any other value, including null or empty, is returned unchanged.
		String cleanPrefix = "+86";
		// We try to clean phone number
		if (!StringTools.isNull(newNumber)
				&& newNumber.startsWith(cleanPrefix)) {
			newNumber = StringTools.convertToCallPhoneNumber(newNumber
					.substring(cleanPrefix.length()));
		}
		return newNumber;
	}

	/**
	 * Shows a warning dialog as a side effect when the connection is not valid for outgoing calls,
	 * so callers need only test the result.
	 */
	public boolean isNetworkValid() {
		if (CallBackPreferencesWrapper.getInstance()
				.isValidConnectionForOutgoing()) {
			return true;
		} else {
			new TalvimexDialog(this, null, getString(R.string.title_warning),
					getString(R.string.text_network_invalid), true, false,
					false).show();
			return false;
		}
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * Reads CPU_ABI by reflection; any failure, or an API level below DONUT, falls back to
	 * "armeabi".
	 */
	public static String getCpuAbi() {
		if (isCompatible(Build.VERSION_CODES.DONUT)) {
			try {
				return Build.class.getField("CPU_ABI").get(null).toString();
			} catch (Exception e) {
				Log.w(THIS_FILE, "Announce to be android 1.6 but no CPU ABI field", e);
			}
		}
		return "armeabi";
	}
	
	/**
	 * 判断是否要适用翻转动画，true：使用   false：不使用
	 * */
	public static boolean useFlipAnimation() {
		return !Build.BRAND.equalsIgnoreCase("archos")
				|| !Build.DEVICE.equalsIgnoreCase("g7a");
	}

	/**
	 * Reads screenLayout by reflection and keeps only the size bits; large or xlarge counts as a
	 * tablet, while any failure or a pre-DONUT level returns false.
	 */
	public static boolean isTabletScreen(Context ctxt) {
			if (!isCompatible(Build.VERSION_CODES.DONUT)) {
				return false;
			}
			Configuration config = ctxt.getResources().getConfiguration();
			try {
				Field f = Configuration.class.getDeclaredField("screenLayout");
				int size_mask = (Integer) f.get(config) & Configuration.SCREENLAYOUT_SIZE_MASK;
				if (size_mask == Configuration.SCREENLAYOUT_SIZE_LARGE
						|| size_mask == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					return true;
				}
			} catch (Exception e) {
				// Failed, assuming phone
			}
		return false;
	}

	public static int getHomeMenuId() {
		return android.R.id.home;
	}

	/**
	 * Returns null rather than an empty map, so callers must check for null.
	 */
	public Map<String, Integer> getFaceMap() {
		return !mFaceMap.isEmpty() ? mFaceMap : null;
	}

	private void initFaceMap() {
		// A bracketed token key mapped to a drawable id; this is the only entry added.
		mFaceMap.put("[\u5472\u7259]", R.drawable.f_static_000);
	}

}
