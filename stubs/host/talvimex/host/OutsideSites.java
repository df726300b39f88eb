// Stand-in for the two outside sites the app names by host, which can't be had here: the number-location
// service (life.tenpay.com, /cgi-bin/mobile/MobileQueryAttribution.cgi?chgmobile=<number>, answered in
// GB2312) and the config site (www.callback-config.example, /config/ip.php: the platform's address).
// The test JVM resolves both host names to 127.0.0.1 through stubs/host/hosts (-Djdk.net.hosts.file in
// pom.xml); this serves them on 127.0.0.1:80. The location service answers from its own small table of
// number prefixes (none of them in res/raw/office), "error" for a number it doesn't know.
package talvimex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class OutsideSites {
	/** Number prefix, province, city, supplier. */
	private static final String[][] PLACES = { { "1351234", "广东", "珠海", "移动" }, { "1592100", "浙江", "宁波", "移动" },
			{ "1891100", "北京", "北京", "电信" } };

	private static HttpServer server;
	private static volatile String platform = "";

	/** Serves both sites on 127.0.0.1:80 (started once a JVM); ip.php answers platformAddress from now on. */
	public static synchronized void start(String platformAddress) throws IOException {
		platform = platformAddress;
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", OutsideSites::handle);
			server.start();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
		byte[] body;
		if (path.equals("/config/ip.php")) {
			body = ("<html><body>" + platform + "</body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/cgi-bin/mobile/MobileQueryAttribution.cgi") && query != null && query.startsWith("chgmobile=")) {
			body = place(query.substring("chgmobile=".length())).getBytes(Charset.forName("GB2312"));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String place(String number) {
		for (String[] p : PLACES) {
			if (number.startsWith(p[0])) {
				return "<root><retcode>0</retcode><retmsg>OK</retmsg><chgmobile>" + number + "</chgmobile><province>" + p[1]
						+ "</province><city>" + p[2] + "</city><supplier>" + p[3] + "</supplier></root>";
			}
		}
		return "<root><retcode>1</retcode><retmsg>error</retmsg></root>";
	}
}
