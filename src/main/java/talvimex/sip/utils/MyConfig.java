/*
 * Holds fixed constants and switches read across the app: the server host, a default password,
 * agent and product names, recharge type codes, and feature flags returned by static getters. Only
 * getPrefix depends on runtime state, reading a boolean preference on each call.
 */
package talvimex.sip.utils;

/**
 * 此类主要定义常量，和一些配置项
 * 
 */
public class MyConfig {
    public static final String DEFAULT_SERVER = "im.sip-server.example"; // 服务器
    public static final String DEFAULT_PWD = "DEFAULT_PASSWORD"; // 默认密码

    public static final String RECHARGE_TYPE_YD = "1"; // 移动
    public static final String RECHARGE_TYPE_LT = "2"; // 联通
    public static final String RECHARGE_TYPE_DX = "3"; // 电信
    /**
     * MyCallBack.recharge compares payType with this value to choose the system card path over
     * rechargeMobile.
     */
    public static final String RECHARGE_TYPE_SYSTEM = "4"; // 系统充值卡

    public static final String AGENT_ID = "changliao";

    /**
     * These private constants are exposed only through the matching static getters.
     */
    private static final boolean useFirstLoginActivity = true;
    private static final boolean useMenuAbout = false;
    private static final boolean useMenuSettings = false;

    /************ lib-it 需要配置信息 ************/

    // sipAssistantWizard
    public static final String WIZARD_MY_TAG = "changliao";

    public static String getPrefix() {
        // The preference is read on every call, so changing PREF_SHENNEI_KEY takes effect at once.
        // The longer prefix is used when the flag is off.
        return CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_SHENNEI_KEY) ? "969887" : "020969887";
    }

    public static boolean useFirstLoginActivity() {
        return useFirstLoginActivity;
    }

    public static boolean useMenuSettings() {
        return useMenuSettings;
    }

    public static boolean useMenuAbout() {
        return useMenuAbout;
    }

    public static String getUserAgent() {
        return "changliao";
    }

    /******************* lib-it 需要修改界面的信息 ************************/
    public static final String AUTHORITY_NAME = "changliao.sip"; // 数据库昵称(唯一)

    // sd卡的目录名字
    public static String getSDCardFolder() {
        return "changliao";
    }

    public static final String SOFT_NAME = "changliao.sip"; // 合作方+程序名

    // 是否开始显示设置界面
    public static boolean showFirstSettingScreen() {
        return false;
    }

    public static boolean supportCallRecord() {
        return true;
    }

    public static boolean forceNoMultipleCalls() {
        return false;
    }

}
