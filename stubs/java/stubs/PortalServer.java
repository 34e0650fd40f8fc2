package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the two school portals the app binds a student account with, told apart by the
 * Host header (the JVM reaches them through the hosts file stubs/hosts):
 *   jwc.nau.edu.cn (南京审计学院): POST / with UserName, UserPwd: right gives 302 and a cookie
 *     .ASPXCOOKIEDEMO, wrong gives 200 with the form again. GET /Students/StudentIndex.aspx with that
 *     cookie: a page whose table rows 1, 3 and 4 hold name, department and major in their second cell.
 *   jwxt.njit.edu.cn (南京工程学院): POST /default2.aspx with TextBox1, TextBox2: right gives 302 and a
 *     cookie ASP.NET_SessionId, wrong gives 200 with the form. GET /xs_main.aspx?xh=.. with the cookie:
 *     a page linking 个人信息 to xsgrxx.aspx, whose table.formlist rows 1, 12 and 14 hold name,
 *     department and major in their second cell.
 * A request without a known cookie is sent back to the login form. Sessions live in memory.
 *
 * Accounts file (UTF-8, one account a line, fields separated by blanks, # starts a comment line):
 *   portal host, student number, password, name, department, major
 *
 * Run by itself: java -cp <classes> stubs.PortalServer [port (80)] [accounts (stubs/portal-accounts.txt)]
 */
public class PortalServer implements HttpHandler {

	static final String NAU = "jwc.nau.edu.cn";
	static final String NJIT = "jwxt.njit.edu.cn";

	private HttpServer server;
	private final Random random = new Random();
	// 账号：主机 + " " + 学号 -> {主机, 学号, 密码, 姓名, 学院, 专业}
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	// 会话：cookie 值 -> 账号
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();

	public static PortalServer start(int port, File accountsFile) throws IOException {
		PortalServer s = new PortalServer();
		for (String line : SeatServer.dataLines(accountsFile)) {
			String[] f = line.split("\\s+");
			s.accounts.put(f[0] + " " + f[1], f);
		}
		s.server = SeatServer.listen(port, s);
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File accounts = new File(args.length > 1 ? args[1] : "stubs/portal-accounts.txt");
		start(port, accounts);
		System.out.println("school portal stand-in on 127.0.0.1:" + port + " for " + NAU + " and " + NJIT);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			String host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			boolean post = ex.getRequestMethod().equals("POST");
			Map<String, String> form = post ? form(new String(ex.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)) : new HashMap<String, String>();
			String[] user = session(host, ex.getRequestHeaders().get("Cookie"));
			String base = "http://" + hostHeader;

			if (host.equals(NAU)) {
				if (path.equals("/") && post) {
					String[] a = login(NAU, form.get("UserName"), form.get("UserPwd"));
					if (a != null) {
						redirect(ex, base + "/Students/StudentIndex.aspx", ".ASPXCOOKIEDEMO=" + newSession(a));
					} else {
						html(ex, nauForm("用户名或密码错误！"));
					}
				} else if (path.equals("/")) {
					html(ex, nauForm(""));
				} else if (path.equals("/Students/StudentIndex.aspx")) {
					if (user != null) {
						html(ex, nauStudent(user));
					} else {
						redirect(ex, base + "/", null);
					}
				} else {
					notFound(ex);
				}
			} else if (host.equals(NJIT)) {
				if (path.equals("/default2.aspx") && post) {
					String[] a = login(NJIT, form.get("TextBox1"), form.get("TextBox2"));
					if (a != null) {
						redirect(ex, base + "/xs_main.aspx?xh=" + a[1], "ASP.NET_SessionId=" + newSession(a));
					} else {
						html(ex, njitForm("用户名或密码不正确！"));
					}
				} else if (path.equals("/default2.aspx")) {
					html(ex, njitForm(""));
				} else if (path.equals("/xs_main.aspx") || path.equals("/xsgrxx.aspx")) {
					if (user == null) {
						redirect(ex, base + "/default2.aspx", null);
					} else if (path.equals("/xs_main.aspx")) {
						html(ex, njitMain(user));
					} else {
						html(ex, njitInfo(user));
					}
				} else {
					notFound(ex);
				}
			} else {
				notFound(ex);
			}
		} finally {
			ex.close();
		}
	}

	private synchronized String[] login(String host, String number, String password) {
		String[] a = accounts.get(host + " " + number);
		return a != null && a[2].equals(password) ? a : null;
	}

	private synchronized String newSession(String[] account) {
		String chars = "abcdefghijklmnopqrstuvwxyz012345";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		sessions.put(sb.toString(), account);
		return sb.toString();
	}

	// 从 Cookie 头里找本站的会话
	private synchronized String[] session(String host, List<String> cookieHeaders) {
		if (cookieHeaders == null) {
			return null;
		}
		String name = host.equals(NAU) ? ".ASPXCOOKIEDEMO" : "ASP.NET_SessionId";
		for (String header : cookieHeaders) {
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
					String[] a = sessions.get(part.substring(eq + 1).trim());
					if (a != null && a[0].equals(host)) {
						return a;
					}
				}
			}
		}
		return null;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void redirect(HttpExchange ex, String location, String cookie) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		if (cookie != null) {
			ex.getResponseHeaders().set("Set-Cookie", cookie + "; path=/; HttpOnly");
		}
		ex.sendResponseHeaders(302, -1);
	}

	private static void html(HttpExchange ex, String page) throws IOException {
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void notFound(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(404, -1);
	}

	private static String head(String title) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n";
	}

	private static String nauForm(String error) {
		return head("南京审计学院教务管理系统")
				+ "<form method=\"post\" action=\"/\">\n"
				+ "<p>用户名 <input type=\"text\" name=\"UserName\"></p>\n"
				+ "<p>密码 <input type=\"password\" name=\"UserPwd\"></p>\n"
				+ "<p><input type=\"submit\" name=\"btnLogin\" value=\"登录\"></p>\n"
				+ "<p class=\"error\">" + error + "</p>\n</form>\n</body></html>\n";
	}

	// 第 1、3、4 行第二格：姓名、学院、专业
	private static String nauStudent(String[] a) {
		return head("学生首页")
				+ "<h3>学生基本信息</h3>\n<table>\n"
				+ "<tr><th>项目</th><th>内容</th></tr>\n"
				+ row("姓名", a[3]) + row("学号", a[1]) + row("学院", a[4]) + row("专业", a[5])
				+ "</table>\n</body></html>\n";
	}

	private static String njitForm(String error) {
		return head("南京工程学院教务管理系统")
				+ "<form method=\"post\" action=\"default2.aspx\">\n"
				+ "<input type=\"hidden\" name=\"__VIEWSTATE\" value=\"\">\n"
				+ "<p>学号 <input type=\"text\" name=\"TextBox1\"></p>\n"
				+ "<p>密码 <input type=\"password\" name=\"TextBox2\"></p>\n"
				+ "<p><input type=\"radio\" name=\"RadioButtonList1\" value=\"学生\" checked>学生</p>\n"
				+ "<p><input type=\"submit\" name=\"Button1\" value=\"登录\"></p>\n"
				+ "<p class=\"error\">" + error + "</p>\n</form>\n</body></html>\n";
	}

	private static String njitMain(String[] a) {
		return head("南京工程学院教务管理系统")
				+ "<div class=\"info\">欢迎您：" + a[3] + "同学</div>\n"
				+ "<ul class=\"nav\"><li><a href=\"xsgrxx.aspx?xh=" + a[1] + "&amp;gnmkdm=N121501\">个人信息</a></li></ul>\n"
				+ "</body></html>\n";
	}

	// table.formlist 第 1、12、14 行第二格：姓名、学院、专业
	private static String njitInfo(String[] a) {
		String[] labels = { "学号", "姓名", "曾用名", "性别", "出生日期", "民族", "籍贯", "政治面貌",
				"来源地区", "身份证号", "学历层次", "入学日期", "学院", "系", "专业名称", "行政班" };
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < labels.length; i++) {
			values.add("");
		}
		values.set(0, a[1]);
		values.set(1, a[3]);
		values.set(12, a[4]);
		values.set(14, a[5]);
		StringBuilder sb = new StringBuilder(head("学生个人信息"));
		sb.append("<div class=\"main_box\">\n<div class=\"mid_box\">\n<span class=\"formbox\">\n<table class=\"formlist\">\n");
		for (int i = 0; i < labels.length; i++) {
			sb.append(row(labels[i] + "：", values.get(i)));
		}
		sb.append("</table>\n</span>\n</div>\n</div>\n</body></html>\n");
		return sb.toString();
	}

	private static String row(String label, String value) {
		return "<tr><td>" + label + "</td><td>" + value + "</td></tr>\n";
	}
}
