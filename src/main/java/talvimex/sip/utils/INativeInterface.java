/*
 * Declares string-in, string-out methods implemented in the native library jcsdk, and adds two
 * static helpers that hand requests to AbstractCallBack.getInstance(). The native methods need an
 * instance of this class, while doGet and doPost can be called without one.
 */
package talvimex.sip.utils;

import java.util.HashMap;

public class INativeInterface {
	static {
		// Runs once when the class initializes; if jcsdk cannot be loaded this throws
		// UnsatisfiedLinkError and the class cannot be used afterwards.
		System.loadLibrary("jcsdk");
	}

	/**
	 * Native methods are bound on first call; a library without a matching JNI symbol raises
	 * UnsatisfiedLinkError at that point.
	 */
	public native String getBalance(String url, String number,
			String sign_key);

	public native String getPwd(String number, String check, String sign_key);

	public native String login(String url, String number,
			String password, String sign_key);
	
	public native String register(String url, String number,
			String password, String agent_id, String recommender, String code,
			String ext, String sign_key);

	public native String recharge(String url, String number,
			String cardno, String cardpwd, String sign_key);

	public native String getUrl(String str);

	public native String getUpdate(String url, String app, String sign_key);

	public native String changePassword(String url, String number,
			String oldpwd, String newpwd, String sign_key);

	public native String getSMSText(String url, String number,
			String sign_key);

	public native String getCallLog(String username, String password,
			String sign_key);

	public native String rechargeAlipay(String url, String number,
			String amount, String sign_key);

	public native String rechargeYB(String url, String number,
			String amount, String sign_key);

	public native String rechargeMobile(String url, String number,
			String type, String amount, String cardno, String cardpwd,
			String sign_key);

	public native String getCode(String url, String number, String sign_key);

	public native String getDomain(String str);// 获取域名
	
	public native String getSignKey(String str);// 获取KEY
	
	public native String makeCall(String url, String caller, String callee, String call_md5, String sign_key);// IP通信

	/**
	 * Passes the URL unchanged and returns whatever AbstractCallBack's doGet returns.
	 */
	public static String doGet(String url) {
		return AbstractCallBack.getInstance().doGet(url);
	}

	/**
	 * Parses fields as ';'-separated "[key,value]" segments: "[a,1];[b,2]" gives {a=1, b=2}. A segment
	 * is skipped unless it has '[', then ',', then ']' in that order. The key runs to the first
	 * ',' and the value to the first ']'. A repeated key keeps its last value.
	 */
	public static String doPost(String url, String fields) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] params = fields.split(";");
		if (params.length > 0) {
			for (String param : params) {
				if (param.indexOf("[") > -1 && param.indexOf(",") > param.indexOf("[") && param.indexOf("]") > param.indexOf(",")) {
					String key = param.substring(param.indexOf("[") + 1, param.indexOf(","));
					String value = param.substring(param.indexOf(",") + 1, param.indexOf("]"));
					map.put(key, value);
				}
			}
		}
		// Input with no well-formed segment posts an empty map; a null fields string throws
		// NullPointerException at split.
		return AbstractCallBack.getInstance().doPost(url, map);
	}
}
