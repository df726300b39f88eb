/*
 * Server access layer for the callback-dial features. A lazily created singleton, which is always
 * a MyCallBack, exposes abstract request methods for subclasses to implement, plus concrete
 * helpers that build web-page URLs from getMainUrl() and the stored phone number. Results travel
 * as plain strings: doGet and doPost return the response body on HTTP 200 and null otherwise, and
 * parseHtml cuts a page down to its body content. getPush shows the whole chain: build the URL,
 * fetch it as gb2312, strip it to the body, turn a missing result into an empty string, then trim.
 */
package talvimex.sip.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import talvimex.sip.ui.MyApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * @类名称 AbstractCallBack.java
 * @类描述 解析callBack协议和web返回静态字符串
 */
public abstract class AbstractCallBack {

	/**
	 * Shared singleton. It stays null until the first getInstance() call, then holds the same
	 * MyCallBack for the rest of the process.
	 */
	protected static AbstractCallBack instance = null;

	/**
	 * Captured when the instance is built, so MyApplication must already supply its context by
	 * then.
	 */
	protected Context context = MyApplication.getContext();
	protected INativeInterface iNative = new INativeInterface();

	protected AbstractCallBack() {
	}

	/**
	 * Lazy creation; the concrete class is fixed here, not chosen by callers.
	 */
	public static AbstractCallBack getInstance() {
		if (instance == null) {
			instance = new MyCallBack();
		}
		return instance;
	}

	public abstract String getMainUrl();

	// 更新IP
	public abstract String updateIP();

	// 获取验证码协议
	public abstract String getCode(final String account);

	public abstract String recharge(String number, String payType, String money,
			String cardId, String cardPassword);

	// 注册
	public abstract String register(String number, String pwd, String agentId,
			String recommender, String code);

	// 登录
	public abstract String login(String phonenumber, String password);

	public abstract String getBalance(final String account);

	public abstract String call(final String caller,
			final String callee);

	public abstract String rechargeAlipay(final String account, final String rmb);

	public abstract String rechargeYinlian(final String account, final String rmb);

	public abstract String getSipAccount(final String account);

	public abstract String changePassword(final String phonenumber,
			final String oldPassword, final String newPassword);

	public abstract String getPassword(final String phonenumber);

	public abstract String getLocal(final String number);

	public String getPush() {
		// With main URL M and stored number N, the request goes to M/webapi/gonggao.jsp?userid=N;
		// an unset number gives an empty userid.
		String url = String.format("%s/webapi/gonggao.jsp?userid=%s", getInstance().getMainUrl(), CallBackPreferencesWrapper
				.getInstance().getPhoneNumber());
		// The notice page is decoded as gb2312 instead of the utf8 default, then reduced to what
		// lies between the body tags.
		String result = parseHtml(doGet(url, "gb2312"));
		// doGet yields null on failure; this check keeps that null away from the trim() below.
		if (StringTools.isNull(result)) {
			result = "";
		}
		return result.trim();
	}

	public String getNewsUrl() {
		return String.format("%s/webapi/news.jsp", getInstance().getMainUrl());
	}

	public String getAboutUrl() {
		return String.format("%s/webapi/note.jsp", getInstance().getMainUrl());
	}

	public String getHelpUrl() {
		return String.format("%s/webapi/help.jsp", getInstance().getMainUrl());
	}

	public String getCalllogsUrl() {
		return String.format("%s/webapi/listcdr.jsp?userid=%s", getInstance()
				.getMainUrl(), CallBackPreferencesWrapper.getInstance()
				.getPhoneNumber());
	}

	public abstract String getSMSText(String text);

	/**
	 * 更新
	 **/
	public String getUpdate() {
		// Passes the base URL, a fixed product tag and the MD5 of the app's certificate info to
		// the native update check, and returns its string unchanged.
		return iNative.getUpdate(getInstance().getMainUrl(), "changliao",
				MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
	}

	// 返回GET协议
	protected String doGet(String url) {
		// Default charset for decoding the body when the caller names none.
		return doGet(url, "utf8");
	}

	protected String doGet(String url, String acode) {
		String result = null;
		HttpClient httpClient = null;
		HttpGet httpRequest = null;
		BufferedReader in = null;
		try {
			httpClient = new DefaultHttpClient();
			httpRequest = new HttpGet(url);
			httpRequest.setHeader("Cache-Control", "no-cache");

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only a 200 status yields a string; any other status leaves result null, the same as
			// an exception.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				in = new BufferedReader(new InputStreamReader(httpResponse
						.getEntity().getContent(), acode));
				// Starting from an empty string means a 200 with an empty body returns "" rather
				// than null.
				result = "";
				String line = "";
				while ((line = in.readLine()) != null) {
					// readLine strips line terminators and none are added back, so a multi-line
					// page comes back as one line.
					result += line;
				}
			}
			// Aborting and nulling here lets the finally block skip a second abort on the normal
			// path.
			httpRequest.abort();
			httpRequest = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpRequest != null) {
				httpRequest.abort();
			}
			// Each call builds its own client, so its connection manager is shut down every time
			// rather than reused.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	// 返回Post协议
	protected String doPost(String url, HashMap<String, String> params) {
		String strResult = null;
		HttpPost httpRequest = new HttpPost(url);
		// Each map entry becomes one form field, in the map's iteration order.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		Iterator<String> it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			param.add(new BasicNameValuePair(key, params.get(key)));
		}
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// The form body is URL-encoded as UTF-8; EntityUtils decodes the reply using the
			// entity's declared charset or its own default.
			httpRequest.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Non-200 replies and exceptions both leave strResult null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpRequest.abort();
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * process webpage
	 * 
	 * @param src
	 * @return
	 */
	public String parseHtml(String src) {
		// extract body
		if (src == null || src.length() < 1) {
			// Null or empty input is returned as is, so a failed fetch passes through as null.
			return src;
		}

		src = src.trim();
		String flag = "<body>";
		// Example: "<html><body>hi</body></html>" first loses everything up to and including
		// <body>, then everything from </body> on, leaving "hi"; text without the tags comes back
		// only trimmed.
		if (src.indexOf(flag) > 0) {
			src = src.substring(src.indexOf(flag) + flag.length());
		}

		flag = "</body>";
		if (src.indexOf(flag) > 0) {
			src = src.substring(0, src.indexOf(flag));
		}

		return src;
	}

}
