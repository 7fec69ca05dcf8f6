/*
 * Backend replacement (a small working stand-in for the app's server, written from the client's protocol):
 * the catalogue. It reads catalogue.txt (songs, singers, topics, MVs, lyrics, ..., and the users and works the
 * store starts with) and makes from it the files the server hands out: KSC lyric text, accompaniment MP3s, PNG
 * pictures and the gzipped SQLite files resources/db/tbl_song.db.gz, tbl_singer.db.gz and tbl_topic_song.db.gz.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/** Catalogue data read from catalogue.txt, and the files generated from it. */
public class Catalogue {

	/** Lyric timing: the first line starts here, the lines share the song's length, it ends TAIL_MS after. */
	static final int LEAD_MS = 2000, TAIL_MS = 2000;

	public static class Singer {
		public String id, name, spell, type, desc;
	}

	public static class Song {
		public String code, name, singerId, spell;
		public int fee, lengthMs;
		public boolean mv;
		public final List<String> lyrics = new ArrayList<String>();
	}

	public static class Topic {
		public String code, cls, name, desc, detail;
		public List<String> codes;
	}

	public final List<String[]> grades = new ArrayList<String[]>();
	public final Map<String, Singer> singers = new LinkedHashMap<String, Singer>();
	public final Map<String, Song> songs = new LinkedHashMap<String, Song>();
	public final Map<String, String> topicClasses = new LinkedHashMap<String, String>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<String[]> specials = new ArrayList<String[]>();
	public final List<String[]> worksTypes = new ArrayList<String[]>();
	public final List<String[]> activities = new ArrayList<String[]>();
	/** An activity's zones, its configured elements, teachers (or stars) and the vote host's players. */
	public final List<String[]> zones = new ArrayList<String[]>();
	public final List<String[]> elements = new ArrayList<String[]>();
	public final List<String[]> teachers = new ArrayList<String[]>();
	public final List<String[]> players = new ArrayList<String[]>();
	public final List<String[]> notices = new ArrayList<String[]>();
	public final Map<String, String[]> pages = new LinkedHashMap<String, String[]>();
	/** Seed records: users and works the server's store starts with. */
	public final List<String[]> users = new ArrayList<String[]>();
	public final List<String[]> works = new ArrayList<String[]>();

	private final Map<String, byte[]> cache = new LinkedHashMap<String, byte[]>();

	/** Reads the file named by the system property kalaok.catalogue, else catalogue.txt from the class path. */
	public static Catalogue load() throws IOException {
		String path = System.getProperty("kalaok.catalogue");
		InputStream in = path != null ? new FileInputStream(path) : Catalogue.class.getResourceAsStream("/catalogue.txt");
		if (in == null) {
			throw new IOException("catalogue.txt not found on the class path");
		}
		try {
			return parse(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
		} finally {
			in.close();
		}
	}

	static Catalogue parse(BufferedReader r) throws IOException {
		Catalogue c = new Catalogue();
		String line;
		while ((line = r.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			String kind = f[0];
			if ("grade".equals(kind)) {
				c.grades.add(f);
			} else if ("singer".equals(kind)) {
				Singer s = new Singer();
				s.id = f[1]; s.name = f[2]; s.spell = f[3]; s.type = f[4]; s.desc = f[5];
				c.singers.put(s.id, s);
			} else if ("song".equals(kind) || "mv".equals(kind)) {
				Song s = new Song();
				s.code = f[1]; s.name = f[2]; s.singerId = f[3]; s.spell = f[4];
				s.mv = "mv".equals(kind);
				s.fee = s.mv ? 0 : Integer.parseInt(f[5]);
				s.lengthMs = Integer.parseInt(f[s.mv ? 5 : 6]) * 1000;
				c.songs.put(s.code, s);
			} else if ("lyric".equals(kind)) {
				c.songs.get(f[1]).lyrics.add(f[2]);
			} else if ("topic_class".equals(kind)) {
				c.topicClasses.put(f[1], f[2]);
			} else if ("topic".equals(kind)) {
				Topic t = new Topic();
				t.code = f[1]; t.cls = f[2]; t.name = f[3]; t.desc = f[4]; t.detail = f[5];
				t.codes = Arrays.asList(f[6].split(","));
				c.topics.add(t);
			} else if ("special".equals(kind)) {
				c.specials.add(f);
			} else if ("works_type".equals(kind)) {
				c.worksTypes.add(f);
			} else if ("activity".equals(kind)) {
				c.activities.add(f);
			} else if ("zone".equals(kind)) {
				c.zones.add(f);
			} else if ("element".equals(kind)) {
				c.elements.add(f);
			} else if ("teacher".equals(kind)) {
				c.teachers.add(f);
			} else if ("player".equals(kind)) {
				c.players.add(f);
			} else if ("notice".equals(kind)) {
				c.notices.add(f);
			} else if ("page".equals(kind)) {
				c.pages.put(f[1], f);
			} else if ("user".equals(kind)) {
				c.users.add(f);
			} else if ("work".equals(kind)) {
				c.works.add(f);
			} else {
				throw new IOException("unknown catalogue record: " + line);
			}
		}
		for (String[] w : c.works) {
			boolean owner = false;
			for (String[] u : c.users) {
				owner |= u[1].equals(w[1]);
			}
			Song s = c.songs.get(w[2]);
			if (!owner || s == null || s.mv) {
				throw new IOException("work record needs a user record and a song: " + String.join("\t", w));
			}
		}
		return c;
	}

	public Singer singerOf(Song s) {
		Singer singer = singers.get(s.singerId);
		return singer != null ? singer : new Singer();
	}

	public Topic topic(String code) {
		for (Topic t : topics) {
			if (t.code.equals(code)) {
				return t;
			}
		}
		return null;
	}

	/** The grade name for an experience value: the last grade whose lowest value it reaches. */
	public String grade(int exp) {
		String name = "";
		for (String[] g : grades) {
			if (exp >= Integer.parseInt(g[1])) {
				name = g[2];
			}
		}
		return name;
	}

	/** The lowest experience value of the next grade, or of the top grade once reached. */
	public int nextGradeExp(int exp) {
		int next = 0;
		for (String[] g : grades) {
			next = Integer.parseInt(g[1]);
			if (next > exp) {
				break;
			}
		}
		return next;
	}

	// ---------------------------------------------------------------- generated files

	private synchronized byte[] cached(String key, Maker maker) throws Exception {
		byte[] b = cache.get(key);
		if (b == null) {
			b = maker.make();
			cache.put(key, b);
		}
		return b;
	}

	interface Maker {
		byte[] make() throws Exception;
	}

	/** The units a lyric line is sung in: each non-space character if the line has non-ASCII text, else each word. */
	static List<String> units(String line) {
		List<String> u = new ArrayList<String>();
		boolean wide = false;
		for (char ch : line.toCharArray()) {
			wide |= ch > 127;
		}
		if (wide) {
			for (char ch : line.toCharArray()) {
				if (ch != ' ') {
					u.add(String.valueOf(ch));
				}
			}
		} else {
			for (String w : line.trim().split(" +")) {
				u.add(w);
			}
		}
		return u;
	}

	static String time(int ms) {
		return String.format("%02d:%02d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000);
	}

	public int durationMs(Song s) {
		return s.lengthMs;
	}

	/** How long each lyric line lasts: the lines spread over the song. */
	int lineMs(Song s) {
		return (s.lengthMs - LEAD_MS - TAIL_MS) / Math.max(1, s.lyrics.size());
	}

	/** The KSC lyric file the app's util.KSCParser reads: karaoke.add('from', 'to', 'words', 'unit durations'); */
	public byte[] ksc(final Song s) throws Exception {
		return cached("ksc:" + s.code, new Maker() {
			public byte[] make() {
				StringBuilder b = new StringBuilder();
				b.append("karaoke := CreateKaraokeObject;\r\n");
				b.append("karaoke.rows := 2;\r\n");
				b.append("karaoke.clear;\r\n");
				b.append("karaoke.songname := '").append(s.name).append("';\r\n");
				b.append("karaoke.singer := '").append(singerOf(s).name).append("';\r\n");
				int from = LEAD_MS;
				for (String line : s.lyrics) {
					List<String> u = units(line);
					int each = (lineMs(s) - 200) / u.size();
					StringBuilder d = new StringBuilder();
					for (int i = 0; i < u.size(); i++) {
						d.append(i > 0 ? "," : "").append(each);
					}
					b.append("karaoke.add('").append(time(from)).append("', '").append(time(from + each * u.size()))
							.append("', '").append(line).append("', '").append(d).append("');\r\n");
					from += lineMs(s);
				}
				return b.toString().getBytes(StandardCharsets.UTF_8);
			}
		});
	}

	/**
	 * An MPEG-1 Layer III file (44.1 kHz, 64 kbit/s) playing a plain melody: one note per sung unit of
	 * the lyrics, a low drone before and after. Each granule carries a single spectral line, so the
	 * frames need only Huffman table 1 and no scale factors.
	 */
	public byte[] mp3(final Song s, final int channels) throws Exception {
		return cached("mp3:" + s.code + ":" + channels, new Maker() {
			public byte[] make() {
				int[] scale = {14, 16, 18, 21, 24, 28};
				int granules = durationMs(s) * 441 / 5760;
				int[] lines = new int[granules];
				int[] gains = new int[granules];
				int seed = s.code.hashCode();
				for (int g = 0; g < granules; g++) {
					int ms = g * 5760 / 441;
					lines[g] = 7;
					gains[g] = 186;
					int lineMs = lineMs(s), line = (ms - LEAD_MS) / lineMs;
					if (ms >= LEAD_MS && line < s.lyrics.size()) {
						int n = units(s.lyrics.get(line)).size();
						int unit = Math.min(n - 1, ((ms - LEAD_MS) % lineMs) * n / (lineMs - 200));
						lines[g] = scale[Math.abs((seed + line * 7 + unit * 3) % scale.length)];
						gains[g] = ((ms - LEAD_MS) % lineMs) >= lineMs - 200 ? 0 : 196;
					}
				}
				return Mp3.encode(lines, gains, channels);
			}
		});
	}

	/** A small PNG picture whose colours come from the key, so each thing has its own picture. */
	public byte[] png(final String key, final int size) throws Exception {
		return cached("png:" + key + ":" + size, new Maker() {
			public byte[] make() throws IOException {
				int h = key.hashCode();
				int c1 = 0x404040 | (h & 0xbfbfbf), c2 = 0x202020 | ((h >>> 8) & 0x9f9f9f) | 0x000080;
				BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < size; y++) {
					for (int x = 0; x < size; x++) {
						int dx = x - size / 2, dy = y - size / 3;
						boolean dot = dx * dx + dy * dy < size * size / 16;
						boolean band = y > size * 2 / 3;
						img.setRGB(x, y, dot || band ? c2 : c1);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return out.toByteArray();
			}
		});
	}

	/** resources/db/<name>.db.gz: a gzipped SQLite file with the table the app's util.*Database classes read. */
	public byte[] dbGz(final String name) throws Exception {
		if (!Arrays.asList("tbl_song", "tbl_singer", "tbl_topic_song").contains(name)) {
			return null;
		}
		return cached("db:" + name, new Maker() {
			public byte[] make() throws Exception {
				File f = File.createTempFile(name, ".db");
				f.delete();
				// org.xerial:sqlite-jdbc's driver, called directly (no DriverManager look-up)
				Driver sqlite = (Driver) Class.forName("org.sqlite.JDBC").getDeclaredConstructor().newInstance();
				Connection db = sqlite.connect("jdbc:sqlite:" + f.getAbsolutePath(), new Properties());
				try {
					Statement st = db.createStatement();
					st.execute("create table android_metadata (locale text)");
					st.execute("insert into android_metadata values ('zh_CN')");
					PreparedStatement ins;
					if ("tbl_song".equals(name)) {
						st.execute("create table tbl_song (media_code varchar, song_name varchar, song_spell varchar, player varchar, player_spell varchar)");
						ins = db.prepareStatement("insert into tbl_song values (?, ?, ?, ?, ?)");
						for (Song s : songs.values()) {
							if (!s.mv) {
								Singer singer = singerOf(s);
								row(ins, s.code, s.name, s.spell, singer.name, singer.spell);
							}
						}
					} else if ("tbl_singer".equals(name)) {
						st.execute("create table t_singer (singer_id varchar, singer_name varchar, singer_spell varchar, type varchar)");
						ins = db.prepareStatement("insert into t_singer values (?, ?, ?, ?)");
						for (Singer s : singers.values()) {
							row(ins, s.id, s.name, s.spell, s.type);
						}
					} else {
						st.execute("create table tbl_topic_song (topic_code varchar, media_code varchar, media_name varchar, singer_name varchar)");
						ins = db.prepareStatement("insert into tbl_topic_song values (?, ?, ?, ?)");
						for (Topic t : topics) {
							for (String code : t.codes) {
								Song s = songs.get(code);
								row(ins, t.code, code, s.name, singerOf(s).name);
							}
						}
					}
					ins.close();
					st.close();
				} finally {
					db.close();
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(out);
				gz.write(Files.readAllBytes(f.toPath()));
				gz.close();
				f.delete();
				return out.toByteArray();
			}
		});
	}

	private static void row(PreparedStatement ins, String... values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			ins.setString(i + 1, values[i]);
		}
		ins.executeUpdate();
	}

	/** The minimal MPEG-1 Layer III writer behind mp3(). */
	static class Mp3 {
		static final int FRAME_BYTES = 208; // 144 * 64000 / 44100, no padding

		static byte[] encode(int[] lines, int[] gains, int channels) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int sideBytes = channels == 1 ? 17 : 32;
			for (int g = 0; g + 1 < lines.length; g += 2) {
				byte[] frame = new byte[FRAME_BYTES];
				frame[0] = (byte) 0xFF;
				frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
				frame[2] = (byte) 0x50; // 64 kbit/s, 44.1 kHz, no padding
				frame[3] = (byte) (channels == 1 ? 0xC0 : 0x00); // mono or stereo
				Bits side = new Bits(frame, 4);
				Bits main = new Bits(frame, 4 + sideBytes);
				side.put(0, 9); // main_data_begin
				side.put(0, channels == 1 ? 5 : 3); // private bits
				side.put(0, 4 * channels); // scfsi
				for (int gr = 0; gr < 2; gr++) {
					int line = lines[g + gr], gain = gains[g + gr];
					for (int ch = 0; ch < channels; ch++) {
						int start = main.count();
						if (gain > 0) {
							for (int pair = 0; pair <= line / 2; pair++) {
								if (pair * 2 == line) {
									main.put(1, 2); // (1,0)
									main.put(0, 1); // sign +
								} else if (pair * 2 + 1 == line) {
									main.put(1, 3); // (0,1)
									main.put(0, 1);
								} else {
									main.put(1, 1); // (0,0)
								}
							}
						}
						side.put(main.count() - start, 12); // part2_3_length
						side.put(gain > 0 ? line / 2 + 1 : 0, 9); // big_values
						side.put(gain, 8); // global_gain
						side.put(0, 4); // scalefac_compress: no scale factors
						side.put(0, 1); // window_switching_flag: long blocks
						side.put(gain > 0 ? 1 : 0, 5); // table_select x3: Huffman table 1
						side.put(gain > 0 ? 1 : 0, 5);
						side.put(gain > 0 ? 1 : 0, 5);
						side.put(7, 4); // region0_count
						side.put(7, 3); // region1_count
						side.put(0, 3); // preflag, scalefac_scale, count1table_select
					}
				}
				out.write(frame, 0, frame.length);
			}
			return out.toByteArray();
		}
	}

	/** A big-endian bit writer into a byte array. */
	static class Bits {
		final byte[] buf;
		int pos; // in bits
		final int start;

		Bits(byte[] buf, int byteOffset) {
			this.buf = buf;
			this.pos = byteOffset * 8;
			this.start = pos;
		}

		void put(int value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				if (((value >> i) & 1) != 0) {
					buf[pos >> 3] |= (byte) (0x80 >> (pos & 7));
				}
				pos++;
			}
		}

		int count() {
			return pos - start;
		}
	}
}
