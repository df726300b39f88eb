package talvimex.sip.utils;

import java.util.HashMap;

public class INativeInterface {
	static {
		// Loads libjcsdk once at class initialization, before any native method can run. If the
		// library cannot be loaded, the class fails to initialize.
		System.loadLibrary("jcsdk");
	}

	public native String getBalance(String username, String password,
			String sign_key);

	public native String getPwd(String username, String mobile, String sign_key);

	public native String login(String username, String password,
			String sign_key, String client_id);
	
	public native String register(String username, String password,
			String mobile, String sign_key, String gender, String name,
			String email, String code);

	public native String recharge(String username, String password,
			String cardno, String cardpwd, String cardtype);

	public native String getUrl(String str);

	public native String getUpdate(String version, String sign_key, String client_id);

	public native String changePassword(String username, String oldpwd,
			String newpwd, String sign_key, String client_id);

	public native String getSMSText(String username, String password,
			String sign_key);

	public native String getCallLog(String username, String password,
			String sign_key);

	public native String rechargeAlipay(String username, String password,
			String amount, String type);

	public native String rechargeYB(String username, String password,
			String amount, String type);

	public native String rechargeMobile(String username, String password,
			String amount, String srv, String prdid, String sign_key,
			String client_id);

	public native String getCode(String mobile, String password, String type);

	public native String getDomain(String str);// 获取域名
	
	public native String getSignKey(String str);// 获取KEY
	
	public native String makeCall(String str1, String str2, String str3, String str4, String str5);// IP通信

	public static String doGet(String p) {
		return AbstractCallBack.getInstance().doGet(p);
	}

	/**
	 * Parses im as ';'-separated "[key,value]" segments: "[a,1];[b,2]" gives {a=1, b=2}. A segment
	 * is skipped unless it has '[', then ',', then ']' in that order. The key runs to the first
	 * ',' and the value to the first ']'. A repeated key keeps its last value.
	 */
	public static String doPost(String p, String im) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] params = im.split(";");
		if (params.length > 0) {
			for (String param : params) {
				if (param.indexOf("[") > -1 && param.indexOf(",") > param.indexOf("[") && param.indexOf("]") > param.indexOf(",")) {
					String key = param.substring(param.indexOf("[") + 1, param.indexOf(","));
					String value = param.substring(param.indexOf(",") + 1, param.indexOf("]"));
					map.put(key, value);
				}
			}
		}
		return AbstractCallBack.getInstance().doPost(p, map);
	}
}
