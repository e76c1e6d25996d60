// 后台服务替身：代替 App 所连的服务端（接口见 CONTRACT.md），数据取自 /seed.json，全部保存在内存中
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static class Student { String phone, name, guid; }
	static class Comment { String guid, content, createdOn; }
	static class Msg { String title, message, sendTime; }
	static class Session {
		String sn, courseSN, courseName, teacherSN, teacher, room, topicBefore, topicAfter;
		int start, end, day;
		List<String> students = new ArrayList<>();
		List<Comment> before = new ArrayList<>(), after = new ArrayList<>();
		transient LocalDate date;
	}
	static class Seed {
		List<Student> students;
		List<Session> sessions;
		Map<String, String> helper;
		Map<String, List<Msg>> messages = new HashMap<>();
	}
	/** 返回 4xx {"message":...} */
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}
	interface Api { Object call(Student me, Map<String, String> p); }

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final SecureRandom rnd = new SecureRandom();
	private final Seed seed;
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
	private final Map<String, String[]> ratings = new HashMap<>();
	private final Map<String, Map<String, String>> devices = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>(), attendance = new ArrayList<>();
	private byte[] upload;

	public BackendServer(int port) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
		seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		in.close();
		LocalDate today = LocalDate.now();
		for (Session s : seed.sessions) {
			s.date = today.plusDays(s.day);
			LocalDateTime d = s.date.atStartOfDay();
			// 种子评论：课前的在上课前每10分钟一条，课后的在下课后
			for (int i = 0, n = s.before.size(); i < n; i++) {
				s.before.get(i).createdOn = TIME.format(d.plusMinutes(s.start - (n - i) * 10));
			}
			for (int i = 0; i < s.after.size(); i++) {
				s.after.get(i).createdOn = TIME.format(d.plusMinutes(s.end + (i + 1) * 10));
			}
		}
		seed.sessions.sort((a, b) -> a.start - b.start);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		routes();
	}

	public void start() { server.start(); }

	public void stop() { server.stop(0); }

	public static void main(String[] args) throws IOException {
		new BackendServer(18321).start();
		System.out.println("backend on http://127.0.0.1:18321/");
	}

	// ---- 测试读取 ----
	public synchronized String getLastCode(String phone) { return codes.get(phone); }

	/** {guid, content} */
	public synchronized List<String[]> getFeedback() { return new ArrayList<>(feedback); }

	/** deviceId -> RegisterId */
	public synchronized Map<String, String> getDevices(String guid) {
		Map<String, String> d = devices.get(guid);
		return d == null ? new HashMap<String, String>() : new HashMap<>(d);
	}

	/** {guid, BeginClassSN, Location} */
	public synchronized List<String[]> getAttendance() { return new ArrayList<>(attendance); }

	/** {rank, content}，没有评价时为 null */
	public synchronized String[] getRating(String guid, String sn) { return ratings.get(guid + "/" + sn); }

	// ---- 接口 ----
	private void routes() {
		apis.put("GET api/user/check", (me, p) -> map("guid", me.guid, "userName", me.name));
		apis.put("GET api/helper", (me, p) -> seed.helper);
		apis.put("GET api/schedule", (me, p) -> {
			LocalDate a = LocalDate.parse(p.get("startDate")), b = LocalDate.parse(p.get("endDate"));
			Map<String, List<Object>> days = new TreeMap<>();
			for (Session s : seed.sessions) {
				if (s.students.contains(me.guid) && !s.date.isBefore(a) && !s.date.isAfter(b)) {
					days.computeIfAbsent(DAY.format(s.date), k -> new ArrayList<>()).add(map("courseName", s.courseName,
							"courseSN", s.courseSN, "beginClassSN", s.sn, "startTime", s.start, "endTime", s.end,
							"teacherSN", s.teacherSN, "teahcerName", s.teacher, "classroomAddress", s.room));
				}
			}
			List<Object> month = new ArrayList<>();
			for (Map.Entry<String, List<Object>> e : days.entrySet()) {
				month.add(map("date", e.getKey(), "coursesPerDay", e.getValue()));
			}
			return Collections.singletonList(map("coursesPerMonth", month));
		});
		apis.put("GET api/course", (me, p) -> {
			Session s = mine(me, p);
			String[] r = ratings.get(me.guid + "/" + s.sn);
			return map("topicBeforeClass", s.topicBefore, "totalRepliesBeforeClass", s.before.size(),
					"topicAfterClass", s.topicAfter, "totalRepliesAfterClass", s.after.size(),
					"rank", r == null ? null : r[0], "content", r == null ? null : r[1]);
		});
		apis.put("POST api/course/comment", (me, p) -> {
			Session s = mine(me, p);
			ratings.put(me.guid + "/" + s.sn, new String[]{need(p, "Rank", "请评分"), need(p, "content", "评价内容不能为空")});
			return msg("评价成功");
		});
		apis.put("GET api/course/comments", (me, p) -> {
			List<Object> l = new ArrayList<>();
			for (Comment c : thread(mine(me, p), p)) {
				l.add(0, map("userAvatar", "api/user/avatar/" + c.guid, "userName", who(c.guid).name,
						"content", c.content, "createdOn", c.createdOn));
			}
			return map("comments", page(l, p));
		});
		apis.put("POST api/course/discuss", (me, p) -> {
			List<Comment> l = thread(mine(me, p), p);
			Comment c = new Comment();
			c.guid = me.guid;
			c.content = need(p, "content", "评论内容不能为空");
			c.createdOn = TIME.format(LocalDateTime.now());
			l.add(c);
			return msg("评论成功");
		});
		apis.put("GET api/user/messages", (me, p) -> {
			List<Msg> l = new ArrayList<>(seed.messages.getOrDefault(me.guid, new ArrayList<Msg>()));
			l.sort((a, b) -> b.sendTime.compareTo(a.sendTime));
			return page(l, p);
		});
		apis.put("POST api/feedback", (me, p) -> {
			feedback.add(new String[]{me.guid, need(p, "Content", "反馈内容不能为空")});
			return msg("反馈成功");
		});
		apis.put("POST api/push/regist", (me, p) -> {
			devices.computeIfAbsent(me.guid, k -> new HashMap<>()).put(p.get("deviceId"), p.get("RegisterId"));
			return msg("注册成功");
		});
		apis.put("POST api/push/unregist", (me, p) -> {
			Map<String, String> d = devices.get(me.guid);
			if (d != null) {
				d.remove(p.get("deviceId"));
			}
			return msg("注销成功");
		});
		apis.put("POST api/user/avatar", (me, p) -> {
			if (upload == null) {
				throw new Fail(400, "请选择头像");
			}
			avatars.put(me.guid, upload);
			return msg("头像上传成功");
		});
		apis.put("POST api/attendance", (me, p) -> {
			Session s = mine(me, p);
			if (!s.date.equals(LocalDate.now())) {
				throw new Fail(400, "今天没有这节课");
			}
			attendance.add(new String[]{me.guid, s.sn, p.get("Location")});
			return msg("签到成功");
		});
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object r;
		try {
			r = route(ex);
		} catch (Fail e) {
			code = e.code;
			r = msg(e.getMessage());
		} catch (Exception e) {
			code = 400;
			r = msg("参数错误");
		}
		byte[] out;
		if (r instanceof byte[]) {
			out = (byte[]) r;
			ex.getResponseHeaders().set("Content-Type", out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
		} else {
			out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		}
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring(1);
		String key = ex.getRequestMethod() + " " + path;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] raw = read(ex.getRequestBody());
		Map<String, String> p = new HashMap<>();
		parse(p, ex.getRequestURI().getRawQuery());
		upload = null;
		if (type != null && type.startsWith("multipart/")) {
			upload = part(raw, type, "avatar");
		} else {
			parse(p, new String(raw, StandardCharsets.UTF_8));
		}
		if (key.startsWith("GET api/user/avatar/")) {
			byte[] img = avatars.get(path.substring(16));
			if (img == null) {
				throw new Fail(404, "没有头像");
			}
			return img;
		}
		if (key.equals("POST api/user/code") || key.equals("POST api/user/login")) {
			return login(key.endsWith("code"), p);
		}
		Api api = apis.get(key);
		if (api == null) {
			throw new Fail(404, "接口不存在");
		}
		String h = ex.getRequestHeaders().getFirst("Authorization");
		String guid = h != null && h.startsWith("Token ") ? tokens.get(h.substring(6)) : null;
		if (guid == null) {
			throw new Fail(401, "请先登录");
		}
		return api.call(who(guid), p);
	}

	/** 取验证码（短信以打印代替）或登录 */
	private Object login(boolean getCode, Map<String, String> p) throws Exception {
		if (!sign(p).equals(p.get("sign"))) {
			throw new Fail(400, "签名错误");
		}
		String phone = p.get("mobile");
		Student st = null;
		for (Student s : seed.students) {
			if (s.phone.equals(phone)) {
				st = s;
			}
		}
		if (st == null) {
			throw new Fail(400, "该手机号未注册");
		}
		if (getCode) {
			String c = String.format("%06d", rnd.nextInt(1000000));
			codes.put(phone, c);
			System.out.println("验证码 " + phone + ": " + c);
			return msg("验证码已发送");
		}
		String c = codes.get(phone);
		if (c == null || !c.equals(p.get("code"))) {
			throw new Fail(400, "验证码错误");
		}
		String t = new BigInteger(130, rnd).toString(36);
		tokens.put(t, st.guid);
		return map("token", t);
	}

	/** 同 ComUtil.encryptParam：除 sign 外的 k=v 排序、转小写、以&连接，加 "GEDU" 后取 MD5 */
	static String sign(Map<String, String> p) throws Exception {
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sign")) {
				l.add(e.getKey() + "=" + e.getValue());
			}
		}
		Collections.sort(l);
		StringBuilder sb = new StringBuilder();
		for (String s : l) {
			sb.append(sb.length() > 0 ? "&" : "").append(s.toLowerCase(Locale.CHINA));
		}
		byte[] md = MessageDigest.getInstance("MD5").digest((sb + "GEDU").getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md));
	}

	private Student who(String guid) {
		for (Student s : seed.students) {
			if (s.guid.equals(guid)) {
				return s;
			}
		}
		return null;
	}

	/** 该学生的课次，否则 400 */
	private Session mine(Student me, Map<String, String> p) {
		for (Session s : seed.sessions) {
			if (s.sn.equals(p.get("BeginClassSN")) && s.students.contains(me.guid)) {
				return s;
			}
		}
		throw new Fail(400, "课程不存在");
	}

	/** Type 1 课前 / 2 课后 */
	private static List<Comment> thread(Session s, Map<String, String> p) {
		String t = p.get("Type");
		if ("1".equals(t) || "2".equals(t)) {
			return t.equals("1") ? s.before : s.after;
		}
		throw new Fail(400, "类型错误");
	}

	private static String need(Map<String, String> p, String k, String err) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(400, err);
		}
		return v;
	}

	/** PageIndex 从1开始 */
	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("PageSize", "10"));
		int from = Math.min(l.size(), (Integer.parseInt(p.getOrDefault("PageIndex", "1")) - 1) * size);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> msg(String m) { return map("message", m); }

	private static void parse(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data 中名为 name 的那一段的字节 */
	private static byte[] part(byte[] raw, String type, String name) {
		String b = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String s = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote(b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h > 0 && part.substring(0, h).contains("name=\"" + name + "\"")) {
				return part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
