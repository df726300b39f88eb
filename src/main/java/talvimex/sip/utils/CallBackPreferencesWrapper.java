/*
 * Process-wide store for the app's dialing and account settings, built on the default
 * SharedPreferences. Two static maps hold the default for each known string and boolean key and
 * also serve as the list of readable keys: a getter returns the stored value or the map default,
 * and a key missing from the map reads as "" or false whatever is stored. Integer settings are
 * stored as strings and parsed on read; dialPressTone and dialPressVibrate turn such a mode into
 * yes or no, and consult the system settings in auto mode. The class also classifies the current
 * network through ConnectivityManager and can reset every registered key to its default.
 */
package talvimex.sip.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;

import talvimex.sip.ui.MyApplication;

/**
 * 类名称 CallBackPreferencesWrapper.java
 * 类描述 回拨相关的 Preferences 读写
 */
public class CallBackPreferencesWrapper {
	private static final String THIS_FILE = "CallBackPreferencesWrapper";
	protected static CallBackPreferencesWrapper instance = null;

	// Constants keys
	// Default values are also defined here
	public static final String PREF_USERNAME_KEY = "pref_username_key";

	public static final String PREF_PASSWD_KEY = "pref_passwd_key";

	public static final String PREF_PHONE_NUMBER_KEY = "pref_phone_number_key";

	public static final String PREF_USE_SIP_KEY = "PREF_USE_SIP_KEY";

	public static final String PREF_CHOOSE_DIAL_SYSTEM_KEY = "pref_choose_dial_system_key";

	// 呼叫方式
	public static final String PREF_CHOOSE_DIAL_KEY = "pref_choose_dial_key";
	// 回拨选择接听
	public static final String PREF_CALLBACK_ANSWER_KEY = "pref_choose_dialcallback_answer_key";

	// 发送MD5
	public static final String PREF_CALL_MD5_KEY = "pref_call_md5_key";

	// 用户类型
	public static final String PREF_USER_TYPE_KEY = "PREF_USER_TYPE_KEY";

	// beta用户
	public static final String USER_BETA = "beta";
	// 普通用户
	public static final String USER_NORMAL = "normal";

	// 区号前缀
	public static final String PREF_AREA_CODE_KEY = "PREF_AREA_CODE_KEY";
	// 本地号码前缀
	public static final String PREF_PREFIX_KEY = "pref_prefix_key";
	// 接口获取来电号码
	public static final String PREF_INCOMING_NUMBER = "pref_incoming_key";

	// 3G 下选择回拨方式
	public static final String PREF_DIAL_3G_KEY = "PREF_DIAL_3G_KEY";
	// WIFI 下选择回拨方式
	public static final String PREF_DIAL_WIFI_KEY = "PREF_DIAL_WIFI_KEY";
	// 特殊:选择系统
	public static final String DIAL_USER_SYSTEM = "4";

	// 网络类型
	public static final int NETWORK_WIFI = 2;
	/**
	 * Together with NETWORK_WIFI above, these are the codes used by getNetWorkType; see that
	 * method for how networks map to them.
	 */
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_OTHER = 5;
	public static final int NETWORK_NO = 0;

	// 通话成功后是否播放提示
	public static final String PREF_PLAY_TIPS_KEY = "pref_play_tips_key";

	// 选择SIP拨打
	public static final String PREF_CHOOSE_TC_KEY = "pref_choose_tc_key";

	/**
	 * Values for PREF_CHOOSE_TC_KEY, whose default is TC_SHOW.
	 */
	public static final String TC_SHOW = "1";
	public static final String TC_PREFIX_SHOW = "";

	public static final String TC_HIDE = "0";
	public static final String TC_CALLBACK_PREFIX_HIDE = "";
	public static final String TC_PREFIX_HIDE = "";

	public static final String TC_CHOOSE = "2";
	public static final String TC_CALLBACK_PREFIX_SHOW = "";
	public static final String TC_PREFIX_SIP = "";

	/**
	 * These groups reuse the same digit strings ("2" is AUTO_ANSWER2, CHOOSE_BACK and DIAL_USER),
	 * so a value means something only together with the key it was stored under. AUTO_ANSWER1 is
	 * the default for PREF_CALLBACK_ANSWER_KEY.
	 */
	public static final String AUTO_ANSWER2 = "2"; // 通话成功后自动接听（方式二）
	public static final String AUTO_ANSWER1 = "1";// 通话成功后自动接听（方式一）
	public static final String ANSWER_USER = "0";// 最终用户选择接听方式
	public static final String CHOOSE_BACK = "2"; // 选择回拨方式
	public static final String CHOOSE_SIP = "3"; // 选择Sip回拨方式
	public static final String CHOOSE_AUTO = "0"; // 自动选择方式
	public static final String CHOOSE_USER = "1"; // 用户自己项中

	/**
	 * DIAL_NETWORK is the default for PREF_CHOOSE_DIAL_KEY.
	 */
	public static final String DIAL_FORWARD = "0"; // 使用拨号盘拨打
	public static final String DIAL_CALLBACK = "1"; // 使用系统回拨
	public static final String DIAL_USER = "2"; // 使用用户自构造拨打
	public static final String DIAL_NETWORK = "3"; // 使用网络拨打，连接服务器拨打

	public static final String PREF_PUSHID_KEY = "pushid_key";

	// 拨号盘按键时的声音
	public static final String DIAL_PRESS_TONE_MODE = "dial_press_tone_mode";

	// 拨号盘按键时的震动
	public static final String DIAL_PRESS_VIBRATE_MODE = "dial_press_vibrate_mode";

	// 来电是否自动启动
	public static final String PREF_AUTOSTART_KEY = "pref_autostart_key";
	// 是否整合系统通话记录
	public static final String INTEGRATE_WITH_CALLLOGS = "integrate_with_native_calllogs";
	// 第一次进入主界面时的标志
	public static final String PREF_FIRST_INTERCEPT_KEY = "first_intercept_key";
	// 是否设置好了自动拦截
	public static final String PREF_INTERCEPT_SET_KEY = "intercept_set_key";

	// init data flg
	public static final String PREF_INIT_DATA_KEY = "PREF_INIT_DATA_KEY";

	// 主站地址
	public static final String PREF_MAINURL_KEY = "PREF_MAINURL_KEY";

	// 显示调试日志
	public static final String PREF_SHOW_LOG_KEY = "PREF_SHOW_LOG_KEY";

	// 内测
	public static final String PREF_SHENNEI_KEY = "PREF_SHENNEI_KEY";

	// 未读新闻数
	public static final String PREF_NEWSCOUNT_KEY = "PREF_NEWSCOUNT_KEY";

	/**
	 * Modes read by dialPressTone and dialPressVibrate. Both keys default to "2", which is
	 * PREVENT, so key tones and vibration stay off until the setting is changed.
	 */
	public static final String GSM_INTEGRATION_TYPE = "gsm_integration_type";
	public static final int GENERIC_TYPE_AUTO = 0;
	public static final int GENERIC_TYPE_FORCE = 1;
	public static final int GENERIC_TYPE_PREVENT = 2;

	public static final String IS_FIRST_RUN = "pre_is_frist_run";
	public static final String IS_ENABLE = "pre_is_enable";

	// 登录成功Flag
	public static final String PREF_LOGIN_SUCCESS_KEY = "first_launch_suceeded_once_key";

	/**
	 * Defaults for string keys, and also the registry gPrefStringValue checks: a key not listed
	 * here always reads back as "". getPreferenceIntegerValue also falls back to the value here
	 * when the stored text is not a number.
	 */
	private static final HashMap<String, String> STRING_PREFS = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put(PREF_USERNAME_KEY, "");
			put(PREF_PASSWD_KEY, "");
			put(PREF_CHOOSE_DIAL_KEY, DIAL_NETWORK);
			put(PREF_CHOOSE_DIAL_SYSTEM_KEY, DIAL_USER_SYSTEM);
			put(PREF_CALLBACK_ANSWER_KEY, AUTO_ANSWER1);
			put(PREF_PREFIX_KEY, TC_PREFIX_HIDE);

			put(DIAL_PRESS_TONE_MODE, "2");
			put(DIAL_PRESS_VIBRATE_MODE, "2");
			put(PREF_PHONE_NUMBER_KEY, "");
			put(PREF_INCOMING_NUMBER, "");
			put(PREF_CALL_MD5_KEY, "");
			put(PREF_USER_TYPE_KEY, USER_NORMAL);
			put(PREF_CHOOSE_TC_KEY, TC_SHOW);
			put(PREF_AREA_CODE_KEY, "");
			put(PREF_DIAL_3G_KEY, CHOOSE_BACK);
			put(PREF_DIAL_WIFI_KEY, CHOOSE_BACK);
			put(PREF_MAINURL_KEY, "");
			put(PREF_PUSHID_KEY, "");
			put(PREF_NEWSCOUNT_KEY, "0");
		}
	};

	/**
	 * Defaults for boolean keys; as with strings, a key not listed here always reads as false.
	 */
	private static final HashMap<String, Boolean> BOOLEAN_PREFS = new HashMap<String, Boolean>() {
		private static final long serialVersionUID = 1L;

		{
			put(IS_ENABLE, false);
			put(IS_FIRST_RUN, true);

			put(INTEGRATE_WITH_CALLLOGS, true);
			put(PREF_AUTOSTART_KEY, true);
			put(PREF_PLAY_TIPS_KEY, false);

			put(PREF_USE_SIP_KEY, false);
			put(PREF_LOGIN_SUCCESS_KEY, false);
			put(PREF_FIRST_INTERCEPT_KEY, true);
			put(PREF_INTERCEPT_SET_KEY, false);
			put(PREF_INIT_DATA_KEY, false);
			put(PREF_SHOW_LOG_KEY, false);

			put(PREF_SHENNEI_KEY, true);
		}
	};

	/**
	 * Resolved once when the singleton is built; every getter and setter goes through this one
	 * prefs object.
	 */
	private Context context = MyApplication.getContext();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private ContentResolver resolver = context.getContentResolver();
	private ConnectivityManager connectivityManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);

	protected CallBackPreferencesWrapper() {
	}

	/**
	 * Created on first use and shared afterwards.
	 */
	public static CallBackPreferencesWrapper getInstance() {
		if (instance == null) {
			instance = new CallBackPreferencesWrapper();
		}
		return instance;
	}


	/**
	 * Used only by startEditing and endEditing; the single-value setters open and commit editors
	 * of their own.
	 */
	private SharedPreferences.Editor sharedEditor;

	// ------------
	// PREFERENCES CONTEXT COMMONS
	// ------------

	public String getPhoneNumber() {
		return getPreferenceStringValue(PREF_PHONE_NUMBER_KEY);
	}

	public void setPhoneNumber(String phoneNumber) {
		setPreferenceStringValue(PREF_PHONE_NUMBER_KEY, phoneNumber);
	}

	public String getPassword() {
		return getPreferenceStringValue(PREF_PASSWD_KEY);
	}

	public void setPassword(String password) {
		setPreferenceStringValue(PREF_PASSWD_KEY, password);
	}

	public String getUsername() {
		return getPreferenceStringValue(PREF_USERNAME_KEY);
	}

	public void setUsername(String username) {
		setPreferenceStringValue(PREF_USERNAME_KEY, username);
	}

	public void startEditing() {
		sharedEditor = prefs.edit();
	}

	/**
	 * Commits what was written through sharedEditor and drops it; with no prior startEditing it
	 * does nothing.
	 */
	public void endEditing() {
		if (sharedEditor != null) {
			sharedEditor.commit();
			sharedEditor = null;
		}
	}

	// ------------
	// HELPERS
	// ------------
	// Account status related

	/**
	 * 验证当前可用网络 Log 日志
	 * 
	 * @return
	 */
	public boolean isValidConnectionForOutgoing() {
		// The result is true exactly when an active network exists and reports itself connected;
		// the type branches below do not change it.
		boolean isValid = true;
		NetworkInfo active_network_info = connectivityManager.getActiveNetworkInfo();

		if (active_network_info != null) {
			int network_type = active_network_info.getType();
			boolean isConnected = active_network_info.isConnected();
			// Check if network is connected
			if (isConnected) {
				if ((network_type == ConnectivityManager.TYPE_WIFI)
						|| (network_type == ConnectivityManager.TYPE_ETHERNET)) {
					Log.d(THIS_FILE, "We are valid for WIFI");
				} else {
					if (isConnected && ((network_type == ConnectivityManager.TYPE_MOBILE)
							|| (network_type <= ConnectivityManager.TYPE_MOBILE_HIPRI && network_type >= ConnectivityManager.TYPE_MOBILE_SUPL))) {
						active_network_info.getSubtype();
					}
				}
			} else {
				// Datas are disabled
				isValid = false;
			}
		} else {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 获取当前网络类型
	 */
	public int getNetWorkType() {
		// Wi-Fi and Ethernet both count as NETWORK_WIFI. For mobile, subtypes numbered at or above
		// UMTS in TelephonyManager give NETWORK_3G (LTE, which is numbered higher, included), and
		// EDGE, GPRS and unknown give NETWORK_MOBILE. Other connected types give NETWORK_OTHER; no
		// network, or one not connected, gives NETWORK_NO.
		NetworkInfo active_network_info = connectivityManager
				.getActiveNetworkInfo();

		if (active_network_info != null) {
			int network_type = active_network_info.getType();
			boolean isConnected = active_network_info.isConnected();

			if (isConnected) {
				if (network_type == ConnectivityManager.TYPE_WIFI
						|| (network_type == ConnectivityManager.TYPE_ETHERNET)) {
					return NETWORK_WIFI;
				} else {
					if (network_type == ConnectivityManager.TYPE_MOBILE) {
						int mobileSubType = active_network_info
								.getSubtype();
						// Check the link speed
						if (mobileSubType >= TelephonyManager.NETWORK_TYPE_UMTS) {
							return NETWORK_3G;
						}
						if (mobileSubType == TelephonyManager.NETWORK_TYPE_EDGE
								|| mobileSubType == TelephonyManager.NETWORK_TYPE_GPRS
								|| mobileSubType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
							return NETWORK_MOBILE;
						}
					}
					return NETWORK_OTHER;
				}
			} else {
				return NETWORK_NO;
			}
		}
		return NETWORK_NO;
	}

	/**
	 * Logs and returns null if the package manager cannot find the app's own package.
	 */
	public final static PackageInfo getCurrentPackageInfos(Context aContext) {
		PackageInfo pinfo = null;
		try {
			pinfo = aContext.getPackageManager().getPackageInfo(
					aContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(THIS_FILE, "Impossible to find version of current package !!");
		}
		return pinfo;
	}

	// Advanced Strings prefs setters & getters
	private static String gPrefStringValue(SharedPreferences aPrefs,
			String aKey) {
		// Return value
		String v = "";
		// Example: an unset PREF_AREA_CODE_KEY reads as its map default ""; a key written with
		// setPreferenceStringValue but absent from STRING_PREFS still reads as "".
		if (STRING_PREFS.containsKey(aKey)) {
			v = aPrefs.getString(aKey, STRING_PREFS.get(aKey));
		}
		return v;
	}

	public void setPreferenceStringValue(String aKey, String aValue) {
		// Accepts any key, registered or not, and commits at once.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(aKey, aValue);
		editor.commit();
	}

	public String getPreferenceStringValue(String aKey) {
		return gPrefStringValue(prefs, aKey);
	}

	// Advanced Booleans prefs setters & getters
	private static Boolean gPrefBooleanValue(SharedPreferences aPrefs,
			String aKey) {
		// Return value
		Boolean v = false;
		if (BOOLEAN_PREFS.containsKey(aKey)) {
			v = aPrefs.getBoolean(aKey, BOOLEAN_PREFS.get(aKey));
		}
		return v;
	}

	public void setPreferenceBooleanValue(String aKey, Boolean aValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(aKey, aValue);
		editor.commit();
	}

	public Boolean getPreferenceBooleanValue(String aKey) {
		return gPrefBooleanValue(prefs, aKey);
	}

	// Advanced int prefs setters & getters
	public int getPreferenceIntegerValue(String aKey) {
		// The value is stored as a string and parsed here. Example: an unset DIAL_PRESS_TONE_MODE
		// reads its default "2" and gives 2; a stored "abc" fails to parse, is logged, and the map
		// default "2" is used instead.
		int v = 0;
		try {
			v = Integer.parseInt(getPreferenceStringValue(aKey));
		} catch (NumberFormatException e) {
			Log.e(THIS_FILE, "Invalid " + aKey + " format : expect a int");
			v = Integer.parseInt(STRING_PREFS.get(aKey));
		}
		return v;
	}

	/**
	 * Each key is written and committed one at a time through the single-value setters, so the
	 * reset is not one atomic write.
	 */
	public void resetAllDefaultValues() {
		// Strings
		for (String key : STRING_PREFS.keySet()) {
			setPreferenceStringValue(key, STRING_PREFS.get(key));
		}

		// Booleans
		for (String key : BOOLEAN_PREFS.keySet()) {
			setPreferenceBooleanValue(key, BOOLEAN_PREFS.get(key));
		}
	}

	// ------------
	// ADVANCED SETTINGS
	// ------------

	// Dial generation settings
	public boolean dialPressTone() {
		boolean result = true;
		int mode = getPreferenceIntegerValue(DIAL_PRESS_TONE_MODE);
		// Example: the default mode "2" is GENERIC_TYPE_PREVENT and gives false. Mode 0 follows
		// the system DTMF-while-dialing setting, which counts as on (1) when absent; any unknown
		// mode gives false.
		switch (mode) {
		case GENERIC_TYPE_FORCE:
			result = true;
			break;
		case GENERIC_TYPE_PREVENT:
			result = false;
			break;
		case GENERIC_TYPE_AUTO:
			result = Settings.System.getInt(resolver,
					Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
			break;

		default:
			result = false;
		}
		return result;
	}

	public boolean dialPressVibrate() {
		boolean result = true;
		int mode = getPreferenceIntegerValue(DIAL_PRESS_VIBRATE_MODE);
		// Same mapping as dialPressTone, except that auto mode follows the system haptic-feedback
		// setting.
		switch (mode) {
		case GENERIC_TYPE_FORCE:
			result = true;
			break;
		case GENERIC_TYPE_PREVENT:
			result = false;
			break;
		case GENERIC_TYPE_AUTO:
			result = Settings.System.getInt(resolver,
					Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
			break;
		default:
			result = false;
		}
		return result;
	}
}
