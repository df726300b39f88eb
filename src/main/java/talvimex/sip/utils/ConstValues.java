/*
 * Holds the app's intent actions, extra keys and preference keys, most of them built by prepending
 * getPrefix(), which joins the app_name string, the version name and the version code, each
 * followed by a dot. The prefixed fields are computed during class initialization, so
 * MyApplication's context and instance must already exist when ConstValues is first used, and the
 * values change between builds with different names or versions.
 */
package talvimex.sip.utils;

import talvimex.changliao.R;
import talvimex.sip.ui.MyApplication;

public class ConstValues {

	/**
	 * Rebuilt on every call as "<app_name>.<versionName>.<versionCode>."; each prefixed field
	 * below calls it once when the class initializes.
	 */
	public static final String getPrefix(){
		String prefix = MyApplication.getContext().getString(R.string.app_name) + "." + MyApplication.getInstance().getVersionName() + "."
				+ MyApplication.getInstance().getVersionCode() + ".";
		return prefix;
	}
	
	/**
	 * Unprefixed keys, identical in every build.
	 */
	public static final String DATA_WEB_TITLE = "data.web.title";
	public static final String DATA_WEB_URL = "data.web.url";
	public static final String DATA_WEB_URL_PARAMS = "data.web.urlparams";
	
	/**
	 * Plain int codes, distinct from one another.
	 */
	public static final int CALL_SYSTEM = 10003;
	public static final int CALL_CALLBACK = 10004;
	public static final int CALL_VOIP = 10005;
	
	public static final String ACTION_BOOT = getPrefix() + "action.boot";
	public static final String DATA_BOOT_STATUS = getPrefix() + "data.boot.status";
	public static final String DATA_FINISH = getPrefix() + "data.boot.finish";
	
	public static final String ACTION_EXIT = getPrefix() + "action.exit";
	/**
	 * 版本更新检查
	 */
	public static final String ACTION_UPDATE = getPrefix() + "action.update";
	public static final String DATA_UPDATEINFO = getPrefix() + "data.update.info";
	public static final String DATA_UPDATE_SHOW_RESULT_DIALOG = getPrefix() + "data.update.show.result.dialog";
	/**
	 * 更新帐号余额
	 */
	public static final String ACTION_BALANCE = getPrefix() + "action.balance";
	public static final String DATA_BALANCE = getPrefix() + "data.balance";
	/**
	 * 广告
	 */
	public static final String ACTION_BALANCE_AD = getPrefix() + "action.balancead";
	public static final String DATA_BALANCE_AD = getPrefix() + "data.balancead";
	/**
	 * 登录广告
	 */
	public static final String ACTION_LOGIN_AD = getPrefix() + "action.loginad";
	public static final String DATA_LOGIN_AD = getPrefix() + "data.loginad";
	

	public static final String BALANCE_VALUES = getPrefix() + "balance_values";
	/**
	 * Because the prefix includes the version, a value saved under these keys by one version is
	 * looked up under a different key after a version change.
	 */
	public static final String PREFS_USERNAME = getPrefix() + "username";
	public static final String PREFS_PASSWORD = getPrefix() + "password";
	
	public static final String DATA_MY_NUMBER = getPrefix() + "user.mynumber";
	public static final String DATA_CONTACT_NUMBER = getPrefix() + "user.contact.number";
	
	/**
	 * 公告
	 */
	public static final String DATA_NEWS_TITLE = getPrefix() + "news.title";
	public static final String DATA_NEWS_CONTENT = getPrefix() + "news.content";
	public static final String DATA_NEWS_URL = getPrefix() + "news.url";
	
	/**
	 * 注册
	 */
	public static final String ACTION_REGISTER = getPrefix() + "action.register";
	public static final String ACTION_REGISTER_DATA = getPrefix() + "action.register.data";
	public static final String ACTION_CALL_FINISH = getPrefix() + "action.call.finish";
	
	
	public static final String ACTION_REGISTER_CODE = getPrefix() + "action.registercode";
	public static final String ACTION_REGISTER_CODE_DATA = getPrefix() + "action.registercode.data";
	/**
	 * IP通信
	 */
	public static final String ACTION_JCSIP_CALL = getPrefix() + "action.jcsip.call";
	public static final String ACTION_JCSIP_CALL_DATA = getPrefix() + "action.jcsip.call.data";
	/**
	 * 余额
	 */
	public static final String DATA_MONEY = getPrefix() + "data.money";
	public static final String DATA_MONEY_TYPE = getPrefix() + "data.moneytype";
	/**
	 * 短信发送状态
	 */
	public static final String ACTION_SMS_SENT = getPrefix() + "talvimex.sip.SMS_SENT_ACTION";
	
	public static final String DATA_CONTENT = getPrefix() + "user.content";
	
	/**
	 * 通知栏定义
	 */
	public static final String NOTIFICATION_ID = getPrefix() + "NOTIFICATION_ID";
    /**
     * Notification keys and actions use the same build-dependent prefix, so senders and receivers
     * must both take them from these constants rather than from literal strings.
     */
    public static final String NOTIFICATION_TITLE = getPrefix() + "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_MESSAGE = getPrefix() + "NOTIFICATION_MESSAGE";

    public static final String ACTION_SHOW_NOTIFICATION = getPrefix() + "talvimex.sip.client.NotificationService";
    public static final String ACTION_NOTIFICATION_CLICKED = getPrefix() + "talvimex.sip.client.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_CLEARED = getPrefix() + "talvimex.sip.client.NOTIFICATION_CLEARED";
    
}
