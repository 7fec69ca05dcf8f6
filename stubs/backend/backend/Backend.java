/*
 * Backend replacement (a small working stand-in for the app's server, written from the client's protocol):
 * the store and the command handlers. Everything clients send (users, works and their files, comments,
 * follows, flowers, votes, reports, ...) is kept here for the server's run, and every reply is computed
 * from it and from the catalogue. Command paths, request keys and reply keys follow the shared protocol notes.
 */
package backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** The backend replacement's store and its command handlers, one per command path. */
public class Backend {

	/** One command: the request body in, the reply out. */
	interface Cmd {
		JSONObject run(JSONObject q, Ctx c) throws Exception;
	}

	/** Who is asking: the userId header of the request (may be empty). */
	static class Ctx {
		final String caller;

		Ctx(String caller) {
			this.caller = caller == null ? "" : caller;
		}
	}

	/** A file the server hands out: bytes in memory or a file on disk. */
	public static class Resource {
		public final byte[] data;
		public final File file;
		public final String type;

		Resource(byte[] data, File file, String type) {
			this.data = data;
			this.file = file;
			this.type = type;
		}
	}

	static class User {
		String id, name, pwd, nick, sex = "m", birth = "", city = "", sign = "", logo = "", telephone = "",
				devId = "", spaceBg = "", province = "", question = "", answer = "", verCode = "";
		String chatPwd; // the password of the user's chat account, null before it is opened
		String issuedPwd; // the password newUser gave; one the user set instead (225, 227) logs in by name
		boolean visitor;
		int kMoney, flowers, ruleFlag;
		long created, noticesReadAt;
		final Map<String, String> binds = new LinkedHashMap<String, String>(); // account_type -> uid
		final Set<String> follows = new LinkedHashSet<String>();
		final List<Picture> pictures = new ArrayList<Picture>();
	}

	static class Picture {
		int id;
		String type, url;
	}

	static class Work {
		int id, open, mark, avgMark, local, mv, listens, downloads, unread;
		String userId, name, mediaCode, localId, path, mvUrl, typeCode, defeat, shareKey = "";
		long time;
		JSONArray activities = new JSONArray();
		final Map<Integer, Integer> encourage = new LinkedHashMap<Integer, Integer>();
		final Set<String> encouragedToday = new LinkedHashSet<String>();
	}

	static class Comment {
		int id, workId;
		String userId, text, nick, logo, sex;
		long time;
		final List<Reply> replies = new ArrayList<Reply>();
	}

	static class Reply {
		int id, replyReplyId;
		String userId, text, nick, logo, sex, replyNick;
		long time;
		boolean read;
	}

	static class Notice {
		String code, title, content, userId; // userId null: for everybody
		long time;
		final Set<String> deletedBy = new LinkedHashSet<String>();
	}

	static class Vote {
		String userId, activity, zone, make;
		int workId;
		String day;
	}

	final Catalogue cat;
	final File dataDir;
	volatile String base = "http://127.0.0.1";
	final long started = System.currentTimeMillis();
	private final SecureRandom random = new SecureRandom();
	private int nextUser = 10001, nextWork = 1, nextComment = 1, nextReply = 1, nextPicture = 1;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<Integer, Work> works = new LinkedHashMap<Integer, Work>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<Vote> votes = new ArrayList<Vote>();
	/** Bodies stored as received, by command path (reports, suggestions, shares, ...). */
	final Map<String, List<JSONObject>> received = new LinkedHashMap<String, List<JSONObject>>();
	/** Verification codes by phone: code and expiry time. */
	final Map<String, Object[]> verifyCodes = new HashMap<String, Object[]>();
	/** Ringback (CRBT) subscription codes by phone (diy/send_subscribe_sms): code and expiry time. */
	final Map<String, Object[]> subscribeCodes = new HashMap<String, Object[]>();
	/** Phones subscribed to ringback tones (diy/subscribe), and phones with ringtone DIY open (diy/diy_open). */
	final Set<String> crbtPhones = new LinkedHashSet<String>(), diyPhones = new LinkedHashSet<String>();
	final Map<String, Cmd> cmds = new HashMap<String, Cmd>();

	public Backend(Catalogue cat, File dataDir) {
		this.cat = cat;
		this.dataDir = dataDir;
		for (String[] n : cat.notices) {
			Notice notice = new Notice();
			notice.code = n[1];
			notice.title = n[2];
			notice.content = n[3];
			notice.time = started;
			notices.add(notice);
		}
		register();
	}

	// ---------------------------------------------------------------- settings and helpers

	static String setting(String name, String def) {
		return System.getProperty("kalaok." + name, def);
	}

	static int intSetting(String name, int def) {
		return Integer.parseInt(setting(name, String.valueOf(def)));
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String day(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	/** A JSON object from key, value pairs. */
	static JSONObject o(Object... kv) throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static JSONObject r(int result) throws Exception {
		return o("result", result);
	}

	static int id(JSONObject q, String key) {
		return q.optInt(key, -1);
	}

	/** Cuts one page out of a list and puts page_code and page_count (= total pages) into the reply. */
	static <T> List<T> page(List<T> all, JSONObject q, JSONObject reply) throws Exception {
		int code = Math.max(1, q.optInt("page_code", 1));
		int rows = q.optInt("page_row", 20);
		if (rows <= 0) {
			rows = 20;
		}
		reply.put("page_code", code);
		reply.put("page_count", (all.size() + rows - 1) / rows);
		int from = Math.min(all.size(), (code - 1) * rows);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + rows)));
	}

	/** Subsequence match, as the app's own spell search does ('%a%b%'), ignoring case. */
	static boolean like(String text, String key) {
		if (key == null || key.isEmpty()) {
			return true;
		}
		text = text.toLowerCase();
		key = key.toLowerCase();
		int at = 0;
		for (char ch : key.toCharArray()) {
			at = text.indexOf(ch, at);
			if (at < 0) {
				return false;
			}
			at++;
		}
		return true;
	}

	String url(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://")) {
			return path == null ? "" : path;
		}
		return base + "/" + path;
	}

	String pic(String key) {
		return base + "/resources/pic/" + key + ".png";
	}

	User user(String id) {
		return id == null ? null : users.get(id);
	}

	User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	User byBind(String type, String uid) {
		for (User u : users.values()) {
			if (uid.equals(u.binds.get(type))) {
				return u;
			}
		}
		return null;
	}

	User newUser() {
		while (users.containsKey(String.valueOf(nextUser))) {
			nextUser++; // taken by a seeded user
		}
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.pwd = u.issuedPwd = Long.toString(Math.abs(random.nextLong()) % 1000000000L + 1000000000L, 36);
		u.kMoney = intSetting("kmoney.initial", 100);
		u.created = System.currentTimeMillis();
		users.put(u.id, u);
		return u;
	}

	List<Work> worksOf(String userId) {
		List<Work> list = new ArrayList<Work>();
		for (Work w : works.values()) {
			if (w.userId.equals(userId)) {
				list.add(w);
			}
		}
		Collections.reverse(list);
		return list;
	}

	List<Work> openWorks() {
		List<Work> list = new ArrayList<Work>();
		for (Work w : works.values()) {
			if (w.open == 1) {
				list.add(w);
			}
		}
		Collections.reverse(list); // newest first
		return list;
	}

	List<Work> hotWorks() {
		List<Work> list = openWorks();
		Collections.sort(list, new Comparator<Work>() {
			public int compare(Work a, Work b) {
				return b.listens != a.listens ? b.listens - a.listens : b.id - a.id;
			}
		});
		return list;
	}

	List<Comment> commentsOf(int workId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.workId == workId) {
				list.add(c);
			}
		}
		Collections.reverse(list);
		return list;
	}

	List<User> fansOf(String userId) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.follows.contains(userId)) {
				list.add(u);
			}
		}
		return list;
	}

	/** Experience: 10 a work, 1 a listen, 2 a comment received, 5 a fan. */
	int exp(User u) {
		int exp = fansOf(u.id).size() * 5;
		for (Work w : worksOf(u.id)) {
			exp += 10 + w.listens + commentsOf(w.id).size() * 2;
		}
		return exp;
	}

	/** Users ordered for a user board: 0 by experience, 1 newest first, 2 by flowers. */
	List<User> userBoard(int type) {
		List<User> list = new ArrayList<User>(users.values());
		final Map<User, Integer> key = new HashMap<User, Integer>();
		for (User u : list) {
			key.put(u, type == 1 ? (int) (u.created / 1000) : type == 2 ? u.flowers : exp(u));
		}
		Collections.sort(list, new Comparator<User>() {
			public int compare(User a, User b) {
				int d = key.get(b).compareTo(key.get(a));
				return d != 0 ? d : a.id.compareTo(b.id);
			}
		});
		return list;
	}

	int rank(User u, int type) {
		return userBoard(type).indexOf(u) + 1;
	}

	// ---------------------------------------------------------------- reply shapes

	JSONObject userInfo(User u, boolean withPassword) throws Exception {
		return o("user_id", u.id, "user_name", u.name, "user_pwd", withPassword ? u.pwd : "", "sex", u.sex,
				"nick_name", u.nick, "birth_date", u.birth, "local_city", u.city, "sign_text", u.sign, "logo", u.logo,
				"telephone", u.telephone, "private_dir", "", "if_bind", u.binds.isEmpty() ? 0 : 1, "dev_id", u.devId,
				"if_visitor", u.visitor ? 1 : 0, "space_background", u.spaceBg);
	}

	JSONObject playerInfo(User u) throws Exception {
		int exp = exp(u), listens = 0;
		for (Work w : worksOf(u.id)) {
			listens += w.listens;
		}
		return o("user_id", u.id, "exp_val", exp, "k_money", u.kMoney, "grade_name", cat.grade(exp),
				"follow_count", u.follows.size(), "fans_count", fansOf(u.id).size(),
				"my_achieve_count", worksOf(u.id).size(), "my_works_count", worksOf(u.id).size(),
				"listen_count", listens, "m_ranking", rank(u, 0), "m_photo_count", u.pictures.size(),
				"m_flower_count", u.flowers);
	}

	JSONObject person(User u) throws Exception {
		return o("user_info", userInfo(u, false), "player_info", playerInfo(u));
	}

	JSONObject work(Work w, String viewer) throws Exception {
		User a = user(w.userId);
		JSONArray enc = new JSONArray();
		for (Map.Entry<Integer, Integer> e : w.encourage.entrySet()) {
			enc.put(o("encourage_type", e.getKey(), "encourage_count", e.getValue()));
		}
		return o("works_id", w.id, "works_name", w.name, "user_id", w.userId, "media_code", w.mediaCode,
				"user_nick_name", a.nick, "local_works_id", w.localId, "is_open", w.open, "time_stamp", time(w.time),
				"works_media_url", url(w.path), "listen_count", w.listens, "comment_count", commentsOf(w.id).size(),
				"author_logo", a.logo, "mark", w.mark, "avg_mark", w.avgMark, "defeat_persone", w.defeat,
				"if_local_works", w.local, "if_mv", w.mv, "works_mv_url", url(w.mvUrl),
				"no_read_Comment_count", w.userId.equals(viewer) ? w.unread : 0, "encourage_list", enc,
				"works_type_code", w.typeCode);
	}

	/** The flowers users gave the work (encouragements of type 1). */
	static int flowers(Work w) {
		Integer n = w.encourage.get(1);
		return n == null ? 0 : n;
	}

	/** The works shape of 231/232: a work plus its author's sex and grade and its rank on the hot board. */
	JSONObject nwork(Work w) throws Exception {
		User a = user(w.userId);
		return work(w, "").put("sex", a.sex).put("grade_name", cat.grade(exp(a))).put("works_instr", "")
				.put("flower_count", flowers(w)).put("rankno", hotWorks().indexOf(w) + 1);
	}

	JSONObject boardItem(Work w, int rank) throws Exception {
		User a = user(w.userId);
		return o("author_id", a.id, "author_logo", a.logo, "author_nick_name", a.nick, "author_sex", a.sex,
				"song_name", w.name, "works_id", w.id, "media_code", w.mediaCode, "works_media_url", url(w.path),
				"listen_count", w.listens, "flower_count", flowers(w), "rankno", rank, "rank_no", rank,
				"time_stamp", time(w.time), "if_mv", w.mv, "works_mv_url", url(w.mvUrl));
	}

	JSONArray board(List<Work> list, int firstRank) throws Exception {
		JSONArray a = new JSONArray();
		for (Work w : list) {
			a.put(boardItem(w, firstRank++));
		}
		return a;
	}

	JSONObject song(Catalogue.Song s) throws Exception {
		String dir = s.mv ? "resources/mv/" : "resources/song/";
		return o("media_code", s.code, "media_name", s.name, "singer_name", cat.singerOf(s).name,
				"stero_media_url", url(dir + s.code + ".mp3"),
				"single_media_url", s.mv ? "" : url(dir + s.code + "_single.mp3"),
				"song_word_url", s.lyrics.isEmpty() ? "" : url("resources/ksc/" + s.code + ".ksc"),
				"song_thumb_url", pic("song_" + s.code), "fee_value", s.fee);
	}

	JSONArray songs(List<Catalogue.Song> list) throws Exception {
		JSONArray a = new JSONArray();
		for (Catalogue.Song s : list) {
			a.put(song(s));
		}
		return a;
	}

	JSONObject topic(Catalogue.Topic t) throws Exception {
		return o("topic_code", t.code, "topic_name", t.name, "topic_picture", pic("topic_" + t.code),
				"topic_desc", t.desc, "topic_detail", t.detail);
	}

	JSONObject comment(Comment c) throws Exception {
		return o("comment_id", c.id, "comment_user_nick_name", c.nick, "comment_user_logo", c.logo,
				"time_stamp", time(c.time), "reply_count", c.replies.size(), "comment_text", c.text,
				"comment_user_id", c.userId, "comment_user_sex", c.sex);
	}

	/** An activity (ACT): its first zone stands for it when it has one zone. */
	JSONObject activity(String[] a) throws Exception {
		List<String[]> zones = zonesOf(a[1]);
		String[] z = zones.isEmpty() ? new String[] {"zone", a[1], "", "", "0", "-", "-", "-"} : zones.get(0);
		return o("activity_code", a[1], "activity_name", a[2], "activity_logo", pic("activity_" + a[1]),
				"activity_status", Integer.parseInt(a[3]), "activity_if_open", "-".equals(a[7]) ? 0 : 1, "zone_count", zones.size(),
				"zone_code", z[2], "activity_make", z[4], "province_code", "", "if_main_view", 0, "main_view_logo", "",
				"module_type", Integer.parseInt(a[6]), "zone_url", zoneUrl(z), "board_order_type", "1",
				"group_count", teachersOf(a[1]).length(), "group_code", "",
				"rule_url", url("resources/rule/" + a[1] + ".html"), "order_type", 1, "activity_start_time", a[4],
				"activity_end_time", a[5], "elements_list", elements(a[1]));
	}

	String[] findActivity(String code) {
		for (String[] a : cat.activities) {
			if (a[1].equals(code)) {
				return a;
			}
		}
		return null;
	}

	int votesFor(int workId, String activity) {
		int n = 0;
		for (Vote v : votes) {
			if (v.workId == workId && (activity == null || v.activity.equals(activity))) {
				n++;
			}
		}
		return n;
	}

	/** The activities a work was uploaded into (upload_activity_list of its 21). */
	List<JSONObject> activitiesOf(Work w) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < w.activities.length(); i++) {
			list.add(w.activities.optJSONObject(i));
		}
		return list;
	}

	/**
	 * Loads the catalogue's user and work records into the store as if their clients had sent them:
	 * each user uploads a generated head picture (10), each work its song's generated MP3 (21), oldest
	 * first; then the work gets the record's listen count and time stamp. Called once base is known.
	 */
	public synchronized void seed() throws Exception {
		for (String[] f : cat.users) {
			User u = new User();
			u.id = f[1];
			u.name = f[2];
			u.pwd = f[3];
			u.nick = f[4];
			u.sex = f[5];
			u.sign = f[6];
			u.kMoney = intSetting("kmoney.initial", 100);
			u.created = started;
			users.put(u.id, u);
			upload("user/upload_picture", o("user_id", u.id, "type", "head"), "head.png", cat.png("user_" + u.id, 160), u.id);
		}
		List<String[]> seeds = new ArrayList<String[]>(cat.works);
		Collections.sort(seeds, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return a[5].compareTo(b[5]);
			}
		});
		for (String[] f : seeds) {
			long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(f[5]).getTime();
			String key = day(t) + "/" + f[1] + "/" + (t + works.size()) + ".mp3";
			JSONObject reply = upload("works/upload", o("user_id", f[1], "mv_id", f[2], "works_name", f[3], "is_open", 1,
					"works_path", key, "works_type_code", f[6], "if_mv", 0, "works_mv_url", "", "if_finish", 1,
					"upload_activity_list", f.length > 7 ? entry(f[7].split(":")) : new JSONArray()),
					key.substring(key.lastIndexOf('/') + 1), cat.mp3(cat.songs.get(f[2]), 2), f[1]);
			Work w = works.get(reply.getInt("works_id"));
			w.listens = Integer.parseInt(f[4]);
			w.time = t;
		}
	}

	// ---------------------------------------------------------------- entry points

	/** Answers one JSON command, or returns null when the path is no command of this server. */
	public synchronized JSONObject command(String path, JSONObject q, String caller) throws Exception {
		Cmd cmd = cmds.get(path);
		return cmd == null ? null : cmd.run(q, new Ctx(caller));
	}

	public boolean isCommand(String path) {
		return cmds.containsKey(path);
	}

	/** The code last sent to a phone by diy/send_verify_code (83), or null: what the SMS would carry. */
	public synchronized String verifyCode(String phone) {
		Object[] v = verifyCodes.get(phone);
		return v == null ? null : (String) v[0];
	}

	/** The code last sent to a phone by diy/send_subscribe_sms (135), or null: what the SMS would carry. */
	public synchronized String subscribeCode(String phone) {
		Object[] v = subscribeCodes.get(phone);
		return v == null ? null : (String) v[0];
	}

	/** The bodies received on a path that is only stored (reports, suggestions, ...). */
	public synchronized List<JSONObject> received(String path) {
		List<JSONObject> list = received.get(path);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	File file(String path) throws IOException {
		String clean = path.replace('\\', '/');
		File root = new File(dataDir, "files").getCanonicalFile();
		File f = new File(root, clean).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator)) {
			throw new IOException("bad path " + path);
		}
		return f;
	}

	/** A multipart upload: the "data" JSON field and the file part. Null when the path takes no upload. */
	public synchronized JSONObject upload(String path, JSONObject data, String fileName, byte[] bytes, String caller) throws Exception {
		if ("user/upload_picture".equals(path)) {
			User u = user(data.optString("user_id"));
			if (u == null || bytes == null) {
				return r(1);
			}
			Picture p = new Picture();
			p.id = nextPicture++;
			p.type = data.optString("type");
			String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
			String key = "pic/" + u.id + "/" + p.id + ext;
			write(key, bytes, false);
			p.url = url("files/" + key);
			u.pictures.add(p);
			if ("head".equals(p.type)) {
				u.logo = p.url;
			}
			return o("result", 0, "works_id", String.valueOf(p.id), "picture_id", String.valueOf(p.id), "picture_url", p.url);
		}
		if ("diy/diy_upload".equals(path)) {
			String key = "diy/" + data.optString("user_id") + "/" + System.currentTimeMillis() + "_"
					+ (fileName == null ? "ring" : new File(fileName).getName());
			write(key, bytes == null ? new byte[0] : bytes, false);
			store(path, new JSONObject(data.toString()).put("file", url("files/" + key)));
			return r(0);
		}
		if ("works/point_upload_works".equals(path) || "works/upload".equals(path)) {
			String key = data.optString("works_path");
			if (key.isEmpty()) {
				return r(1);
			}
			File f = write(key, bytes == null ? new byte[0] : bytes, true);
			if (data.optInt("if_finish") != 1) {
				return o("result", 0, "file_length", f.length());
			}
			if ("works/point_upload_works".equals(path)) {
				return o("result", 0, "file_path", data.optString("file_path", key), "file_length", f.length());
			}
			return finishWork(data, key);
		}
		return null;
	}

	File write(String key, byte[] bytes, boolean append) throws IOException {
		File f = file(key);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f, append);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return f;
	}

	/** The last chunk of a 21 works/upload: records the work (once per works_path). */
	JSONObject finishWork(JSONObject d, String key) throws Exception {
		for (Work w : works.values()) {
			if (w.path.equals("files/" + key)) {
				return o("result", 0, "works_id", String.valueOf(w.id));
			}
		}
		User u = user(d.optString("user_id"));
		if (u == null) {
			return r(1);
		}
		Work w = new Work();
		w.id = nextWork++;
		w.userId = u.id;
		w.name = d.optString("works_name");
		w.mediaCode = d.optString("mv_id");
		w.localId = d.optString("local_works_id");
		w.open = d.optInt("is_open", 1);
		w.mark = d.optInt("mark");
		w.avgMark = d.optInt("avg_mark");
		w.defeat = d.optString("defeat_persone");
		w.local = d.optInt("if_local_works");
		w.mv = d.optInt("if_mv");
		String mv = d.optString("works_mv_url");
		w.mvUrl = mv.isEmpty() || mv.startsWith("http://") ? mv : "files/" + mv;
		w.typeCode = d.optString("works_type_code");
		w.path = "files/" + key;
		w.time = System.currentTimeMillis();
		JSONArray acts = d.optJSONArray("upload_activity_list");
		w.activities = acts == null ? new JSONArray() : acts;
		works.put(w.id, w);
		return o("result", 0, "works_id", String.valueOf(w.id));
	}

	void store(String path, JSONObject body) {
		List<JSONObject> list = received.get(path);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			received.put(path, list);
		}
		list.add(body);
	}

	/** The file behind a GET path (and its query), or null. Picture variants (middle/, small/, version_lv2/...) fall back to the picture. */
	public Resource resource(String path, String query) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String dir = path.substring(0, Math.max(0, path.lastIndexOf('/')));
		String plain = dir.replaceAll("(/(middle|small|big|version_lv2))+$", "");
		if (dir.equals("resources/db") && name.endsWith(".db.gz")) {
			byte[] b = cat.dbGz(name.substring(0, name.length() - 6));
			return b == null ? null : new Resource(b, null, "application/octet-stream");
		}
		if ((dir.equals("resources/song") || dir.equals("resources/mv")) && name.endsWith(".mp3")) {
			boolean single = name.endsWith("_single.mp3");
			Catalogue.Song s = cat.songs.get(name.substring(0, name.length() - (single ? 11 : 4)));
			return s == null ? null : new Resource(cat.mp3(s, single ? 1 : 2), null, "audio/mpeg");
		}
		if (dir.equals("resources/ksc") && name.endsWith(".ksc")) {
			Catalogue.Song s = cat.songs.get(name.substring(0, name.length() - 4));
			return s == null || s.lyrics.isEmpty() ? null : new Resource(cat.ksc(s), null, "text/plain;charset=UTF-8");
		}
		if (plain.equals("resources/pic") && name.endsWith(".png")) {
			int size = dir.endsWith("small") ? 48 : dir.endsWith("middle") ? 96 : dir.endsWith("big") ? 320 : 160;
			return new Resource(cat.png(name.substring(0, name.length() - 4), size), null, "image/png");
		}
		if (dir.equals("resources/help") && cat.pages.containsKey(name)) {
			String[] p = cat.pages.get(name);
			return html(p[2], p[3]);
		}
		if (dir.equals("resources/rule") && name.endsWith(".html")) {
			String[] a = findActivity(name.substring(0, name.length() - 5));
			return a == null ? null : html(a[2], "<p>" + a[8] + "</p>");
		}
		if (path.equals("activity/wap_redirect")) {
			return winners(findActivity(query.replaceFirst("^(.*&)?activity_code=([^&]*).*$", "$2")));
		}
		if (path.startsWith("files/")) {
			synchronized (this) {
				File f = file(path.substring(6));
				if (!f.isFile()) {
					f = file(plain.substring(Math.min(plain.length(), 6)) + "/" + name);
				}
				return f.isFile() ? new Resource(null, f, type(name)) : null;
			}
		}
		return null;
	}

	/** activity/wap_redirect (获奖名单): the activity's works, most voted first, as a plain page; null for no activity. */
	synchronized Resource winners(String[] a) throws Exception {
		if (a == null) {
			return null;
		}
		StringBuilder list = new StringBuilder("<ol>");
		JSONArray works = zoneWorks(o("activity_code", a[1]), null).getJSONArray("activity_zone_works_list");
		for (int i = 0; i < works.length(); i++) {
			JSONObject w = works.getJSONObject(i);
			list.append("<li>").append(w.getString("works_name")).append(" - ").append(w.getString("name"))
					.append(", ").append(w.getString("vote_count")).append(" 票</li>");
		}
		return html(a[2] + " 获奖名单", list.append("</ol>").toString());
	}

	static Resource html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
		return new Resource(page.getBytes(StandardCharsets.UTF_8), null, "text/html;charset=UTF-8");
	}

	static String type(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".txt") ? "text/plain" : "application/octet-stream";
	}

	// ---------------------------------------------------------------- commands

	private void on(String path, Cmd cmd) {
		cmds.put(path, cmd);
	}

	/** Paths whose reply carries only result: the body is stored as received. */
	private void stored(String... paths) {
		for (final String p : paths) {
			on(p, new Cmd() {
				public JSONObject run(JSONObject q, Ctx c) throws Exception {
					store(p, q);
					return r(0);
				}
			});
		}
	}

	private void register() {
		stored("report/entry", "report/exit", "report/term_info", "report/report_cellphone_traffic",
				"report/page_access_info", "report/site_click_info", "message/up_suggestion", "tip/song_error_tip",
				"tip/tip_user_works", "activity_module/insert_activity_share");

		on("request/multi", this::multi);

		// account
		on("user/register_visitor", this::registerVisitor);
		on("user/register_weibo", this::registerWeibo);
		on("user/login_on", this::login);
		on("user/register_ack_user", this::registerAck);
		on("user/query_user_question", this::queryQuestion);
		on("user/edit_user_Name_and_pwd", this::editNameAndPwd);
		on("diy/send_verify_code", this::sendVerifyCode);
		on("diy/verify_code", this::checkVerifyCode);
		on("user/bind_account", this::bindAccount);
		on("user/query_bound_list", this::boundList);
		on("user/remove_bind", this::removeBind);
		on("user/find_phonenumber_imsi", this::phoneFromImsi);
		on("user/edit_user_province", this::editProvince);
		on("query_system_paramter_value", this::paramValue);
		on("activity_module/query_current_time", (q, c) -> o("result", 0, "current_time", time(System.currentTimeMillis())));
		on("version/detect", this::versionDetect);

		// ringback tones (CRBT) and ringtone DIY
		on("diy/is_crbt_user", (q, c) -> r(crbtPhones.contains(q.optString("phone")) ? 0 : 1));
		on("diy/query_diy_business", (q, c) -> r(diyPhones.contains(q.optString("phone")) ? 0 : 1));
		on("diy/send_subscribe_sms", this::sendSubscribeSms);
		on("diy/subscribe", this::subscribe);
		on("diy/diy_open", this::diyOpen);

		// user space and social
		on("user/query", this::queryUser);
		on("user/modify", this::modifyUser);
		on("user/query_player_info", this::queryPlayer);
		on("user/follow_user", this::follow);
		on("user/query_follow_list", (q, c) -> people(new ArrayList<User>(followsOf(q.optString("user_id"))), q));
		on("user/get_fans_list", (q, c) -> people(fansOf(q.optString("user_id")), q));
		on("user/find_person", this::findPerson);
		on("user/check_if_follow", this::checkFollow);
		on("user/query_picture_list", this::pictureList);
		on("user/delete_picture", this::deletePicture);
		on("user/modify_space_background", this::spaceBackground);
		on("user/query_achievement_info", this::achievement);
		on("user/query_user_note", this::userNote);
		on("user/query_rank_no", this::rankNo);
		on("user/query_user_board", this::userBoardList);
		on("user/query_trends_noread_by_user", this::trendsNoread);
		on("trends/user_works_trends", this::worksTrends);
		on("trends/user_comment_trends", this::commentTrends);
		on("user/select_message_rule", this::selectRule);
		on("user/update_message_rule", this::updateRule);
		on("exchange/kb_exchange_flower", this::exchangeFlower);
		on("user/query_system_info", this::systemInfo);
		on("user/query_noread_count", this::noreadCount);
		on("user/delete_system_info", this::deleteSystemInfo);

		// catalogue
		on("music/query_list", this::songList);
		on("music/query_list_from_id", this::songInfo);
		on("music/search_singer", this::searchSinger);
		on("music/search_song", this::searchSong);
		on("music/get_song_from_singer", this::songsOfSinger);
		on("music/query_all_topic", this::allTopics);
		on("music/query_all_song_by_spell", this::allSongs);
		on("music/query_all_singer_by_spell", this::allSingers);
		on("music/query_all_topic_song_code", this::allTopicSongs);
		on("home/query_recommends_by_type", this::recommendsByType);
		on("home/query_home_recommend", (q, c) -> o("result", 0, "home_recommend_list", recommends(0)));

		// works
		on("works/query_file_length", this::fileLength);
		on("works/query_no_read_comment_count", this::noreadComments);
		on("works/query_info", this::worksInfo);
		on("works/query_author_list", this::authorWorks);
		on("works/query_user_works", this::authorWorks);
		on("works/query_works_detail_list", this::worksDetailList);
		on("works/listen", this::listen);
		on("works/delete", this::deleteWorks);
		on("works/set_works_share", this::setShare);
		on("works/encourage", this::encourage);
		on("works/query_works_types", this::worksTypes);
		on("works/query_works_by_type_code", this::worksByType);
		on("works/query_user_work_by_song_code", this::userWorkBySong);
		on("works/query_works_by_song_code", this::worksBySong);
		on("works/query_download_by_id", this::downloadCount);
		on("works/save_downLoad_count", this::saveDownload);
		on("works/comment", this::addComment);
		on("works/comment_reply", this::commentReply);
		on("works/query_works_comment", this::worksComments);
		on("works/query_comment_reply", this::commentReplies);
		on("works/query_board", this::board);
		on("works/search_works", this::searchWorks);
		on("works/query_board_top_logo_list", this::boardLogos);
		on("works/list_works_special", this::specials);
		on("works_special/list_special_works", this::specialWorks);

		// activities
		on("activity_module/query_activity_list", this::activityList);
		on("activity_module/query_activity_zone_list", this::zoneList);
		on("activity_module/query_activity_zone_works", this::zoneWorks);
		on("activity_module/vote", this::vote);
		on("activity_module/query_works_activity_info", this::worksActivity);
		registerActivities();
	}

	JSONObject multi(JSONObject q, Ctx c) throws Exception {
		JSONArray in = q.optJSONArray("multi_request_list");
		JSONArray out = new JSONArray();
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject unit = in.getJSONObject(i);
			String path = unit.optString("url").replaceAll("/+", "/").replaceAll("^/|/$", "");
			Object b = unit.opt("body");
			JSONObject body = b instanceof JSONObject ? (JSONObject) b : new JSONObject(b == null || "".equals(b) ? "{}" : b.toString());
			Cmd cmd = cmds.get(path);
			JSONObject reply = cmd == null || "request/multi".equals(path) ? r(404) : cmd.run(body, c);
			out.put(o("cmd", unit.optInt("cmd"), "url", unit.optString("url"), "body", reply));
		}
		return o("result", 0, "multi_response_list", out);
	}

	// ---------------------------------------------------------------- account

	JSONObject loggedIn(User u, boolean topLevel) throws Exception {
		chatAccount(u);
		JSONObject reply = o("result", 0, "user_info", userInfo(u, true), "player_info", playerInfo(u));
		if (topLevel) {
			reply.put("user_id", u.id).put("user_name", u.name).put("user_pwd", u.pwd);
		}
		return reply;
	}

	/**
	 * Opens the user's account on the chat server (user id and password, as the app logs in there) at
	 * each login, as the chat server may have started afresh since the last, or brings its password up
	 * to date; then, logged in there as the user (without presence, so that the user's stored messages
	 * stay for the app), tells the chat server's module where this backend listens, for the user's
	 * message rule (stubs/chat/mod_kalaok_chat.lua). Without a chat server the app simply stays offline
	 * there.
	 */
	void chatAccount(User u) {
		ConnectionConfiguration config = new ConnectionConfiguration(setting("xmpp.host", "127.0.0.1"),
				intSetting("xmpp.port", 5222), setting("xmpp.service", "vendor.example"));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(false);
		config.setRosterLoadedAtLogin(false);
		XMPPConnection chat = new XMPPConnection(config);
		try {
			chat.connect();
			try {
				chat.getAccountManager().createAccount(u.id, u.pwd);
				u.chatPwd = u.pwd;
			} catch (XMPPException opened) {
				// opened before on this chat server's run
			}
			chat.login(u.id, u.chatPwd == null ? u.pwd : u.chatPwd, "backend");
			if (!u.pwd.equals(u.chatPwd)) {
				chat.getAccountManager().changePassword(u.pwd);
				u.chatPwd = u.pwd;
			}
			IQ backend = new IQ() {
				public String getChildElementXML() {
					return "<backend xmlns='urn:x-kalaok:backend' url='" + StringUtils.escapeForXML(base) + "'/>";
				}
			};
			backend.setType(IQ.Type.SET);
			PacketCollector answer = chat.createPacketCollector(new PacketIDFilter(backend.getPacketID()));
			chat.sendPacket(backend);
			answer.nextResult(SmackConfiguration.getPacketReplyTimeout());
			answer.cancel();
		} catch (XMPPException e) {
			System.err.println("backend: no chat account for " + u.id + ": " + e.getMessage());
		} finally {
			chat.disconnect();
		}
	}

	JSONObject registerVisitor(JSONObject q, Ctx c) throws Exception {
		String dev = q.optString("dev_id");
		User u = null;
		for (User v : users.values()) {
			if (v.visitor && !dev.isEmpty() && dev.equals(v.devId)) {
				u = v;
			}
		}
		if (u == null) {
			u = newUser();
			u.visitor = true;
			u.name = "visitor" + u.id;
			u.nick = "游客" + u.id;
			u.devId = dev;
			u.verCode = q.optString("ver_code");
		}
		return o("result", 0, "user_id", u.id, "user_name", u.name, "user_pwd", u.pwd);
	}

	JSONObject registerWeibo(JSONObject q, Ctx c) throws Exception {
		String type = q.optString("account_type"), uid = q.optString("uu_id");
		if (type.isEmpty() || uid.isEmpty()) {
			return r(1);
		}
		User u = user(q.optString("user_id")), bound = byBind(type, uid);
		if (bound != null && bound != u) {
			return r(1); // the account is bound to another user
		}
		if (bound == null) {
			if (u == null) {
				String name = byName(uid) == null ? uid : type + "_" + uid;
				u = newUser();
				u.name = name;
				u.nick = "phone_number".equals(type) ? uid.replaceAll("^(\\d{3})\\d+(\\d{4})$", "$1****$2") : uid;
				u.devId = q.optString("dev_id");
			}
			u.binds.put(type, uid);
			u.visitor = false;
		}
		if ("phone_number".equals(type)) {
			u.telephone = uid;
		}
		if (!q.optString("province").isEmpty()) {
			u.province = q.optString("province");
		}
		return loggedIn(u, true);
	}

	JSONObject login(JSONObject q, Ctx c) throws Exception {
		String type = q.optString("login_type", "user_name");
		User u;
		if ("user_name".equals(type)) {
			u = byName(q.optString("user_name"));
			if (u == null || !u.pwd.equals(q.optString("user_pwd"))) {
				return r(2);
			}
		} else {
			u = byBind(type, q.optString("user_name"));
			if (u == null) {
				return r(1);
			}
		}
		u.verCode = q.optString("ver_code");
		if (!q.optString("province").isEmpty()) {
			u.province = q.optString("province");
		}
		return loggedIn(u, false);
	}

	JSONObject registerAck(JSONObject q, Ctx c) throws Exception {
		String name = q.optString("user_name");
		if (name.isEmpty() || byName(name) != null) {
			return r(1);
		}
		User u = newUser();
		u.name = name;
		u.nick = name;
		u.pwd = q.optString("user_pwd");
		u.question = q.optString("pwd_question");
		u.answer = q.optString("pwd_answer");
		u.devId = q.optString("dev_id");
		u.province = q.optString("province");
		return o("result", 0, "user_id", u.id, "user_name", u.name, "user_pwd", u.pwd);
	}

	JSONObject queryQuestion(JSONObject q, Ctx c) throws Exception {
		User u = byName(q.optString("user_name"));
		if (u == null) {
			return r(1);
		}
		return o("result", 0, "user_id", u.id, "user_name", u.name, "pwd_question", u.question, "pwd_answer", u.answer);
	}

	JSONObject editNameAndPwd(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u == null) {
			return r(2);
		}
		String name = q.optString("user_name");
		if (q.optInt("if_edit_user_name") == 1 && !name.equals(u.name)) {
			if (name.isEmpty() || byName(name) != null) {
				return r(1);
			}
			u.name = name;
			u.visitor = false;
		}
		if (!q.optString("user_pwd").isEmpty()) {
			u.pwd = q.optString("user_pwd");
		}
		if (q.has("pwd_question")) {
			u.question = q.optString("pwd_question");
			u.answer = q.optString("pwd_answer");
		}
		return r(0);
	}

	JSONObject sendVerifyCode(JSONObject q, Ctx c) throws Exception {
		String phone = q.optString("phone");
		if (!phone.matches("\\d{11}")) {
			return r(1);
		}
		Object[] old = verifyCodes.get(phone);
		if (old != null && (Long) old[1] > System.currentTimeMillis()) {
			return r(2);
		}
		String code = String.format("%04d", random.nextInt(10000));
		verifyCodes.put(phone, new Object[] {code, System.currentTimeMillis() + intSetting("verify.seconds", 300) * 1000L});
		System.out.println("[backend] verification code for " + phone + ": " + code);
		return r(0);
	}

	JSONObject checkVerifyCode(JSONObject q, Ctx c) throws Exception {
		Object[] v = verifyCodes.get(q.optString("phone"));
		if (v == null || !v[0].equals(q.optString("code"))) {
			return r(1);
		}
		if ((Long) v[1] < System.currentTimeMillis()) {
			return r(2);
		}
		verifyCodes.remove(q.optString("phone"));
		return r(0);
	}

	/** 135: sends the phone a six-digit code that subscribes it to ringback tones (136). */
	JSONObject sendSubscribeSms(JSONObject q, Ctx c) throws Exception {
		String phone = q.optString("phone");
		if (!phone.matches("\\d{11}")) {
			return r(1);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		subscribeCodes.put(phone, new Object[] {code, System.currentTimeMillis() + intSetting("verify.seconds", 300) * 1000L});
		System.out.println("[backend] ringback subscription code for " + phone + ": " + code);
		return r(0);
	}

	/** 136: subscribes the phone to ringback tones with the code 135 sent it (random_key). */
	JSONObject subscribe(JSONObject q, Ctx c) throws Exception {
		String phone = q.optString("phone");
		Object[] v = subscribeCodes.get(phone);
		if (v == null || !v[0].equals(q.optString("random_key")) || (Long) v[1] < System.currentTimeMillis()) {
			return r(1);
		}
		subscribeCodes.remove(phone);
		crbtPhones.add(phone);
		return r(0);
	}

	/** 80: opens ringtone DIY for the phone; 2 when it is open already. */
	JSONObject diyOpen(JSONObject q, Ctx c) throws Exception {
		String phone = q.optString("phone");
		if (phone.isEmpty()) {
			return r(1);
		}
		return r(diyPhones.add(phone) ? 0 : 2);
	}

	JSONObject bindAccount(JSONObject q, Ctx c) throws Exception {
		User u = user(c.caller);
		String type = q.optString("account_type"), uid = q.optString("uu_id");
		User other = byBind(type, uid);
		if (u == null || uid.isEmpty() || (other != null && other != u)) {
			return r(1);
		}
		u.binds.put(type, uid);
		return r(0);
	}

	JSONObject boundList(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		JSONArray list = new JSONArray();
		if (u != null) {
			for (Map.Entry<String, String> e : u.binds.entrySet()) {
				list.put(o("partner", e.getKey(), "uid", e.getValue()));
			}
		}
		return o("result", u == null ? 1 : 0, "bound_list", list);
	}

	/** 92: drops one binding of the user of that login name; a user's last way to log in stays (1). */
	JSONObject removeBind(JSONObject q, Ctx c) throws Exception {
		String type = q.optString("account_type");
		User u = byName(q.optString("user_name"));
		if (u == null || !u.binds.containsKey(type)) {
			return r(2);
		}
		if (u.binds.size() == 1 && u.pwd.equals(u.issuedPwd)) {
			return r(1); // no other binding and no password of the user's own
		}
		u.binds.remove(type);
		if ("phone_number".equals(type)) {
			u.telephone = "";
		}
		return o("result", 0, "account_type", type);
	}

	/** 73: the phone number a device reported (report/term_info) for this IMSI, or one bound by its user. */
	JSONObject phoneFromImsi(JSONObject q, Ctx c) throws Exception {
		String imsi = q.optString("imsi");
		if (!imsi.isEmpty()) {
			for (JSONObject t : received("report/term_info")) {
				JSONObject info = t.optJSONObject("term_info_list");
				if (info == null || !imsi.equals(info.optString("SubscriberId"))) {
					continue;
				}
				String phone = info.optString("Line1Number");
				User u = user(t.optString("user_id"));
				if (phone.isEmpty() && u != null) {
					phone = u.telephone;
				}
				if (!phone.isEmpty()) {
					return o("result", 0, "phoneNumber", phone.replaceAll("^\\+86", ""), "code", "0", "desc", "ok");
				}
			}
		}
		return o("result", 1, "code", "1", "desc", "unknown imsi");
	}

	JSONObject editProvince(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u == null) {
			return r(1);
		}
		u.province = q.optString("province");
		return r(0);
	}

	/** 209: server parameters, from the system properties kalaok.param.<key>. */
	JSONObject paramValue(JSONObject q, Ctx c) throws Exception {
		String key = q.optString("key");
		String def = key.startsWith("weibo.") && key.endsWith(".redirect_uri") ? base + "/oauth/" + key.split("\\.")[1] : null;
		String value = setting("param." + key, def);
		return value == null ? o("result", 1, "key", key) : o("result", 0, "key", key, "value", value);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, r = i < y.length ? num(y[i]) : 0;
			if (p != r) {
				return p < r ? -1 : 1;
			}
		}
		return 0;
	}

	static int num(String s) {
		String d = s.replaceAll("\\D.*", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	/** 48: compares the client's ver_code with kalaok.version.code (and kalaok.version.min for a forced update). */
	JSONObject versionDetect(JSONObject q, Ctx c) throws Exception {
		String current = setting("version.code", "1.0"), min = setting("version.min", "0");
		String client = q.optString("ver_code");
		int flag = compareVersions(client, current) >= 0 ? 0 : compareVersions(client, min) < 0 ? 2 : 1;
		JSONObject reply = o("result", 0, "update_flag", flag, "popHTML", setting("pop.html", ""));
		if (flag != 0) {
			reply.put("version_info", o("ver_code", current, "ver_name", setting("version.name", current),
					"ver_description", setting("version.description", ""), "app_file_url", setting("version.url", "")));
		}
		return reply;
	}

	// ---------------------------------------------------------------- user space and social

	JSONObject queryUser(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		return u == null ? r(1) : o("result", 0, "user_info", userInfo(u, u.id.equals(c.caller)));
	}

	JSONObject queryPlayer(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		return u == null ? r(1) : o("result", 0, "player_info", playerInfo(u));
	}

	JSONObject modifyUser(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u == null) {
			return r(2);
		}
		String name = q.optString("new_user_name");
		if (!name.isEmpty() && !name.equals(u.name)) {
			if (byName(name) != null) {
				return r(1);
			}
			u.name = name;
		}
		if (q.has("new_sex")) u.sex = q.optString("new_sex");
		if (q.has("new_nick_name")) u.nick = q.optString("new_nick_name");
		if (q.has("new_birth_date")) u.birth = q.optString("new_birth_date");
		if (q.has("new_local_city")) u.city = q.optString("new_local_city");
		if (q.has("new_logo")) u.logo = q.optString("new_logo");
		if (q.has("sign_text")) u.sign = q.optString("sign_text");
		if (q.has("telephone")) u.telephone = q.optString("telephone");
		return r(0);
	}

	List<User> followsOf(String userId) {
		List<User> list = new ArrayList<User>();
		User u = user(userId);
		if (u != null) {
			for (String id : u.follows) {
				list.add(user(id));
			}
		}
		return list;
	}

	JSONObject people(List<User> all, JSONObject q) throws Exception {
		JSONObject reply = r(0);
		JSONArray list = new JSONArray();
		for (User u : page(all, q, reply)) {
			list.put(person(u));
		}
		return reply.put("person_list", list);
	}

	JSONObject follow(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id")), target = user(q.optString("follow_user_id"));
		if (u == null || target == null || u == target) {
			return r(1);
		}
		if (q.optInt("operate_type", 1) == 1) {
			if (u.follows.add(target.id)) {
				Notice n = new Notice();
				n.code = "F" + u.id + "-" + target.id + "-" + System.currentTimeMillis();
				n.title = "新粉丝";
				n.content = u.nick + " 关注了你";
				n.userId = target.id;
				n.time = System.currentTimeMillis();
				notices.add(n);
			}
		} else {
			u.follows.remove(target.id);
		}
		return r(0);
	}

	JSONObject findPerson(JSONObject q, Ctx c) throws Exception {
		String key = q.optString("nick_name");
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			if (!key.isEmpty() && (u.nick.contains(key) || u.id.equals(key))) {
				found.add(u);
			}
		}
		return people(found, q);
	}

	JSONObject checkFollow(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		return u == null ? r(1) : o("result", 0, "if_follow", u.follows.contains(q.optString("follow_user_id")) ? 1 : 0);
	}

	JSONObject pictureList(JSONObject q, Ctx c) throws Exception {
		String id = q.optString("query_user_id");
		User u = user(id.isEmpty() ? q.optString("user_id") : id);
		if (u == null) {
			return r(1);
		}
		String type = q.optString("type");
		JSONArray list = new JSONArray();
		for (int i = u.pictures.size() - 1; i >= 0; i--) {
			Picture p = u.pictures.get(i);
			if (type.isEmpty() || type.equals(p.type)) {
				list.put(o("picture_id", String.valueOf(p.id), "picture_url", p.url));
			}
		}
		return o("result", 0, "picture_list", list);
	}

	JSONObject deletePicture(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u != null) {
			for (Iterator<Picture> it = u.pictures.iterator(); it.hasNext();) {
				Picture p = it.next();
				if (String.valueOf(p.id).equals(q.optString("picture_id"))) {
					it.remove();
					if (p.url.equals(u.logo)) {
						u.logo = "";
					}
					return r(0);
				}
			}
		}
		return r(1);
	}

	JSONObject spaceBackground(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u == null) {
			return r(1);
		}
		u.spaceBg = q.optString("space_background");
		return r(0);
	}

	JSONObject achievement(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u == null) {
			return r(1);
		}
		int exp = exp(u);
		JSONArray list = new JSONArray();
		for (Work w : worksOf(u.id)) {
			list.put(o("achievement_date", day(w.time), "achievement_info", "上传作品《" + w.name + "》"));
		}
		return o("result", 0, "achievement_info", o("user_id", u.id, "exp_val", exp, "k_money", u.kMoney,
				"rank_no", rank(u, 0), "flower_count", u.flowers, "grade_name", cat.grade(exp),
				"grade_exp_val", cat.nextGradeExp(exp)), "achievement_list", list);
	}

	/** 238: grade, rank among users, and the best ranks of the user's works on the hot and new boards. */
	JSONObject userNote(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u == null) {
			return r(1);
		}
		int high = 0, latest = 0;
		List<Work> hot = hotWorks(), fresh = openWorks();
		for (Work w : worksOf(u.id)) {
			int h = hot.indexOf(w) + 1, n = fresh.indexOf(w) + 1;
			high = h > 0 && (high == 0 || h < high) ? h : high;
			latest = n > 0 && (latest == 0 || n < latest) ? n : latest;
		}
		return o("result", 0, "grade_name", cat.grade(exp(u)), "rank_no", rank(u, 0), "high_rank", high, "new_rank", latest);
	}

	JSONObject rankNo(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		return u == null ? r(1) : o("result", 0, "rank_no", rank(u, q.optInt("board_type")));
	}

	JSONObject userBoardList(JSONObject q, Ctx c) throws Exception {
		JSONObject reply = r(0);
		List<User> all = userBoard(q.optInt("board_type"));
		JSONArray list = new JSONArray();
		for (User u : page(all, q, reply)) {
			int exp = exp(u);
			list.put(o("grade_name", cat.grade(exp), "nick_name", u.nick, "rank_no", all.indexOf(u) + 1,
					"exp_val", String.valueOf(exp), "user_id", u.id, "logo", u.logo, "sex", u.sex,
					"fans_count", fansOf(u.id).size(), "follow_count", u.follows.size(), "flower_count", u.flowers));
		}
		return reply.put("board_list", list);
	}

	/** 71: unread comments on the author's works (count), unread replies to the author's comments. */
	JSONObject trendsNoread(JSONObject q, Ctx c) throws Exception {
		String author = q.optString("author_user_id");
		if (author.isEmpty()) {
			author = q.optString("user_id");
		}
		int unread = 0, replies = 0;
		String content = "";
		for (Work w : worksOf(author)) {
			unread += w.unread;
		}
		for (Comment cm : comments.values()) {
			Work w = works.get(cm.workId);
			if (w.userId.equals(author) && !cm.userId.equals(author) && w.unread > 0) {
				content = cm.text; // the latest unread comment
			}
			if (cm.userId.equals(author)) {
				for (Reply rp : cm.replies) {
					if (!rp.read && !rp.userId.equals(author)) {
						replies++;
					}
				}
			}
		}
		return o("result", 0, "count", unread, "commentReadCount", replies, "content", content);
	}

	/** The users whose trends a user (author_user_id, else user_id) sees: those the user follows. */
	Set<String> trendsOf(JSONObject q) {
		User u = user(q.optString("author_user_id").isEmpty() ? q.optString("user_id") : q.optString("author_user_id"));
		return u == null ? new LinkedHashSet<String>() : u.follows;
	}

	/** 207: the open works of the users one follows, newest first. */
	JSONObject worksTrends(JSONObject q, Ctx c) throws Exception {
		Set<String> followed = trendsOf(q);
		JSONArray list = new JSONArray();
		for (Work w : openWorks()) {
			if (followed.contains(w.userId)) {
				User a = user(w.userId);
				list.put(o("add_datetime", time(w.time), "author_nick_name", a.nick, "author_user_id", a.id,
						"author_user_logo", a.logo, "user_id", a.id, "works_id", w.id, "works_name", w.name,
						"media_code", w.mediaCode, "works_media_url", url(w.path), "grade_name", cat.grade(exp(a)),
						"works_instr", "", "flower_count", flowers(w), "listen_count", w.listens,
						"comment_count", commentsOf(w.id).size(), "if_mv", w.mv, "works_mv_url", url(w.mvUrl)));
			}
		}
		return o("result", 0, "works_trends_list", list);
	}

	/** 208: the comments (trends_type 1) and replies (2) of the users one follows, newest first. */
	JSONObject commentTrends(JSONObject q, Ctx c) throws Exception {
		Set<String> followed = trendsOf(q);
		List<Object[]> rows = new ArrayList<Object[]>(); // time, trend
		for (Comment cm : comments.values()) {
			Work w = works.get(cm.workId);
			if (followed.contains(cm.userId)) {
				rows.add(new Object[] {cm.time, o("add_datetime", time(cm.time), "comment_id", cm.id, "comment_nick_name", cm.nick,
						"comment_user_id", cm.userId, "comment_user_logo", cm.logo, "trends_type", 1, "user_id", w.userId,
						"works_name", w.name, "content_text", cm.text)});
			}
			for (Reply rp : cm.replies) {
				if (followed.contains(rp.userId)) {
					rows.add(new Object[] {rp.time, o("add_datetime", time(rp.time), "comment_id", cm.id, "comment_nick_name", rp.nick,
							"comment_user_id", rp.userId, "comment_user_logo", rp.logo, "trends_type", 2, "user_id", cm.userId,
							"works_name", w.name, "content_text", rp.text)});
				}
			}
		}
		Collections.reverse(rows);
		Collections.sort(rows, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return ((Long) b[0]).compareTo((Long) a[0]);
			}
		});
		JSONArray list = new JSONArray();
		for (Object[] row : rows) {
			list.put(row[1]);
		}
		return o("result", 0, "comment_trends_list", list);
	}

	JSONObject selectRule(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		return u == null ? r(1) : o("result", 0, "rule_flag", u.ruleFlag);
	}

	JSONObject updateRule(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		if (u == null) {
			return r(1);
		}
		u.ruleFlag = q.optInt("rule_flag");
		return r(0);
	}

	/** 210: buys flowers with K money at kalaok.flower.price each (10, the client's own rate); result 1 when the money is short. */
	JSONObject exchangeFlower(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		int n = q.optInt("flower_count");
		if (u == null || n <= 0) {
			return r(2);
		}
		int cost = n * intSetting("flower.price", 10);
		if (cost > u.kMoney) {
			return o("result", 1, "k_money", u.kMoney);
		}
		u.kMoney -= cost;
		u.flowers += n;
		return o("result", 0, "k_money", u.kMoney);
	}

	List<Notice> noticesFor(String userId) {
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			if ((n.userId == null || n.userId.equals(userId)) && !n.deletedBy.contains(userId)) {
				list.add(n);
			}
		}
		Collections.reverse(list);
		return list;
	}

	JSONObject systemInfo(JSONObject q, Ctx c) throws Exception {
		String id = q.optString("user_id");
		JSONArray list = new JSONArray();
		for (Notice n : noticesFor(id)) {
			list.put(o("info_code", n.code, "info_type", n.title, "info_content", n.content, "info_datetime", time(n.time)));
		}
		User u = user(id);
		if (u != null) {
			u.noticesReadAt = System.currentTimeMillis();
		}
		return o("result", 0, "system_info_list", list);
	}

	JSONObject noreadCount(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		int count = 0;
		String content = "";
		for (Notice n : noticesFor(q.optString("user_id"))) {
			if (u == null || n.time > u.noticesReadAt) {
				if (count++ == 0) {
					content = n.content;
				}
			}
		}
		return o("result", 0, "count", count, "content", content);
	}

	/** 202: deletes the notice of info_code for the user; an empty info_code deletes all of the user's notices. */
	JSONObject deleteSystemInfo(JSONObject q, Ctx c) throws Exception {
		if (q.optString("info_code").isEmpty()) {
			for (Notice n : noticesFor(q.optString("user_id"))) {
				n.deletedBy.add(q.optString("user_id"));
			}
			return r(0);
		}
		for (Notice n : notices) {
			if (n.code.equals(q.optString("info_code"))) {
				n.deletedBy.add(q.optString("user_id"));
				return r(0);
			}
		}
		return r(1);
	}

	// ---------------------------------------------------------------- catalogue

	boolean formatMatches(Catalogue.Song s, JSONObject q) {
		return s.mv == "mv".equals(q.optString("format"));
	}

	JSONObject songList(JSONObject q, Ctx c) throws Exception {
		Catalogue.Topic t = cat.topic(q.optString("topic_code"));
		if (t == null) {
			return r(1);
		}
		List<Catalogue.Song> all = new ArrayList<Catalogue.Song>();
		for (String code : t.codes) {
			Catalogue.Song s = cat.songs.get(code);
			if (s != null && formatMatches(s, q) && like(s.spell, q.optString("spell_key"))) {
				all.add(s);
			}
		}
		JSONObject reply = r(0);
		return reply.put("topic_info", topic(t)).put("song_info", songs(page(all, q, reply)));
	}

	JSONObject songInfo(JSONObject q, Ctx c) throws Exception {
		Catalogue.Song s = cat.songs.get(q.optString("media_code"));
		return s == null ? r(1) : o("result", 0, "song_info", song(s));
	}

	JSONObject searchSinger(JSONObject q, Ctx c) throws Exception {
		String type = q.optString("type");
		boolean mv = "mv".equals(q.optString("format"));
		List<Catalogue.Singer> all = new ArrayList<Catalogue.Singer>();
		for (Catalogue.Singer s : cat.singers.values()) {
			boolean has = false;
			for (Catalogue.Song song : cat.songs.values()) {
				has |= song.singerId.equals(s.id) && song.mv == mv;
			}
			if (has && (type.isEmpty() || "all".equals(type) || type.equals(s.type)) && like(s.spell, q.optString("spell_key"))) {
				all.add(s);
			}
		}
		JSONObject reply = r(0);
		// if_page 0 asks for the whole list at once
		List<Catalogue.Singer> shown = page(all, q.optInt("if_page", 1) == 0 ? o("page_row", Math.max(1, all.size())) : q, reply);
		JSONArray list = new JSONArray();
		for (Catalogue.Singer s : shown) {
			list.put(o("singer_id", s.id, "singer_name", s.name, "singer_desc", s.desc, "singer_picture", pic("singer_" + s.id), "singer_spell", s.spell));
		}
		return reply.put("singer_info", list);
	}

	JSONObject searchSong(JSONObject q, Ctx c) throws Exception {
		String key = q.optString("spell_key");
		List<Catalogue.Song> all = new ArrayList<Catalogue.Song>();
		for (Catalogue.Song s : cat.songs.values()) {
			Catalogue.Singer singer = cat.singerOf(s);
			if (formatMatches(s, q) && (like(s.spell, key) || like(s.name, key) || like(singer.name, key) || like(singer.spell, key))) {
				all.add(s);
			}
		}
		JSONObject reply = r(0);
		return reply.put("song_info", songs(page(all, q, reply)));
	}

	JSONObject songsOfSinger(JSONObject q, Ctx c) throws Exception {
		List<Catalogue.Song> all = new ArrayList<Catalogue.Song>();
		for (Catalogue.Song s : cat.songs.values()) {
			if (s.singerId.equals(q.optString("singer_id")) && formatMatches(s, q)) {
				all.add(s);
			}
		}
		JSONObject reply = r(0);
		return reply.put("song_info", songs(page(all, q, reply)));
	}

	JSONObject allTopics(JSONObject q, Ctx c) throws Exception {
		JSONArray nodes = new JSONArray();
		for (Map.Entry<String, String> cls : cat.topicClasses.entrySet()) {
			JSONArray list = new JSONArray();
			for (Catalogue.Topic t : cat.topics) {
				if (t.cls.equals(cls.getKey())) {
					list.put(o("topic_class", t.code, "topic_class_title", t.name, "topic_picture", pic("topic_" + t.code),
							"topic_desc", t.desc, "topic_detail", t.detail));
				}
			}
			nodes.put(o("topic_class", cls.getKey(), "topic_class_title", cls.getValue(), "topic_info_list", list));
		}
		return o("result", 0, "topic_class_node_list", nodes);
	}

	/** 62, and 74 on the same path with spell_key. */
	JSONObject allSongs(JSONObject q, Ctx c) throws Exception {
		JSONArray list = new JSONArray();
		for (Catalogue.Song s : cat.songs.values()) {
			Catalogue.Singer singer = cat.singerOf(s);
			if (!s.mv && (like(s.spell, q.optString("spell_key")) || like(singer.spell, q.optString("spell_key")))) {
				list.put(o("media_code", s.code, "media_name", s.name, "song_spell", s.spell, "singer_name", singer.name, "player_spell", singer.spell));
			}
		}
		return o("result", 0, "song_spell_brief_list", list);
	}

	/** 63, and 75 on the same path with spell_key and singer_type. */
	JSONObject allSingers(JSONObject q, Ctx c) throws Exception {
		String type = q.optString("singer_type");
		JSONArray list = new JSONArray();
		for (Catalogue.Singer s : cat.singers.values()) {
			if ((type.isEmpty() || "all".equals(type) || type.equals(s.type)) && like(s.spell, q.optString("spell_key"))) {
				list.put(o("singer_id", s.id, "singer_name", s.name, "singer_spell", s.spell, "type", s.type));
			}
		}
		return o("result", 0, "singer_spell_brief_list", list);
	}

	/** 64, and 76 on the same path with topic_code. */
	JSONObject allTopicSongs(JSONObject q, Ctx c) throws Exception {
		JSONArray list = new JSONArray();
		for (Catalogue.Topic t : cat.topics) {
			if (q.optString("topic_code").isEmpty() || t.code.equals(q.optString("topic_code"))) {
				for (String code : t.codes) {
					Catalogue.Song s = cat.songs.get(code);
					if (s == null) {
						continue;
					}
					list.put(o("topic_code", t.code, "media_code", code, "media_name", s.name, "singer_name", cat.singerOf(s).name));
				}
			}
		}
		return o("result", 0, "topic_song_code_list", list);
	}

	/**
	 * Home recommendations (224, only 0) and those of one type (233): the catalogue's first page as an ad (1),
	 * the activities (2), the specials (4), the most experienced user (5), the most listened works (6), the MVs
	 * (7) and the MV list (8); the day's star (3) comes last, as the home banner appends its composed picture
	 * after the others. The topics (9) are for the recording room only (233). The home banner holds only the
	 * activities whose module type it opens (FragmentHome); those of one type (233) hold them all.
	 */
	JSONArray recommends(int only) throws Exception {
		JSONArray list = new JSONArray();
		if ((only == 0 || only == 1) && !cat.pages.isEmpty()) {
			String page = cat.pages.keySet().iterator().next();
			list.put(o("recommend_type", 1, "logo", pic("page_" + page.replaceFirst("\\.[^.]*$", "")), "recommend_obj", o("url", url("resources/help/" + page))));
		}
		if (only == 0 || only == 2) {
			for (String[] a : cat.activities) {
				if (only == 2 || Arrays.asList("1", "2", "4", "6", "7", "8", "9", "10", "11").contains(a[6])) {
					list.put(o("recommend_type", 2, "logo", pic("activity_" + a[1]), "recommend_obj", activity(a)));
				}
			}
		}
		if (only == 0 || only == 4) {
			for (String[] s : cat.specials) {
				list.put(o("recommend_type", 4, "logo", pic("special_" + s[1]), "recommend_obj", o("special_id", Integer.parseInt(s[1]),
						"special_info", s[4], "special_logo", pic("special_" + s[1]), "special_name", s[2], "special_type", s[3])));
			}
		}
		List<User> top = userBoard(0);
		if ((only == 0 || only == 5) && !works.isEmpty() && !top.isEmpty()) {
			list.put(o("recommend_type", 5, "logo", pic("user_" + top.get(0).id), "recommend_obj", o("user_id", top.get(0).id)));
		}
		List<Work> hot = hotWorks();
		if (only == 0 || only == 6) {
			for (Work w : hot.subList(0, Math.min(3, hot.size()))) {
				list.put(o("recommend_type", 6, "logo", pic("work_" + w.id), "recommend_obj", o("media_code", w.mediaCode,
						"user_id", w.userId, "works_id", String.valueOf(w.id), "works_media_url", url(w.path), "if_mv", w.mv,
						"works_mv_url", url(w.mvUrl))));
			}
		}
		boolean mvs = false;
		for (Catalogue.Song s : cat.songs.values()) {
			if (s.mv && (only == 0 || only == 7)) {
				list.put(o("recommend_type", 7, "logo", pic("song_" + s.code), "recommend_obj", o("media_name", s.name,
						"stero_media_url", url("resources/mv/" + s.code + ".mp3"), "media_code", s.code)));
			}
			mvs |= s.mv;
		}
		if ((only == 0 || only == 8) && mvs) {
			list.put(o("recommend_type", 8, "logo", pic("mv_list"), "recommend_obj", new JSONObject()));
		}
		if (only == 9) {
			for (Catalogue.Topic t : cat.topics) {
				if (!"-".equals(t.cls)) {
					list.put(o("recommend_type", 9, "logo", pic("topic_" + t.code), "recommend_obj", o("topic_code", t.code)));
				}
			}
		}
		if ((only == 0 || only == 3) && !hot.isEmpty()) {
			list.put(o("recommend_type", 3, "logo", pic("star_" + hot.get(0).userId), "recommend_obj", new JSONObject()));
		}
		return list;
	}

	JSONObject recommendsByType(JSONObject q, Ctx c) throws Exception {
		int type = q.optInt("recommend_type");
		return o("result", 0, "recommend_list", type <= 0 ? new JSONArray() : recommends(type));
	}

	// ---------------------------------------------------------------- works

	/** 94: how much of a resumable upload is stored, 0 if new. */
	JSONObject fileLength(JSONObject q, Ctx c) throws Exception {
		String key = q.optString("file_path");
		File f = key.isEmpty() ? null : file(key);
		return o("result", 0, "file_length", f != null && f.isFile() ? f.length() : 0L);
	}

	/** 85/91: comments by others on the user's works that the user has not read yet. */
	JSONObject noreadComments(JSONObject q, Ctx c) throws Exception {
		int n = 0;
		for (Work w : worksOf(q.optString("user_id"))) {
			n += w.unread;
		}
		return o("result", 0, "no_read_Comment_count", n);
	}

	JSONObject worksInfo(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		return w == null ? r(201) : o("result", 0, "works_info", work(w, q.optString("user_id")));
	}

	/** The works a viewer may see of an author: all of them for the author, the open ones for others. */
	List<Work> visibleWorks(String author, String viewer) {
		List<Work> list = new ArrayList<Work>();
		for (Work w : worksOf(author)) {
			if (w.open == 1 || author.equals(viewer)) {
				list.add(w);
			}
		}
		return list;
	}

	/** 23 and 229 (same path), and 258. */
	JSONObject authorWorks(JSONObject q, Ctx c) throws Exception {
		JSONObject reply = r(0);
		JSONArray list = new JSONArray();
		for (Work w : page(visibleWorks(q.optString("author_id"), q.optString("user_id")), q, reply)) {
			list.put(work(w, q.optString("user_id")));
		}
		return reply.put("works_info_list", list);
	}

	JSONObject worksDetailList(JSONObject q, Ctx c) throws Exception {
		JSONObject reply = r(0);
		JSONArray list = new JSONArray();
		for (Work w : page(visibleWorks(q.optString("author_id"), q.optString("user_id")), q, reply)) {
			JSONArray cs = new JSONArray();
			for (Comment cm : commentsOf(w.id)) {
				cs.put(comment(cm));
			}
			list.put(o("works_info", work(w, q.optString("user_id")), "comment_list", cs));
		}
		return reply.put("works_comment_list", list);
	}

	JSONObject listen(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		if (w == null) {
			return r(201);
		}
		w.listens++;
		return o("result", 0, "listen_count", w.listens);
	}

	JSONObject deleteWorks(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		if (w == null || !w.userId.equals(q.optString("user_id"))) {
			return r(1);
		}
		works.remove(w.id);
		for (Iterator<Comment> it = comments.values().iterator(); it.hasNext();) {
			if (it.next().workId == w.id) {
				it.remove();
			}
		}
		return r(0);
	}

	JSONObject setShare(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		if (w == null) {
			return r(201);
		}
		w.shareKey = q.optString("md5");
		return r(0);
	}

	/** 29: one encouragement a user a work a day, for one of the user's flowers; 2 when the user has none left. */
	JSONObject encourage(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		User u = user(q.optString("user_id"));
		if (w == null) {
			return o("result", 201, "encourage_info", "作品已删除");
		}
		String key = q.optString("user_id") + "@" + day(System.currentTimeMillis());
		if (u == null || w.encouragedToday.contains(key)) {
			return o("result", 1, "encourage_info", u == null ? "请先登录" : "今天已经赞过了");
		}
		if (u.flowers <= 0) {
			return o("result", 2, "encourage_info", "鲜花不够了");
		}
		u.flowers--;
		w.encouragedToday.add(key);
		int type = q.optInt("encourage_type", 1);
		Integer n = w.encourage.get(type);
		w.encourage.put(type, n == null ? 1 : n + 1);
		return o("result", 0, "encourage_info", "赞成功");
	}

	JSONObject worksTypes(JSONObject q, Ctx c) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] t : cat.worksTypes) {
			list.put(o("works_type_code", t[1], "works_type_name", t[2]));
		}
		return o("result", 0, "works_type_list", list);
	}

	JSONObject worksByType(JSONObject q, Ctx c) throws Exception {
		List<Work> all = new ArrayList<Work>();
		for (Work w : openWorks()) {
			if (w.typeCode.equals(q.optString("works_type_code"))) {
				all.add(w);
			}
		}
		JSONObject reply = r(0);
		List<Work> shown = page(all, q, reply);
		return reply.put("board_list", board(shown, all.indexOf(shown.isEmpty() ? null : shown.get(0)) + 1));
	}

	List<Work> worksOfSong(String code) {
		List<Work> list = new ArrayList<Work>();
		for (Work w : hotWorks()) {
			if (w.mediaCode.equals(code)) {
				list.add(w);
			}
		}
		return list;
	}

	JSONObject userWorkBySong(JSONObject q, Ctx c) throws Exception {
		for (Work w : worksOfSong(q.optString("media_code"))) {
			if (w.userId.equals(q.optString("user_id"))) {
				return o("result", 0, "user_works_info", nwork(w));
			}
		}
		return r(cat.songs.containsKey(q.optString("media_code")) ? 0 : 1);
	}

	/** 232: works of a song; order_type 1 newest first, otherwise most listened first. */
	JSONObject worksBySong(JSONObject q, Ctx c) throws Exception {
		List<Work> all = worksOfSong(q.optString("media_code"));
		if (q.optInt("order_type") == 1) {
			Collections.sort(all, new Comparator<Work>() {
				public int compare(Work a, Work b) {
					return b.id - a.id;
				}
			});
		}
		JSONObject reply = r(0);
		JSONArray list = new JSONArray();
		for (Work w : page(all, q, reply)) {
			list.put(nwork(w));
		}
		return reply.put("works_list", list);
	}

	JSONObject downloadCount(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		return w == null ? r(201) : o("result", 0, "downloadCount", w.downloads);
	}

	JSONObject saveDownload(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		if (w != null) {
			w.downloads++;
		}
		return o("result", w != null);
	}

	JSONObject addComment(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		User u = user(q.optString("user_id"));
		if (w == null) {
			return r(201);
		}
		if (u == null || q.optString("comment_text").trim().isEmpty()) {
			return r(1);
		}
		Comment cm = new Comment();
		cm.id = nextComment++;
		cm.workId = w.id;
		cm.userId = u.id;
		cm.text = q.optString("comment_text");
		cm.nick = q.optString("nick_name", u.nick);
		cm.logo = q.optString("logo", u.logo);
		cm.sex = q.optString("sex", u.sex);
		cm.time = System.currentTimeMillis();
		comments.put(cm.id, cm);
		if (!u.id.equals(w.userId)) {
			w.unread++;
		}
		return o("result", 0, "comment_id", String.valueOf(cm.id));
	}

	JSONObject commentReply(JSONObject q, Ctx c) throws Exception {
		Comment cm = comments.get(id(q, "comment_id"));
		User u = user(q.optString("user_id"));
		if (cm == null || u == null || q.optString("reply_text").trim().isEmpty()) {
			return r(1);
		}
		Reply rp = new Reply();
		rp.id = nextReply++;
		rp.userId = u.id;
		rp.text = q.optString("reply_text");
		rp.nick = q.optString("nick_name", u.nick);
		rp.logo = q.optString("logo", u.logo);
		rp.sex = q.optString("sex", u.sex);
		rp.replyNick = q.optString("reply_nick_name", cm.nick);
		rp.replyReplyId = q.optInt("reply_reply_id");
		rp.time = System.currentTimeMillis();
		cm.replies.add(rp);
		return o("result", 0, "reply_id", String.valueOf(rp.id));
	}

	/** 27: the author reading the comments of a work marks them read. */
	JSONObject worksComments(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		if (w == null) {
			return r(201);
		}
		if (w.userId.equals(q.optString("user_id"))) {
			w.unread = 0;
		}
		JSONObject reply = r(0);
		JSONArray list = new JSONArray();
		for (Comment cm : page(commentsOf(w.id), q, reply)) {
			list.put(comment(cm));
		}
		return reply.put("comment_list", list);
	}

	/** 28: the commenter reading the replies marks them read. */
	JSONObject commentReplies(JSONObject q, Ctx c) throws Exception {
		Comment cm = comments.get(id(q, "comment_id"));
		if (cm == null) {
			return r(1);
		}
		JSONObject reply = r(0);
		JSONArray list = new JSONArray();
		for (Reply rp : page(cm.replies, q, reply)) {
			if (cm.userId.equals(q.optString("user_id"))) {
				rp.read = true;
			}
			list.put(o("reply_id", String.valueOf(rp.id), "reply_user_nick_name", rp.nick, "reply_user_logo", rp.logo,
					"time_stamp", time(rp.time), "reply_text", rp.text, "reply_user_id", rp.userId, "reply_user_sex", rp.sex,
					"reply_nick_name", rp.replyNick));
		}
		return reply.put("comment_info", comment(cm)).put("reply_list", list);
	}

	/** 87/89/60: board_type "new" (newest), "hot", "user_ace" and "all" (most listened), "random_look" (shuffled). */
	JSONObject board(JSONObject q, Ctx c) throws Exception {
		String type = q.optString("board_type");
		List<Work> all = "hot".equals(type) || "user_ace".equals(type) || "all".equals(type) ? hotWorks() : openWorks();
		if ("random_look".equals(type)) {
			Collections.shuffle(all, random);
		}
		JSONObject reply = r(0);
		List<Work> shown = page(all, q, reply);
		return reply.put("board_list", board(shown, all.isEmpty() || shown.isEmpty() ? 1 : all.indexOf(shown.get(0)) + 1));
	}

	JSONObject searchWorks(JSONObject q, Ctx c) throws Exception {
		String key = q.optString("condition");
		List<Work> all = new ArrayList<Work>();
		for (Work w : openWorks()) {
			if (!key.isEmpty() && (w.name.contains(key) || user(w.userId).nick.contains(key))) {
				all.add(w);
			}
		}
		JSONObject reply = r(0);
		return reply.put("works_list", board(page(all, q, reply), 1));
	}

	/** 133: a logo per board, the author's picture of the board's first work when there is one. */
	JSONObject boardLogos(JSONObject q, Ctx c) throws Exception {
		JSONArray list = new JSONArray();
		String[][] boards = {{"star_day", "hot"}, {"hot", "hot"}, {"new", "new"}};
		for (String[] b : boards) {
			List<Work> l = "hot".equals(b[1]) ? hotWorks() : openWorks();
			String logo = l.isEmpty() ? "" : user(l.get(0).userId).logo;
			list.put(o("board_type", b[0], "board_top_logo", logo.isEmpty() ? pic("board_" + b[0]) : logo));
		}
		return o("result", 0, "board_top_logo_list", list);
	}

	JSONObject specials(JSONObject q, Ctx c) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] s : cat.specials) {
			list.put(o("special_id", Integer.parseInt(s[1]), "special_name", s[2], "special_logo", pic("special_" + s[1]),
					"special_info", s[4], "special_type", s[3]));
		}
		return o("result", 0, "works_special_list", list);
	}

	JSONObject specialWorks(JSONObject q, Ctx c) throws Exception {
		List<Work> all = new ArrayList<Work>();
		for (String[] s : cat.specials) {
			if (s[1].equals(q.optString("special_id"))) {
				for (Work w : hotWorks()) {
					if (("," + s[5] + ",").contains("," + w.mediaCode + ",")) {
						all.add(w);
					}
				}
			}
		}
		JSONObject reply = r(0);
		List<Work> shown = page(all, q, reply);
		return reply.put("board_list", board(shown, shown.isEmpty() ? 1 : all.indexOf(shown.get(0)) + 1));
	}

	// ---------------------------------------------------------------- activities and votes

	JSONObject activityList(JSONObject q, Ctx c) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] a : cat.activities) {
			list.put(activity(a));
		}
		return o("result", 0, "activity_module_list", list);
	}

	JSONObject zoneList(JSONObject q, Ctx c) throws Exception {
		String[] a = findActivity(q.optString("activity_code"));
		JSONArray list = new JSONArray();
		for (String[] z : a == null ? new ArrayList<String[]>() : zonesOf(a[1])) {
			list.put(o("activity_code", a[1], "zone_code", z[2], "zone_name", z[3], "zone_logo", pic("zone_" + z[2]),
					"zone_url", zoneUrl(z), "activity_make", z[4], "make_desc", z[3], "board_order_type", "1",
					"group_count", teachersOf(a[1]).length(), "group_code", "", "order_type", 1));
		}
		return o("result", a == null ? 1 : 0, "activity_zone_list", list);
	}

	/** Whether the work was uploaded into the activity (and the zone and group, when given). */
	boolean inActivity(Work w, String activity, String zone, String group) {
		for (JSONObject a : activitiesOf(w)) {
			if (a != null && a.optString("activity_code").equals(activity) && (zone.isEmpty() || a.optString("zone_code").equals(zone))
					&& (group.isEmpty() || a.optString("group_code").equals(group))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 122 (and 215 by teacher): the works uploaded into a zone (and group or teacher), most voted first (order_type
	 * 2 fewest, 3 newest, 4 oldest first). The flags (0 = yes) follow the activity's dates, the zone's make and the
	 * viewer's sign-ups: a sign-up zone (make 1) takes uploads from those signed up in it.
	 */
	JSONObject zoneWorks(JSONObject q, Ctx c) throws Exception {
		final String[] a = findActivity(q.optString("activity_code"));
		if (a == null) {
			return r(1);
		}
		String zone = q.optString("zone_code"), key = q.optString("condition"), group = q.optString("group_code");
		group = "search".equals(group) ? "" : group.isEmpty() ? q.optString("teacher_code") : group;
		List<Work> all = new ArrayList<Work>();
		for (Work w : openWorks()) {
			if (inActivity(w, a[1], zone, group) && (key.isEmpty() || w.name.contains(key) || user(w.userId).nick.contains(key))) {
				all.add(w);
			}
		}
		final int order = q.optInt("order_type", 1);
		if (order != 3) {
			Collections.sort(all, new Comparator<Work>() {
				public int compare(Work x, Work y) {
					int d = votesFor(y.id, a[1]) - votesFor(x.id, a[1]);
					return order == 4 ? (int) Math.signum(x.time - y.time) : order == 2 ? -d : d;
				}
			});
		}
		User viewer = user(q.optString("user_id"));
		String[] z = findZone(a[1], zone);
		int make = z == null ? 0 : Integer.parseInt(z[4]);
		boolean open = running(a) && make != 0;
		SignUp mine = viewer == null ? null : signUp(viewer.id, a[1]);
		boolean signed = mine != null && z != null && mine.zone.equals(z[2]);
		JSONArray joined = new JSONArray();
		if (mine != null) {
			String[] mz = findZone(a[1], mine.zone);
			joined.put(o("activity_make", mine.make, "zone_code", mine.zone, "zone_name", mz == null ? "" : mz[3]));
		}
		JSONObject reply = o("result", 0, "if_user_have_logo", viewer != null && !viewer.logo.isEmpty() ? 1 : 0,
				"if_allow_upload", open && (make != 1 || signed) ? 0 : 1, "order_type", order,
				"if_restrict_sctivity_song", z != null && !"-".equals(z[6]) ? 1 : 0, "if_allow_vote", open ? 0 : 1,
				"group_code", q.optString("group_code"), "teacher_code", q.optString("teacher_code"),
				"if_allow_sing_up", open ? 0 : 1,
				"activity_zone_infos", o("activity_code", a[1], "zone_code", z == null ? "" : z[2], "zone_name", z == null ? "" : z[3],
						"activity_name", a[2], "activity_make", z == null ? "" : z[4], "rule_url", url("resources/rule/" + a[1] + ".html"),
						"activity_infos", a[8], "activity_agreement", a[8],
						"if_allow_attend_zone", mine == null || signed ? 0 : 1, "progress_desc", "",
						"progress_url", url("resources/rule/" + a[1] + ".html")),
				"user_activity_infos", joined, "activity_make_groups", groups(a[1]));
		JSONArray list = new JSONArray();
		for (Work w : page(all, q, reply)) {
			User u = user(w.userId);
			list.put(o("user_id", u.id, "works_id", w.id, "media_code", w.mediaCode, "works_media_url", url(w.path),
					"works_name", w.name, "name", u.nick, "logo", u.logo, "vote_count", String.valueOf(votesFor(w.id, a[1])),
					"if_mv", w.mv, "works_mv_url", url(w.mvUrl)));
		}
		return reply.put("activity_zone_works_list", list);
	}

	/** 124: 0 ok, 1 activity closed, 2 already voted for it today, 3 own work, 4 daily limit (kalaok.vote.daily). */
	JSONObject vote(JSONObject q, Ctx c) throws Exception {
		String[] a = findActivity(q.optString("activity_code"));
		Work w = works.get(id(q, "works_id"));
		User u = user(q.optString("user_id"));
		if (u == null || w == null) {
			return r(100);
		}
		String now = time(System.currentTimeMillis()), today = day(System.currentTimeMillis());
		if (a == null || !"1".equals(a[3]) || now.compareTo(a[4]) < 0 || now.compareTo(a[5]) > 0) {
			return r(1);
		}
		if (w.userId.equals(u.id)) {
			return r(3);
		}
		int todays = 0;
		for (Vote v : votes) {
			if (v.userId.equals(u.id) && v.day.equals(today) && v.activity.equals(a[1])) {
				if (v.workId == w.id) {
					return r(2);
				}
				todays++;
			}
		}
		if (todays >= intSetting("vote.daily", 5)) {
			return r(4);
		}
		Vote v = new Vote();
		v.userId = u.id;
		v.workId = w.id;
		v.activity = a[1];
		v.zone = q.optString("zone_code");
		v.make = q.optString("activity_make");
		v.day = today;
		votes.add(v);
		return r(0);
	}

	JSONObject worksActivity(JSONObject q, Ctx c) throws Exception {
		Work w = works.get(id(q, "works_id"));
		if (w == null) {
			return r(201);
		}
		for (JSONObject a : activitiesOf(w)) {
			String[] act = a == null ? null : findActivity(a.optString("activity_code"));
			if (act != null) {
				return o("result", 0, "works_activity_info", o("works_id", w.id, "activity_code", act[1],
						"zone_code", a.optString("zone_code"), "activity_make", a.optString("activity_make"),
						"vote_count", votesFor(w.id, act[1]), "activity_name", act[2]));
			}
		}
		return o("result", 0, "works_activity_info", o("works_id", w.id, "activity_code", ""));
	}

	// ---------------------------------------------------------------- activities, contests, find sound, daily star, search keys:
	// 123 sing_up_activity, 125 activate_user, 126 query_if_activate, 129 query_user_activitys, 201 query_activity_restrict_songs,
	// 206 query_activity_make_if_start, 215/216 query_activity_teacher_remark / teacher_remark_vote, 218 query_star_list,
	// 228 query_activity_elements, 257 province_city_restrict, 1001/1002 vote-system/player/info and vote (the vote host),
	// 204 works/query_star_day_works, 240 search/recommend_key, 241 search/add_search_log

	/** A user's sign-up for an activity's zone (123). */
	static class SignUp {
		String userId, activity, zone, make, name, sex, place, phone;
	}

	final List<SignUp> signUps = new ArrayList<SignUp>();
	/** Users who gave a locked activity's activation code (125): "user&activity" to the phone given. */
	final Map<String, String> activations = new LinkedHashMap<String, String>();
	/** Votes on the vote host (1002): user id, player's phone id, day. */
	final List<String[]> playerVotes = new ArrayList<String[]>();

	private void registerActivities() {
		on("activity_module/sing_up_activity", this::signUp);
		on("activity_module/activate_user", this::activate);
		on("activity_module/query_if_activate", (q, c) -> {
			String[] a = findActivity(q.optString("activity_code"));
			return r(a != null && ("-".equals(a[7]) || activations.containsKey(q.optString("user_id") + "&" + a[1])) ? 0 : 1);
		});
		on("activity_module/query_user_activitys", this::userActivities);
		on("activity_module/query_activity_restrict_songs", this::restrictSongs);
		on("activity_module/query_activity_make_if_start", this::makesStarted);
		on("activity_module/query_activity_teacher_remark", (q, c) -> {
			String[] a = findActivity(q.optString("activity_code"));
			return a == null ? r(1) : zoneWorks(q, c).put("teacher_list", teachersOf(a[1]));
		});
		on("activity_module/teacher_remark_vote", this::vote);
		on("activity_module/query_star_list", (q, c) -> {
			String[] a = findActivity(q.optString("activity_code"));
			return o("result", a == null ? 1 : 0, "star_list", a == null ? new JSONArray() : teachersOf(a[1]));
		});
		on("activity_module/query_activity_elements", this::activityElements);
		on("system/province_city_restrict", this::provinces);
		on("vote-system/player/info", this::players);
		on("vote-system/player/vote", this::playerVote);
		on("works/query_star_day_works", this::dailyStar);
		on("search/recommend_key", this::recommendKeys);
		stored("search/add_search_log");
	}

	boolean running(String[] a) {
		String now = time(System.currentTimeMillis());
		return a != null && "1".equals(a[3]) && now.compareTo(a[4]) >= 0 && now.compareTo(a[5]) <= 0;
	}

	List<String[]> zonesOf(String activity) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] z : cat.zones) {
			if (z[1].equals(activity)) {
				list.add(z);
			}
		}
		return list;
	}

	String[] findZone(String activity, String zone) {
		for (String[] z : zonesOf(activity)) {
			if (z[2].equals(zone)) {
				return z;
			}
		}
		return null;
	}

	String zoneUrl(String[] z) {
		return "-".equals(z[5]) ? "" : url("resources/help/" + z[5]);
	}

	/** The activity's teachers (find sound) or stars (superstar), as 215 and 218 list them. */
	JSONArray teachersOf(String activity) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] t : cat.teachers) {
			if (t[1].equals(activity)) {
				list.put(o("teacher_code", t[2], "teacher_name", t[3], "teacher_logo", pic("teacher_" + t[2]), "teacher_desc", t[4]));
			}
		}
		return list;
	}

	/** The groups a zone's works are entered in: the activity's teachers, each ranked by votes or time. */
	JSONArray groups(String activity) throws Exception {
		JSONArray list = new JSONArray(), teachers = teachersOf(activity);
		for (int i = 0; i < teachers.length(); i++) {
			JSONObject t = teachers.getJSONObject(i);
			list.put(o("group_code", t.getString("teacher_code"), "group_name", t.getString("teacher_name"), "activity_make_group_orders",
					new JSONArray().put(o("order_type", 1, "order_name", "最热")).put(o("order_type", 3, "order_name", "最新"))));
		}
		return list;
	}

	/** The activity's elements by type: [{element_type, elements:[{element_id, element_name, element_value}]}]. */
	JSONArray elements(String activity) throws Exception {
		Map<String, JSONArray> byType = new LinkedHashMap<String, JSONArray>();
		for (String[] e : cat.elements) {
			if (e[1].equals(activity)) {
				byType.computeIfAbsent(e[2], k -> new JSONArray()).put(o("element_id", Integer.parseInt(e[3]), "element_name", e[4],
						"element_value", e[5].startsWith("resources/") ? url(e[5]) : e[5]));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> t : byType.entrySet()) {
			list.put(o("element_type", t.getKey(), "elements", t.getValue()));
		}
		return list;
	}

	/** The upload_activity_list of a seed work: activity, zone and teacher. */
	JSONArray entry(String... f) throws Exception {
		String[] z = findZone(f[0], f[1]);
		return new JSONArray().put(o("activity_code", f[0], "zone_code", f[1], "activity_make", z == null ? "" : z[4],
				"group_code", f.length > 2 ? f[2] : ""));
	}

	SignUp signUp(String userId, String activity) {
		for (SignUp s : signUps) {
			if (s.userId.equals(userId) && s.activity.equals(activity)) {
				return s;
			}
		}
		return null;
	}

	/** 123: 0 signed up, 1 already signed up for the activity; 100 when the zone takes no sign-ups now. */
	JSONObject signUp(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		String[] a = findActivity(q.optString("activity_code"));
		String[] z = a == null ? null : findZone(a[1], q.optString("zone_code"));
		if (u == null || z == null || !running(a) || !"1".equals(z[4])) {
			return r(100);
		}
		if (signUp(u.id, a[1]) != null) {
			return r(1);
		}
		SignUp s = new SignUp();
		s.userId = u.id;
		s.activity = a[1];
		s.zone = z[2];
		s.make = z[4];
		s.name = q.optString("name");
		s.sex = q.optString("sex");
		s.place = q.optString("native_place");
		s.phone = q.optString("phone");
		signUps.add(s);
		return r(0);
	}

	/** 125: the activation code of a locked activity, with a phone, opens it for the user. */
	JSONObject activate(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		String[] a = findActivity(q.optString("activity_code"));
		if (u == null || a == null || q.optString("phone").isEmpty() || !a[7].equals(q.optString("code"))) {
			return r(1);
		}
		activations.put(u.id + "&" + a[1], q.optString("phone"));
		return r(0);
	}

	/**
	 * 129: the running contests (zones, find sound, children) whose zones take the song now: open zones, sign-up
	 * zones the user signed up in, zones whose song list has it; user_activity_list gives each one's share text
	 * (in the same order), where demo1 stands for the user's nick name and demo2 for the song.
	 */
	JSONObject userActivities(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		String media = q.optString("media_code");
		JSONArray mine = new JSONArray(), all = new JSONArray();
		for (String[] a : cat.activities) {
			if (u == null || !running(a) || !",1,4,10,".contains("," + a[6] + ",")) {
				continue;
			}
			SignUp s = signUp(u.id, a[1]);
			JSONArray zones = new JSONArray();
			for (String[] z : zonesOf(a[1])) {
				if ("0".equals(z[4]) || !"-".equals(z[5]) || "1".equals(z[4]) && (s == null || !s.zone.equals(z[2]))
						|| !"-".equals(z[6]) && !("," + z[6] + ",").contains("," + media + ",")) {
					continue;
				}
				zones.put(o("zone_code", z[2], "zone_name", z[3], "zone_make", z[4], "zone_share_info", share(a, z),
						"activity_make_groups", groups(a[1])));
			}
			if (zones.length() > 0) {
				JSONObject first = zones.getJSONObject(0);
				mine.put(o("activity_code", a[1], "activity_name", a[2], "zone_code", first.get("zone_code"),
						"activity_make", first.get("zone_make"), "share_info", share(a, null)));
				all.put(o("activity_code", a[1], "activity_name", a[2], "activity_zone_list", zones));
			}
		}
		return o("result", u == null ? 1 : 0, "share_info", "demo1在#爱唱K#唱了《demo2》，快来听听吧！", "user_activity_list", mine,
				"user_all_activity_list", all);
	}

	String share(String[] a, String[] z) {
		return "demo1参加了" + a[2] + (z == null ? "" : "·" + z[3]) + "，唱了《demo2》，快来为我投票！";
	}

	/** 201: the songs a zone takes, when it names them. */
	JSONObject restrictSongs(JSONObject q, Ctx c) throws Exception {
		String[] z = findZone(q.optString("activity_code"), q.optString("zone_code"));
		List<Catalogue.Song> all = new ArrayList<Catalogue.Song>();
		for (String code : z == null || "-".equals(z[6]) ? new String[0] : z[6].split(",")) {
			if (cat.songs.containsKey(code)) {
				all.add(cat.songs.get(code));
			}
		}
		JSONObject reply = o("result", z == null ? 1 : 0);
		JSONArray list = new JSONArray();
		for (Catalogue.Song s : page(all, q, reply)) {
			list.put(o("media_code", s.code, "media_name", s.name, "singer_name", cat.singerOf(s).name));
		}
		return reply.put("activity_song_list", list);
	}

	/** 206: if_start 0 for each asked make that a zone of the running activity (in the zone, when given) has. */
	JSONObject makesStarted(JSONObject q, Ctx c) throws Exception {
		String[] a = findActivity(q.optString("activity_code"));
		JSONArray asked = q.optJSONArray("activity_make_list"), list = new JSONArray();
		for (int i = 0; asked != null && i < asked.length(); i++) {
			boolean started = false;
			for (String[] z : a == null || !running(a) ? new ArrayList<String[]>() : zonesOf(a[1])) {
				started |= (q.optString("zone_code").isEmpty() || z[2].equals(q.optString("zone_code")))
						&& Integer.parseInt(z[4]) == Integer.parseInt(asked.getString(i));
			}
			list.put(o("activity_make", asked.getString(i), "if_start", started ? 0 : 1));
		}
		return o("result", a == null ? 1 : 0, "if_start_results", list);
	}

	/** 228: a postcard activity's elements and the most listened works to send. */
	JSONObject activityElements(JSONObject q, Ctx c) throws Exception {
		String[] a = findActivity(q.optString("activity_code"));
		JSONArray works = new JSONArray();
		List<Work> hot = hotWorks();
		for (Work w : hot.subList(0, Math.min(3, hot.size()))) {
			works.put(work(w, ""));
		}
		return o("result", a == null ? 1 : 0, "recommend_works_list", works, "elements_list", a == null ? new JSONArray() : elements(a[1]));
	}

	/** 257: the provinces and cities a zone's sign-up is open to ("activity:zone"); none when it is open to all. */
	JSONObject provinces(JSONObject q, Ctx c) throws Exception {
		String[] n = q.optString("restrictName").split(":", 2);
		String[] z = n.length == 2 ? findZone(n[0], n[1]) : null;
		JSONArray list = new JSONArray();
		String[] ps = z == null || "-".equals(z[7]) ? new String[0] : z[7].split(";");
		for (int i = 0; i < ps.length; i++) {
			String[] p = ps[i].split("=", 2);
			String code = String.format("%02d", i + 1);
			JSONArray cities = new JSONArray();
			String[] cs = p.length > 1 ? p[1].split(",") : new String[0];
			for (int j = 0; j < cs.length; j++) {
				cities.put(o("provinceCode", code + String.format("%02d", j + 1), "provinceName", cs[j]));
			}
			list.put(o("province", o("provinceCode", code, "provinceName", p[0]), "citys", cities));
		}
		return o("result", z == null ? 1 : 0, "provinceAreas", list);
	}

	int playerVotesFor(String phone) {
		int n = 0;
		for (String[] v : playerVotes) {
			n += v[1].equals(phone) ? 1 : 0;
		}
		return n;
	}

	/** 1001: the vote host's players of an event (any, when none is given), most voted first, by province and name. */
	JSONObject players(JSONObject q, Ctx c) throws Exception {
		String event = q.optString("event_id"), province = q.optString("province_name"), key = q.optString("condition");
		List<String[]> ranked = new ArrayList<String[]>();
		for (String[] p : cat.players) {
			if (event.isEmpty() || p[1].equals(event)) {
				ranked.add(p);
			}
		}
		Collections.sort(ranked, (x, y) -> playerVotesFor(y[2]) - playerVotesFor(x[2]));
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String[] p : ranked) {
			if ((province.isEmpty() || p[4].equals(province)) && (key.isEmpty() || p[3].contains(key) || p[2].contains(key))) {
				all.add(o("cityName", p[5], "eventId", p[1], "phoneId", p[2], "playerDesc", p[6], "playerName", p[3],
						"playerPicture", pic("player_" + p[2]), "provinceName", p[4], "rank", ranked.indexOf(p) + 1,
						"voteNum", playerVotesFor(p[2])));
			}
		}
		JSONObject reply = r(0);
		return reply.put("player_info", new JSONArray(page(all, q, reply)));
	}

	/** 1002: 0 voted, 1 no such player (or event closed), 2 already voted for the player today. */
	JSONObject playerVote(JSONObject q, Ctx c) throws Exception {
		User u = user(q.optString("user_id"));
		String phone = q.optString("phone_id"), event = q.optString("event_id"), today = day(System.currentTimeMillis());
		String[] player = null;
		for (String[] p : cat.players) {
			player = p[2].equals(phone) && (event.isEmpty() || p[1].equals(event)) ? p : player;
		}
		if (u == null || player == null || !running(findActivity(player[1]))) {
			return r(1);
		}
		for (String[] v : playerVotes) {
			if (v[0].equals(u.id) && v[1].equals(phone) && v[2].equals(today)) {
				return r(2);
			}
		}
		playerVotes.add(new String[] {u.id, phone, today});
		return r(0);
	}

	/**
	 * 204: query_type day_star lists the open works by listens, the day's star first; history_star each day's
	 * most listened work, the latest day first. The daily star activity (module type 7) describes the board.
	 */
	JSONObject dailyStar(JSONObject q, Ctx c) throws Exception {
		String type = q.optString("query_type");
		List<Work> all = hotWorks();
		if ("history_star".equals(type)) {
			Map<String, Work> best = new LinkedHashMap<String, Work>();
			for (Work w : all) {
				best.putIfAbsent(day(w.time), w);
			}
			all = new ArrayList<Work>(best.values());
			Collections.sort(all, (x, y) -> Long.compare(y.time, x.time));
		}
		JSONObject info = new JSONObject();
		for (String[] a : cat.activities) {
			if ("7".equals(a[6])) {
				info = o("star_activity_code", a[1], "star_activity_name", a[2], "star_activity_logo", pic("activity_" + a[1]),
						"star_activity_infos", a[8], "star_activity_rule_url", url("resources/rule/" + a[1] + ".html"));
			}
		}
		JSONObject reply = o("result", 0, "query_type", type, "star_activity_info", info);
		List<Work> shown = page(all, q, reply);
		return reply.put("board_list", board(shown, shown.isEmpty() ? 1 : all.indexOf(shown.get(0)) + 1));
	}

	/**
	 * 240: the keys searched most (as 241 logged them) for the search type, then the catalogue's names of that
	 * type: accompaniments (0), the most listened works (1), MVs (2).
	 */
	JSONObject recommendKeys(JSONObject q, Ctx c) throws Exception {
		int type = q.optInt("search_type");
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JSONObject s : received("search/add_search_log")) {
			if (s.optInt("search_type") == type && !s.optString("relation_value").trim().isEmpty()) {
				counts.merge(s.optString("relation_value").trim(), 1, Integer::sum);
			}
		}
		List<String> keys = new ArrayList<String>(counts.keySet());
		Collections.sort(keys, (x, y) -> counts.get(y) - counts.get(x));
		if (type == 1) {
			for (Work w : hotWorks()) {
				keys.add(w.name);
			}
		} else {
			for (Catalogue.Song s : cat.songs.values()) {
				if (s.mv == (type == 2)) {
					keys.add(s.name);
				}
			}
		}
		JSONObject reply = r(0);
		JSONArray list = new JSONArray();
		for (String k : page(new ArrayList<String>(new LinkedHashSet<String>(keys)), q, reply)) {
			list.put(o("search_type", type, "relation_value", k));
		}
		return reply.put("search_key_recommend_list", list);
	}

	/** Removes the server's files (called when the server stops). */
	void deleteFiles() {
		delete(dataDir);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

}
