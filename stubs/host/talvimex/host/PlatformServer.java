// Stand-in for the callback platform (the server that commands telephone exchanges and bills): a plain
// HTTP server on loopback answering what the libjcsdk stand-in posts (/webapi/<method>.jsp, form fields
// named as stubs/jcsdk/jcsdk.c names them) and the pages AbstractCallBack names, from the state it keeps.
// Billing answers unpaid: balance 0 and cards refused unless a test adds credit or a card.
package talvimex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {

	private static final byte[] APK = { 'P', 'K', 3, 4, 0, 0, 0, 0 };

	private HttpServer server;
	private String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String[]> cards = new HashMap<String, String[]>();
	private final Map<String, List<String>> calls = new HashMap<String, List<String>>();
	private final List<String> notices = new ArrayList<String>();
	private String update = "";
	private boolean withdrawn;

	/** Starts on 127.0.0.1 with a free port; sets and returns the address (also system property jcsdk.url). */
	public synchronized String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("jcsdk.url", base);
		return base;
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public synchronized String getBaseUrl() {
		return base;
	}

	public synchronized void addAccount(String number, String password) {
		passwords.put(number, password);
		balances.put(number, 0.0);
	}

	public synchronized String password(String number) {
		return passwords.get(number);
	}

	/** The last code getCode "sent" to number, null when none. */
	public synchronized String lastCode(String number) {
		return codes.get(number);
	}

	public synchronized void addCard(String no, String pwd, double amount) {
		cards.put(no, new String[] { pwd, String.valueOf(amount) });
	}

	public synchronized void addCredit(String number, double amount) {
		balances.put(number, balances.getOrDefault(number, 0.0) + amount);
	}

	/** The next getUpdate reply: "versionCode|versionName|<address>/download/app.apk|description". */
	public synchronized void setUpdate(int versionCode, String versionName, String description) {
		update = versionCode + "|" + versionName + "|" + base + "/download/app.apk|" + description;
	}

	/** A new notice ("text" or "text|url"); gonggao.jsp answers "<id>|<notice>", id counting from 1. */
	public synchronized void setNotice(String notice) {
		notices.add(notice);
		withdrawn = false;
	}

	/** Withdraws the current notice: gonggao.jsp answers "-<id>|<notice>" until the next setNotice. */
	public synchronized void withdrawNotice() {
		withdrawn = true;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (path.equals("/download/app.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", APK);
		} else if (name.equals("getUpdate.jsp")) {
			send(ex, 200, "text/plain; charset=UTF-8", update.getBytes(StandardCharsets.UTF_8));
		} else if (name.equals("gonggao.jsp")) {
			String body = notices.isEmpty() ? "" : html((withdrawn ? "-" : "") + notices.size() + "|" + notices.get(notices.size() - 1));
			Charset gb = Charset.forName("GB2312");
			send(ex, 200, "text/html; charset=GB2312", body.getBytes(gb));
		} else if (path.startsWith("/webapi/") && name.endsWith(".jsp")) {
			String reply = answer(name.substring(0, name.length() - 4), p);
			if (reply == null)
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, "text/html; charset=UTF-8", html(reply).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private String answer(String method, Map<String, String> p) {
		String number = p.getOrDefault("number", "");
		boolean known = passwords.containsKey(number);
		switch (method) {
		case "getCode":
			if (!number.matches("1[3-9]\\d{9}"))
				return "-2";
			if (known)
				return "-3";
			StringBuilder code = new StringBuilder();
			for (int i = 4 + random.nextInt(3); i > 0; i--)
				code.append(random.nextInt(10));
			codes.put(number, code.toString());
			System.out.println("[platform] code for " + number + ": " + code);
			return "0";
		case "register":
			if (number.isEmpty() || p.getOrDefault("password", "").isEmpty())
				return "-3";
			if (known)
				return "-2";
			if (!p.getOrDefault("code", "").equals(codes.get(number)))
				return "-4";
			codes.remove(number);
			addAccount(number, p.get("password"));
			return "0";
		case "login":
			return !known ? "-2" : passwords.get(number).equals(p.get("password")) ? "0" : "-1";
		case "makeCall": {
			String caller = p.getOrDefault("caller", ""), callee = p.getOrDefault("callee", "");
			if (!caller.matches("1[3-9]\\d{9}"))
				return "-2";
			if (!callee.matches("\\d{3,}"))
				return "-3";
			double balance = balances.getOrDefault(caller, 0.0);
			if (balance <= 0)
				return "-1";
			calls.computeIfAbsent(caller, k -> new ArrayList<String>()).add(callee + " " + new Date());
			return balance < 5 ? "-4" : "0";
		}
		case "getBalance":
			return String.format("%.2f", balances.getOrDefault(number, 0.0));
		case "recharge":
		case "rechargeMobile": {
			String[] card = cards.get(p.get("cardno"));
			if (!known || card == null || !card[0].equals(p.get("cardpwd")))
				return "-1";
			cards.remove(p.get("cardno"));
			addCredit(number, Double.parseDouble(card[1]));
			return "0";
		}
		case "getPwd":
			if (!known)
				return "-1";
			System.out.println("[platform] password for " + number + ": " + passwords.get(number));
			return "0";
		case "changePassword":
			if (!known || !passwords.get(number).equals(p.get("oldpwd")))
				return "-1";
			passwords.put(number, p.get("newpwd"));
			return "0";
		case "getSMSText":
			return "0|我在用回拨电话打电话，接通快、话音清晰！注册时填写推荐号码" + number + "，下载：" + base + "/download/app.apk";
		case "news":
			return "系统消息<br/>" + String.join("<br/>", notices);
		case "note":
			return "温馨提示：回拨电话先呼叫您的手机，接听后再接通对方。";
		case "help":
			return "使用帮助：登录后在拨号盘输入号码，按回拨键等待来电并接听即可。";
		case "listcdr": {
			List<String> list = calls.getOrDefault(p.getOrDefault("userid", ""), new ArrayList<String>());
			return "通话记录（" + list.size() + "）<br/>" + String.join("<br/>", list);
		}
		case "alipay":
		case "yb":
			return "支付通道未开通：" + p.get("userid") + " 充值 " + p.get("amount") + " 元未支付";
		default:
			return null;
		}
	}

	private static String html(String body) {
		return "<html><body>" + body + "</body></html>";
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
