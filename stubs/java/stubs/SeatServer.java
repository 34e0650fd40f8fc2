package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the library seat server (the PHP service the app reaches at its seat.server address,
 * paths under library1/, library2/, common/ and updata/). It keeps the rooms, seat states, who holds
 * which seat and the check-in flags in memory, seeded from a data file, and answers as
 * {"code":..,"data":..} in UTF-8. The library's QR scanner is a device: its part is the extra path
 * /library<n>/scan/index.php?code=<the text of the booking's QR code>, which checks that booking in.
 *
 * Data file (UTF-8, one item per line, blank lines and lines starting with # are skipped):
 *   in_time=0, off_time=86399   opening hours in seconds since midnight (time_table); select_seat
 *                               and select_seat_akey answer 410 outside in_time..off_time
 *   scan_code_time=1800         seconds from booking to check-in (scan_code_time)
 *   androd_version=1.0          offered app version; chi_eng_updata=.., sug_room_updata=.. (updata)
 *   blacklist=a,b               selectors refused with 550
 *   banner=<page>,#rrggbb       one home banner: the page it opens (a path on this server, or a full
 *                               address) and the colour of its picture; the app shows three
 *   room=<library>,<eng_floor>,<chinese_floor>,<chinese_roomname>,<eng_roomname>,#rrggbb
 *                               a room (the colour is its picture's), followed by its grid: one line
 *                               of 1 (a seat) and 0 (no seat) per row. Seats are numbered 1, 2, ..
 *                               row by row; all start free.
 * Hours, scan time and update values are the same for both libraries.
 *
 * Run by itself: java -cp <classes> stubs.SeatServer [port (18808)] [data file (stubs/seat-server.txt)]
 */
public class SeatServer implements HttpHandler {

	private static final Pattern LIB_PHP = Pattern.compile("/library(\\d+)/(\\w+)/index\\.php");
	private static final Pattern LIB_PIC = Pattern.compile("/library(\\d+)/pic/(\\w+)\\.png");
	private static final Pattern BANNER_PIC = Pattern.compile("/common/pic/banner(\\d+)\\.png");
	private static final String APK = "/updata/woqu.apk";

	private HttpServer server;
	private final Random random = new Random();

	private int inTime;
	private int offTime;
	private int scanCodeTime;
	private String androdVersion = "1.0";
	private String chiEngUpdata = "1.0";
	private String sugRoomUpdata = "1.0";
	private final Set<String> blacklist = new HashSet<String>();
	private final List<String> bannerPages = new ArrayList<String>();
	private final List<Integer> bannerColours = new ArrayList<Integer>();
	private final List<Room> rooms = new ArrayList<Room>();

	// 一个自习室：格子按行存放，seatNo 为 0 表示没有座位
	static class Room {
		int library;
		int engFloor;
		String chineseFloor;
		String chineseName;
		String engName;
		int colour;
		List<String> grid = new ArrayList<String>();
		int rows;
		int cols;
		int[] seatNo;
		int[] state; // 0 空闲，1 已预约，2 使用中（已签到）
		String[] holder;

		void build() {
			rows = grid.size();
			cols = grid.get(0).length();
			seatNo = new int[rows * cols];
			state = new int[rows * cols];
			holder = new String[rows * cols];
			int n = 0;
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					if (grid.get(i).charAt(j) == '1') {
						seatNo[i * cols + j] = ++n;
					}
				}
			}
		}

		int cellOf(int seatNumber) {
			for (int c = 0; c < seatNo.length; c++) {
				if (seatNo[c] != 0 && seatNo[c] == seatNumber) {
					return c;
				}
			}
			return -1;
		}

		int seats() {
			int sum = 0;
			for (int c = 0; c < seatNo.length; c++) {
				if (seatNo[c] != 0) sum++;
			}
			return sum;
		}

		int taken() {
			int num = 0;
			for (int c = 0; c < seatNo.length; c++) {
				if (seatNo[c] != 0 && state[c] != 0) num++;
			}
			return num;
		}
	}

	// 一次应答
	static class Reply {
		int status = 200;
		String type;
		byte[] body;
		String location;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	public static SeatServer start(int port, File dataFile) throws IOException {
		SeatServer s = new SeatServer();
		s.load(dataFile);
		s.server = listen(port, s);
		return s;
	}

	// 在本机回环地址的端口上应答（两个替身服务器共用）
	static HttpServer listen(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	// 数据文件中有内容的行：去掉空行和以 # 开头的注释行（两个替身服务器共用）
	static List<String> dataLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				lines.add(line);
			}
		}
		return lines;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18808;
		File data = new File(args.length > 1 ? args[1] : "stubs/seat-server.txt");
		start(port, data);
		System.out.println("seat server stand-in on http://127.0.0.1:" + port + "/ (" + data + ")");
	}

	// 读数据文件
	private void load(File dataFile) throws IOException {
		Room room = null;
		for (String line : dataLines(dataFile)) {
			if (room != null && line.matches("[01]+")) {
				room.grid.add(line);
				continue;
			}
			int eq = line.indexOf('=');
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("in_time")) {
				inTime = Integer.parseInt(value);
			} else if (key.equals("off_time")) {
				offTime = Integer.parseInt(value);
			} else if (key.equals("scan_code_time")) {
				scanCodeTime = Integer.parseInt(value);
			} else if (key.equals("androd_version")) {
				androdVersion = value;
			} else if (key.equals("chi_eng_updata")) {
				chiEngUpdata = value;
			} else if (key.equals("sug_room_updata")) {
				sugRoomUpdata = value;
			} else if (key.equals("blacklist")) {
				for (String s : value.split(",")) {
					if (s.trim().length() > 0) blacklist.add(s.trim());
				}
			} else if (key.equals("banner")) {
				String[] f = value.split(",");
				bannerPages.add(f[0].trim());
				bannerColours.add(colour(f[1]));
			} else if (key.equals("room")) {
				String[] f = value.split(",");
				room = new Room();
				room.library = Integer.parseInt(f[0].trim());
				room.engFloor = Integer.parseInt(f[1].trim());
				room.chineseFloor = f[2].trim();
				room.chineseName = f[3].trim();
				room.engName = f[4].trim();
				room.colour = colour(f[5]);
				rooms.add(room);
			}
		}
		for (Room r : rooms) {
			r.build();
		}
	}

	private static int colour(String s) {
		return Integer.parseInt(s.trim().substring(1), 16);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + server.getAddress().getPort();
			}
			Reply r = answer(ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()),
					"http://" + host);
			if (r.location != null) {
				ex.getResponseHeaders().set("Location", r.location);
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream os = ex.getResponseBody();
			os.write(r.body);
			os.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> params(String rawQuery) {
		Map<String, String> p = new HashMap<String, String>();
		if (rawQuery == null) {
			return p;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	// 按路径应答
	synchronized Reply answer(String path, Map<String, String> p, String base) throws IOException {
		Matcher m = LIB_PHP.matcher(path);
		if (m.matches()) {
			int lib = Integer.parseInt(m.group(1));
			String what = m.group(2);
			if (what.equals("chi_eng")) return chiEng(lib);
			if (what.equals("recommend_roomname")) return recommend(lib, base);
			if (what.equals("seat_situation")) return seatSituation(lib, p);
			if (what.equals("seat_state")) return seatState(lib, p);
			if (what.equals("select_seat")) return selectSeat(lib, p);
			if (what.equals("select_seat_akey")) return selectSeatAkey(lib, p);
			if (what.equals("release")) return release(lib, p);
			if (what.equals("check")) return check(lib, p);
			if (what.equals("scan")) return scan(lib, p);
			if (what.equals("time_table")) {
				return json(200, "[{\"in_time\":" + inTime + ",\"off_time\":" + offTime + "}]");
			}
			if (what.equals("scan_code_time")) {
				return json(200, "[{\"scan_code_time\":" + scanCodeTime + "}]");
			}
		}
		m = LIB_PIC.matcher(path);
		if (m.matches()) {
			for (Room r : rooms) {
				if (r.library == Integer.parseInt(m.group(1)) && r.engName.equals(m.group(2))) {
					return new Reply("image/png", png(r.colour));
				}
			}
		}
		m = BANNER_PIC.matcher(path);
		if (m.matches()) {
			int i = Integer.parseInt(m.group(1));
			if (i < bannerColours.size()) {
				return new Reply("image/png", png(bannerColours.get(i)));
			}
		}
		if (path.equals("/common/homepage_link/index.php")) {
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < bannerPages.size(); i++) {
				String page = bannerPages.get(i);
				if (page.startsWith("/")) page = base + page;
				if (i > 0) sb.append(',');
				sb.append("{\"jump_link\":").append(q(page)).append(",\"pic_link\":")
						.append(q(base + "/common/pic/banner" + i + ".png")).append('}');
			}
			return json(200, sb.append(']').toString());
		}
		if (path.equals("/updata/index.php")) {
			return json(200, "[{\"chi_eng_updata\":" + q(chiEngUpdata) + ",\"sug_room_updata\":"
					+ q(sugRoomUpdata) + ",\"androd_version\":" + q(androdVersion)
					+ ",\"androd_link\":" + q(base + APK) + "}]");
		}
		if (path.equals(APK)) {
			return new Reply("application/vnd.android.package-archive",
					("stand-in update package, version " + androdVersion + "\n").getBytes(StandardCharsets.UTF_8));
		}
		if (path.equals("/common/use_help/index.html")) {
			return page("使用帮助", "<p>在首页点“选座”进入自习室座位图，点一个空座位后点“确定”即可预约；"
					+ "也可用“随机分配”由系统分配一个空座位。</p>"
					+ "<p>预约后请在限定时间内到图书馆扫描“我的座位”中的二维码签到，逾期座位将被释放。</p>");
		}
		if (path.equals("/common/web_woqu/about_me.html")) {
			return page("关于我们", "<p>我去图书馆：图书馆自习室选座应用。</p>");
		}
		if (path.equals("/common/web_woqu/license.html")) {
			return page("用户协议", "<p>使用本应用即表示你同意按时签到、及时释放不再使用的座位，"
					+ "不替他人占座。多次违约的账号将被列入黑名单。</p>");
		}
		Reply r = new Reply("text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
		r.status = 404;
		return r;
	}

	private Reply chiEng(int lib) {
		StringBuilder sb = new StringBuilder("[");
		for (Room r : rooms) {
			if (r.library != lib) continue;
			if (sb.length() > 1) sb.append(',');
			sb.append("{\"chinese_roomname\":").append(q(r.chineseName))
					.append(",\"chinese_floor\":").append(q(r.chineseFloor))
					.append(",\"eng_roomname\":").append(q(r.engName))
					.append(",\"eng_floor\":").append(r.engFloor).append('}');
		}
		return json(200, sb.append(']').toString());
	}

	private Reply recommend(int lib, String base) {
		StringBuilder sb = new StringBuilder("[");
		for (Room r : rooms) {
			if (r.library != lib) continue;
			if (sb.length() > 1) sb.append(',');
			sb.append("{\"chinese_roomname\":").append(q(r.chineseName))
					.append(",\"chinese_floor\":").append(q(r.chineseFloor))
					.append(",\"pic_link\":").append(q(base + "/library" + lib + "/pic/" + r.engName + ".png"))
					.append(",\"num\":").append(r.taken())
					.append(",\"sum\":").append(r.seats()).append('}');
		}
		return json(200, sb.append(']').toString());
	}

	// 每个格子一行，最后一行：number/100 为行数，seat_number/100 为列数
	private Reply seatSituation(int lib, Map<String, String> p) {
		Room r = room(lib, p.get("floor"), p.get("roomname"));
		if (r == null) return json(400, "[]");
		StringBuilder sb = new StringBuilder("[");
		for (int c = 0; c < r.seatNo.length; c++) {
			sb.append(cell(r, c + 1, r.seatNo[c] != 0 ? 1 : 0, r.seatNo[c], r.seatNo[c] != 0 ? r.state[c] : 0));
			sb.append(',');
		}
		sb.append(cell(r, r.rows * 100, 0, r.cols * 100, 0));
		return json(200, sb.append(']').toString());
	}

	private static String cell(Room r, int number, int seats, int seatNumber, int state) {
		return "{\"library\":" + r.library + ",\"floor\":" + r.engFloor + ",\"number\":" + number
				+ ",\"seats\":" + seats + ",\"seat_number\":" + seatNumber + ",\"seat_state\":" + state + "}";
	}

	private Reply seatState(int lib, Map<String, String> p) {
		Room r = room(lib, p.get("floor"), p.get("roomname"));
		if (r == null) return json(400, "[]");
		StringBuilder sb = new StringBuilder("[");
		for (int c = 0; c < r.seatNo.length; c++) {
			if (r.seatNo[c] == 0) continue;
			if (sb.length() > 1) sb.append(',');
			sb.append("{\"seat_number\":").append(r.seatNo[c]).append(",\"seat_state\":").append(r.state[c]).append('}');
		}
		return json(200, sb.append(']').toString());
	}

	// 550 黑名单，410 不在开馆时间，303 已有座位；否则 0
	private int refuse(int lib, String selector) {
		if (blacklist.contains(selector)) return 550;
		int now = LocalTime.now().toSecondOfDay();
		if (now < inTime || now > offTime) return 410;
		for (Room r : rooms) {
			if (r.library != lib) continue;
			for (int c = 0; c < r.holder.length; c++) {
				if (selector.equals(r.holder[c])) return 303;
			}
		}
		return 0;
	}

	private Reply selectSeat(int lib, Map<String, String> p) {
		String selector = p.get("selector");
		int code = refuse(lib, selector);
		if (code != 0) return json(code, "[]");
		Room r = room(lib, p.get("floor"), p.get("roomname"));
		int c = r == null ? -1 : r.cellOf(number(p.get("seat_number")));
		if (c < 0 || r.state[c] != 0) return json(400, "[]");
		r.state[c] = 1;
		r.holder[c] = selector;
		return json(200, booking(r, c));
	}

	private Reply selectSeatAkey(int lib, Map<String, String> p) {
		String selector = p.get("selector");
		int code = refuse(lib, selector);
		if (code != 0) return json(code, "[]");
		List<Room> roomOf = new ArrayList<Room>();
		List<Integer> cellOf = new ArrayList<Integer>();
		for (Room r : rooms) {
			if (r.library != lib) continue;
			for (int c = 0; c < r.seatNo.length; c++) {
				if (r.seatNo[c] != 0 && r.state[c] == 0) {
					roomOf.add(r);
					cellOf.add(c);
				}
			}
		}
		if (roomOf.isEmpty()) return json(400, "[]");
		int k = random.nextInt(roomOf.size());
		Room r = roomOf.get(k);
		int c = cellOf.get(k);
		r.state[c] = 1;
		r.holder[c] = selector;
		return json(200, booking(r, c));
	}

	private Reply release(int lib, Map<String, String> p) {
		Room r = room(lib, p.get("floor"), p.get("roomname"));
		int c = r == null ? -1 : r.cellOf(number(p.get("seat_number")));
		if (c < 0 || r.holder[c] == null || !r.holder[c].equals(p.get("selector"))) return json(400, "[]");
		free(r, c);
		return json(200, "[]");
	}

	// 预约期限到时：已签到 200；否则 400 并释放该预约
	private Reply check(int lib, Map<String, String> p) {
		Room r = room(lib, p.get("floor"), p.get("roomname"));
		int c = r == null ? -1 : r.cellOf(number(p.get("seat_number")));
		if (c < 0 || r.holder[c] == null || !r.holder[c].equals(p.get("selector"))) return json(400, "[]");
		if (r.state[c] == 2) return json(200, "[]");
		free(r, c);
		return json(400, "[]");
	}

	// 扫码器：二维码内容为 selector,floor,room,seatnumber,cid
	private Reply scan(int lib, Map<String, String> p) {
		String code = p.get("code");
		String[] f = code == null ? new String[0] : code.split(",", -1);
		if (f.length < 4) return json(400, "[]");
		Room r = room(lib, f[1], f[2]);
		int c = r == null ? -1 : r.cellOf(number(f[3]));
		if (c < 0 || r.holder[c] == null || !r.holder[c].equals(f[0])) return json(400, "[]");
		r.state[c] = 2;
		return json(200, booking(r, c));
	}

	private static void free(Room r, int c) {
		r.state[c] = 0;
		r.holder[c] = null;
	}

	private static String booking(Room r, int c) {
		return "{\"chinese_roomname\":" + q(r.chineseName) + ",\"floor\":" + q(r.chineseFloor)
				+ ",\"seat_number\":" + r.seatNo[c] + "}";
	}

	private Room room(int lib, String chineseFloor, String chineseName) {
		for (Room r : rooms) {
			if (r.library == lib && r.chineseFloor.equals(chineseFloor) && r.chineseName.equals(chineseName)) {
				return r;
			}
		}
		return null;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Reply json(int code, String data) {
		String s = "{\"code\":" + code + ",\"data\":" + data + "}";
		return new Reply("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply page(String title, String body) {
		String s = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
				+ "<body><h2>" + title + "</h2>\n" + body + "\n</body></html>\n";
		return new Reply("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	// 纯色 PNG
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 160; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// JSON 字符串
	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
