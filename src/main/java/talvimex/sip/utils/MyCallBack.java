/*
 * Sends account, call, balance, recharge and password requests through the inherited iNative
 * object, then maps each server reply to a user-facing string from the app resources. Each method
 * first rejects missing inputs with a resource message. It then builds the request from getMainUrl
 * and an MD5 of the certificate info, passes the reply through parseHtml, and treats a null result
 * as a network error. Replies are matched by their leading code, so the checks run in order and
 * the first matching prefix wins. getLocal also keeps a local database of number prefixes and
 * fills it from an online lookup when the table has no entry.
 */
package talvimex.sip.utils;

import android.content.ContentValues;

import talvimex.changliao.R;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.ui.MyApplication;

/**
 * Relies on context, iNative, parseHtml and doGet inherited from AbstractCallBack. Every method
 * returns its message directly, so a caller waits for the whole network request.
 */
public class MyCallBack extends AbstractCallBack {
    
    /**
     * Asks the native interface for the server base URL, keyed by the MD5 of the certificate info.
     * Every request method calls this again rather than keeping the value.
     */
    public String getMainUrl() {
        return new INativeInterface().getUrl(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
    }
    
    /**
     * Fetches the current server address as text. When StringTools.isNull reports the reply as
     * empty, this returns an empty string and leaves the stored preference untouched.
     */
    public String updateIP() {
        String url = parseHtml(doGet("http://www.callback-config.example/config/ip.php"));
        if (StringTools.isNull(url)) {
            url = "";
        }
        else {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            // Only a non-empty address is persisted under PREF_MAINURL_KEY.
            CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAINURL_KEY, url);
        }
        return url;
    }

    /**
     * Registers an account. Only number and pwd are checked locally; agentId, recommender and code
     * go to the server as given.
     */
    public String register(String number, String pwd, String agentId, String recommender, String code) {
        String returnStr = null;
        if (StringTools.isNull(number) || StringTools.isNull(pwd)) {
            returnStr = context.getString(R.string.register_param_null);
        }
        else {
            String result = parseHtml(iNative.register(getMainUrl(), number, pwd, agentId, recommender, code, "", MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
            if (result == null) {
                returnStr = context.getString(R.string.register_http_get_error);
            }
            else {
                // Codes 0 and -1 to -6 map to success or to a specific reason. Any other reply is
                // shown raw inside the failure message. Because matching is by prefix, a reply
                // such as "01" also counts as success.
                if (result.startsWith("0")) {
                    returnStr = context.getString(R.string.register_success);
                }
                else if (result.startsWith("-1")) {
                    returnStr = context.getString(R.string.register_fail, "归属代理ID 没找到");
                }
                else if (result.startsWith("-2")) {
                    returnStr = context.getString(R.string.register_fail, "用户已经存在");
                }
                else if (result.startsWith("-3")) {
                    returnStr = context.getString(R.string.register_fail, "参数不对");
                }
                else if (result.startsWith("-4")) {
                    returnStr = context.getString(R.string.register_fail, "验证码错误");
                }
                else if (result.startsWith("-5")) {
                    returnStr = context.getString(R.string.register_fail, "手机格式不对");
                }
                else if (result.startsWith("-6")) {
                    returnStr = context.getString(R.string.register_fail, "注册太快");
                }
                else {
                    returnStr = context.getString(R.string.register_fail, result);
                }
            }
        }
        return returnStr;
    }
    
    /**
     * Requests a verification code for number. Codes 0 to -4 map to messages, and any other reply
     * is echoed inside the failure text.
     */
    public String getCode(String number) {
        String returnStr = null;
        if (StringTools.isNull(number)) {
            returnStr = context.getString(R.string.getcode_null);
        }
        else {
            String result = parseHtml(iNative.getCode(getMainUrl(), number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
            if (result == null) {
                returnStr = context.getString(R.string.getcode_http_get_error);
            }
            else {
                if (result.startsWith("0")) {
                    returnStr = context.getString(R.string.getcode_success);
                }
                else if (result.startsWith("-1")) {
                    returnStr = context.getString(R.string.getcode_fail, "参数不对");
                }
                else if (result.startsWith("-2")) {
                    returnStr = context.getString(R.string.getcode_fail, "非法手机号码");
                }
                else if (result.startsWith("-3")) {
                    returnStr = context.getString(R.string.getcode_fail, "用户已经存在");
                }
                else if (result.startsWith("-4")) {
                    returnStr = context.getString(R.string.getcode_fail, "太快操作");
                }
                else {
                    returnStr = context.getString(R.string.getcode_fail, result);
                }
            }
        }
        return returnStr;
    }

    /**
     * Checks credentials on the server. Codes 0, -1, -2 and -3 mean success, wrong password,
     * unknown user and bad parameters; any other reply is echoed.
     */
    public String login(String number, String password) {
        String returnStr = null;
        if (StringTools.isNull(number) || StringTools.isNull(password)) {
            returnStr = context.getString(R.string.login_param_null);
        }
        else {
            String result = parseHtml(iNative.login(getMainUrl(), number, password, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
            if (result == null) {
                returnStr = context.getString(R.string.login_http_get_error);
            }
            else {
                if (result.startsWith("0")) {
                    returnStr = context.getString(R.string.login_success);
                }
                else if (result.startsWith("-1")) {
                    returnStr = context.getString(R.string.login_fail, "密码错误");
                }
                else if (result.startsWith("-2")) {
                    returnStr = context.getString(R.string.login_fail, "用户不存在");
                }
                else if (result.startsWith("-3")) {
                    returnStr = context.getString(R.string.login_fail, "参数不对");
                }
                else {
                    returnStr = context.getString(R.string.login_fail, result);
                }
            }
        }
        return returnStr;
    }
    
    /**
     * callee is normalised before the empty check, so a number that converts to nothing is
     * rejected as missing. caller is not checked.
     */
    public String call(String caller, String callee) {
        String returnStr = null;
        callee = StringTools.convertToCallPhoneNumber(callee);
        if (StringTools.isNull(callee)) {
            returnStr = context.getString(R.string.call_param_null);
        }
        else {
            CallBackPreferencesWrapper callbackPreferenceWrapper = CallBackPreferencesWrapper.getInstance();
            String callMD5 = callbackPreferenceWrapper.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_MD5_KEY);
            // The request token is the MD5 of caller, callee and the current time in milliseconds.
            // It is compared with the last stored token and, when different, is sent to makeCall.
            String newMD5 = MD5.getMD5Str(caller + callee + System.currentTimeMillis());
            if (newMD5.equals(callMD5)) {
                returnStr = context.getString(R.string.call_fail, "该号码被过于频繁呼叫");
            }
            else {
                // The token is stored before the network call, so it stays recorded even if the
                // request then fails.
                callbackPreferenceWrapper.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_MD5_KEY, newMD5);
                String result = parseHtml(iNative.makeCall(getMainUrl(), caller, callee, newMD5, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
                if (result == null) {
                    returnStr = context.getString(R.string.call_http_get_error);
                }
                else {
                    if (result.startsWith("0")) {
                        returnStr = context.getString(R.string.call_success);
                    }
                    else if (result.startsWith("-1") && !result.startsWith("-100")) {
                        returnStr = context.getString(R.string.call_fail, "余额不足，不能进行通话");
                    }
                    else if (result.startsWith("-2")) {
                        returnStr = context.getString(R.string.call_fail, "参数不对");
                    }
                    else if (result.startsWith("-3")) {
                        returnStr = context.getString(R.string.call_fail, "被叫格式不对");
                    }
                    else if (result.startsWith("-4")) {
                        // A -4 reply still counts as success, with a line appended warning that
                        // the balance is below 5 yuan.
                        returnStr = context.getString(R.string.call_success) + "\n提示：您的余额低于5 元，请及时充值！";
                    }
                    else if (result.startsWith("-100")) {
                        returnStr = context.getString(R.string.call_fail, "重复呼叫");
                    }
                    else {
                        returnStr = context.getString(R.string.call_fail, result);
                    }
                }
            }
        }
        return returnStr;
    }
    
    /**
     * On success, returns the raw reply followed by "|无", so callers receive two pipe-separated
     * fields, for example "12.50|无".
     */
    public String getBalance(String number) {
        String returnStr = null;
        if (StringTools.isNull(number)) {
            returnStr = context.getString(R.string.get_balance_param_null);
        }
        else {
            String result = parseHtml(iNative.getBalance(getMainUrl(), number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
            if (result == null) {
                returnStr = context.getString(R.string.get_balance_http_get_error);
            }
            else {
                returnStr = result + "|无";
            }
        }
        return returnStr;
    }

    /**
     * Makes no request: the phone number itself serves as the SIP account name.
     */
    public String getSipAccount(String number) {
        return StringTools.isNull(number) ? context.getString(R.string.sipaccount_null) : number;
    }

    /**
     * number, cardId and cardPassword are required on both paths, while money is not checked.
     * payType equal to RECHARGE_TYPE_SYSTEM uses the system card endpoint; any other value goes to
     * rechargeMobile with money passed along.
     */
    public String recharge(String number, String payType, String money, String cardId, String cardPassword) {
        String returnStr = null;
        if (StringTools.isNull(number) || StringTools.isNull(cardId) || StringTools.isNull(cardPassword)) {
            returnStr = context.getString(R.string.recharge_param_null);
        }
        else {
            if (payType.equals(MyConfig.RECHARGE_TYPE_SYSTEM)) {
                String result = parseHtml(iNative.recharge(getMainUrl(), number, cardId, cardPassword, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
                if (result == null) {
                    returnStr = context.getString(R.string.recharge_http_get_error);
                }
                else {
                    // Only -1 and -2 are treated as failures. Every other reply, including an
                    // unknown code, is reported as success.
                    if (result.startsWith("-1")) {
                        returnStr = context.getString(R.string.recharge_fail, "卡号不对");
                    }
                    else if (result.startsWith("-2")) {
                        returnStr = context.getString(R.string.recharge_fail, "参数不对");
                    }
                    else {
                        returnStr = context.getString(R.string.recharge_success);
                    }
                }
            }
            else {
                String result = parseHtml(iNative.rechargeMobile(getMainUrl(), number, payType, money, cardId, cardPassword, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
                if (result == null) {
                    returnStr = context.getString(R.string.recharge_http_get_error);
                }
                else {
                    // Any non-null reply from rechargeMobile is reported as success without being
                    // inspected.
                    returnStr = context.getString(R.string.recharge_success);
                }
            }
        }
        return returnStr;
    }

    public String rechargeAlipay(String number, String money) {
        String returnStr = null;
        if (StringTools.isNull(number) || StringTools.isNull(money)) {
            returnStr = context.getString(R.string.recharge_param_null);
        }
        else {
            // Returns whatever iNative gives back, with no parseHtml pass and no null handling
            // here.
            returnStr = iNative.rechargeAlipay(getMainUrl(), number, money, MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        }
        return returnStr;
    }

    public String rechargeYinlian(String number, String money) {
        String returnStr = null;
        if (StringTools.isNull(number) || StringTools.isNull(money)) {
            returnStr = context.getString(R.string.recharge_param_null);
        }
        else {
            // Same flow as rechargeAlipay, but through iNative.rechargeYB.
            returnStr = iNative.rechargeYB(getMainUrl(), number, money, MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        }
        return returnStr;
    }

    public String getPassword(String number) {
        String returnStr = null;
        if (StringTools.isNull(number)) {
            returnStr = context.getString(R.string.getpassword_fail, "号码为空");
        }
        else {
            // Unlike the other requests, this passes no base URL. The signature is the MD5 of the
            // number joined with the sign key that iNative derives from the certificate hash.
            String result = parseHtml(iNative.getPwd(number, MD5.getMD5Str(number + iNative.getSignKey(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()))), MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
            if (result == null) {
                returnStr = context.getString(R.string.getpassword_fail, "网络连接错误");
            }
            else {
                // Replies are compared exactly here rather than by prefix, so a reply like "0 "
                // falls through to the raw-reply failure.
                if (result.equals("0")) {
                    returnStr = context.getString(R.string.getpassword_success);
                }
                else if (result.equals("-1")) {
                    returnStr = context.getString(R.string.getpassword_fail, "用户不存在");
                }
                else if (result.equals("-3")) {
                    returnStr = context.getString(R.string.getpassword_fail, "参数不对");
                }
                else {
                    returnStr = context.getString(R.string.getpassword_fail, result);
                }
            }
        }
        return returnStr;
    }

    public String changePassword(String number, String oldPwd, String newPwd) {
        String returnStr = null;
        if (StringTools.isNull(number) || StringTools.isNull(oldPwd) || StringTools.isNull(newPwd)) {
            returnStr = context.getString(R.string.change_pwd_param_null);
        }
        else {
            String result = parseHtml(iNative.changePassword(getMainUrl(), number, oldPwd, newPwd, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
            if (result == null) {
                returnStr = context.getString(R.string.change_pwd_http_get_error);
            }
            else {
                // Only -1 to -3 are failures. Any other reply, including an unexpected code, is
                // reported as success.
                if (result.startsWith("-1")) {
                    returnStr = context.getString(R.string.change_pwd_fail, "旧密码错误，修改不成功");
                }
                else if (result.startsWith("-2")) {
                    returnStr = context.getString(R.string.change_pwd_fail, "系统其他错误");
                }
                else if (result.startsWith("-3")) {
                    returnStr = context.getString(R.string.change_pwd_fail, "参数不对");
                }
                else {
                    returnStr = context.getString(R.string.change_pwd_success);
                }
            }
        }
        return returnStr;
    }

    /**
     * Returns the parsed reply text unchanged when the request succeeds.
     */
    public String getSMSText(String number) {
        String returnStr = null;
        if (StringTools.isNull(number)) {
            returnStr = context.getString(R.string.getsmstext_null);
        }
        else {
            String result = parseHtml(iNative.getSMSText(getMainUrl(), number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
            if (result == null) {
                returnStr = context.getString(R.string.getsmstext_http_get_error);
            }
            else {
                returnStr = result;
            }
        }
        return returnStr;
    }

    /**
     * Finds the region for a number, first from the local prefix table and then from an online
     * query whose answer is cached. Returns an empty string for blank input or when neither source
     * knows the number.
     */
    public String getLocal(String number) {
        String returnStr = "";
        if (StringTools.isNull(number)) return returnStr;
        DBAdapter db = new DBAdapter(context);
        db.open();
        String areacode = number;
        // Mobile numbers are looked up by their first seven digits; for example, 13812345678 uses
        // 1381234.
        if (StringTools.isChinaMobilePhoneNumber(areacode)) {
            areacode = areacode.substring(0, 7);
            returnStr = db.getLocal(areacode);
        }
        else if (areacode.startsWith("0") && areacode.length() > 8) {
            areacode = areacode.substring(0, 4);
            returnStr = db.getLocal(areacode);
            if (StringTools.isNull(returnStr)) {
                areacode = areacode.substring(0, 3);
                returnStr = db.getLocal(areacode);
            }
        }
        // The database is closed before the network query and reopened only when a result has to
        // be cached.
        db.close();
        // Numbers of any other shape skip the table and go straight to the online query.
        if (StringTools.isNull(returnStr)) {
            String url = String.format("http://life.tenpay.com/cgi-bin/mobile/MobileQueryAttribution.cgi?chgmobile=%s", number);
            String result = parseHtml(doGet(url, "gb2312"));
            if (result == null) {
                returnStr = "";
            }
            else {
                String str = result.trim();
                String comp1 = "<retmsg>error</retmsg>";
                String comp2 = "<retmsg>OK</retmsg>";
                // The reply is XML-like text. An error retmsg, or a reply with neither marker,
                // gives an empty string.
                if (str.indexOf(comp1) > -1) {
                    returnStr = "";
                }
                else if (str.indexOf(comp2) > -1) {
                    // 解析归属地信息，并写入数据库
                    String province = StringTools.getValue(result, "<province>", "</province>");
                    String city = StringTools.getValue(result, "<city>", "</city>");
                    String supplier = StringTools.getValue(result, "<supplier>", "</supplier>");
                    db.open();
                    ContentValues cv = new ContentValues();
                    // The cache key is rebuilt from the number, so a landline is stored under its
                    // four-digit prefix even though the three-digit lookup ran last. A number of
                    // any other shape is stored under the whole number, since areacode still holds
                    // it.
                    if (StringTools.isChinaMobilePhoneNumber(number)) {
                        areacode = number.substring(0, 7);
                    }
                    else if (number.startsWith("0") && number.length() > 8) {
                        areacode = number.substring(0, 4);
                    }
                    cv.put(DBAdapter.local_projection[1], areacode);
                    // The stored text and the returned text are the same concatenation of
                    // province, city and supplier.
                    cv.put(DBAdapter.local_projection[2], province + city + supplier);
                    db.insertLocal(cv);
                    db.close();
                    returnStr = province + city + supplier;
                }
                else {
                    returnStr = "";
                }
            }
        }
        return returnStr;
    }

}
