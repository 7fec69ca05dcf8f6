/*
 * Backend replacement (a small working stand-in for the app's server, written from the client's protocol):
 * the HTTP/1.1 server. Plain java.net.ServerSocket on 127.0.0.1, one thread per connection, one path router
 * bound to any number of ports (the app's SERVER_HOST port 80, FILE_HOST port 8080 and the vote port 8580).
 * Replies carry a reason phrase and an exact-case "Content-Length:" header, as the app's raw-socket client
 * (comm/LightHttp2) needs; JSON commands go to Backend, GETs are served from its files with Range support.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** The backend replacement's HTTP server: start() binds the ports, stop() closes them. */
public class BackendServer {

	private static final int MAX_BODY = 256 << 20;
	private static final int IDLE_MS = 30000;

	private final int[] requested;
	private final int[] bound;
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());
	private Backend backend;
	private volatile boolean running;

	/** Ports to listen on, in this order: server host, file host, vote host; 0 picks a free port. */
	public BackendServer(int... ports) {
		this.requested = ports.length == 0 ? new int[] {0} : ports.clone();
		this.bound = new int[requested.length];
	}

	/** Binds every port on 127.0.0.1 and starts accepting. The catalogue is read and its users and works stored here. */
	public synchronized void start() throws IOException {
		if (running) {
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		File dir = Files.createTempDirectory("kalaok-backend").toFile();
		backend = new Backend(Catalogue.load(), dir);
		running = true;
		try {
			for (int i = 0; i < requested.length; i++) {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requested[i]), 64);
				listeners.add(ss);
				bound[i] = ss.getLocalPort();
			}
		} catch (IOException e) {
			stop();
			throw e;
		}
		backend.base = System.getProperty("kalaok.base.url", "http://127.0.0.1:" + bound[0]);
		try {
			backend.seed();
		} catch (Exception e) {
			stop();
			throw new IOException("cannot load the catalogue's users and works", e);
		}
		for (final ServerSocket ss : listeners) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					accept(ss);
				}
			}, "backend-accept-" + ss.getLocalPort());
			t.setDaemon(true);
			t.start();
		}
	}

	/** Closes the ports and the open connections, and removes the uploaded files. */
	public synchronized void stop() {
		running = false;
		for (ServerSocket ss : listeners) {
			close(ss);
		}
		listeners.clear();
		synchronized (connections) {
			for (Socket s : connections) {
				close(s);
			}
			connections.clear();
		}
		if (backend != null) {
			backend.deleteFiles();
		}
	}

	/** The bound ports, in the order given to the constructor. */
	public int[] getPorts() {
		return bound.clone();
	}

	public int getPort() {
		return bound[0];
	}

	/** The base of the absolute URLs in replies, e.g. http://127.0.0.1:PORT */
	public String getBaseUrl() {
		return backend.base;
	}

	/** The store, for tests: e.g. getBackend().verifyCode(phone), getBackend().received("report/entry"). */
	public Backend getBackend() {
		return backend;
	}

	private void accept(ServerSocket ss) {
		while (running) {
			final Socket s;
			try {
				s = ss.accept();
			} catch (IOException e) {
				break;
			}
			connections.add(s);
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						serve(s);
					} catch (IOException e) {
						// the client went away
					} finally {
						connections.remove(s);
						close(s);
					}
				}
			}, "backend-conn-" + s.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// ---------------------------------------------------------------- HTTP

	static class Request {
		String method, target, path, version;
		final Map<String, String> headers = new LinkedHashMap<String, String>(); // lower-case names
		byte[] body = new byte[0];

		String header(String name) {
			String v = headers.get(name.toLowerCase(Locale.ROOT));
			return v == null ? "" : v;
		}
	}

	static class Response {
		int status = 200;
		String reason = "OK", type;
		byte[] body = new byte[0];
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		static Response of(int status, String reason, String type, byte[] body) {
			Response r = new Response();
			r.status = status;
			r.reason = reason;
			r.type = type;
			r.body = body;
			return r;
		}

		static Response json(int status, String reason, JSONObject o) {
			return of(status, reason, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serve(Socket s) throws IOException {
		s.setSoTimeout(IDLE_MS);
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = new BufferedOutputStream(s.getOutputStream());
		while (running) {
			Request req;
			try {
				req = read(in, out);
			} catch (SocketException e) {
				return;
			} catch (java.net.SocketTimeoutException e) {
				return;
			}
			if (req == null) {
				return;
			}
			Response resp;
			try {
				resp = route(req);
			} catch (Exception e) {
				e.printStackTrace();
				resp = Response.json(500, "Internal Server Error", error(255, String.valueOf(e)));
			}
			boolean close = "close".equalsIgnoreCase(req.header("Connection"))
					|| ("HTTP/1.0".equals(req.version) && !"keep-alive".equalsIgnoreCase(req.header("Connection")));
			write(out, resp, close, "HEAD".equals(req.method));
			if (close) {
				return;
			}
		}
	}

	/** One request, or null at the end of the stream. */
	static Request read(InputStream in, OutputStream out) throws IOException {
		String line = line(in);
		while (line != null && line.isEmpty()) {
			line = line(in);
		}
		if (line == null) {
			return null;
		}
		String[] parts = line.split(" ");
		if (parts.length < 2) {
			throw new IOException("bad request line: " + line);
		}
		Request r = new Request();
		r.method = parts[0].toUpperCase(Locale.ROOT);
		r.target = parts[1];
		r.version = parts.length > 2 ? parts[2] : "HTTP/1.0";
		String path = r.target.replaceFirst("^https?://[^/]*", "");
		int q = path.indexOf('?');
		r.path = (q >= 0 ? path.substring(0, q) : path).replaceAll("/+", "/").replaceAll("^/|/$", "");
		while ((line = line(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				r.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
		}
		if ("100-continue".equalsIgnoreCase(r.header("Expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		if (r.header("Transfer-Encoding").toLowerCase(Locale.ROOT).contains("chunked")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true) {
				String size = line(in);
				if (size == null) {
					throw new IOException("truncated chunked body");
				}
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while ((line = line(in)) != null && !line.isEmpty()) {
						// trailer
					}
					break;
				}
				if (body.size() + n > MAX_BODY) {
					throw new IOException("body too large");
				}
				body.write(exactly(in, n));
				line(in);
			}
			r.body = body.toByteArray();
		} else if (!r.header("Content-Length").isEmpty()) {
			long n = Long.parseLong(r.header("Content-Length"));
			if (n > MAX_BODY) {
				throw new IOException("body too large");
			}
			r.body = exactly(in, (int) n);
		}
		return r;
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] exactly(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int k = in.read(b, off, n - off);
			if (k < 0) {
				throw new IOException("truncated body");
			}
			off += k;
		}
		return b;
	}

	static void write(OutputStream out, Response r, boolean close, boolean head) throws IOException {
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(r.status).append(' ').append(r.reason).append("\r\n");
		h.append("Server: kalaok-backend\r\n");
		if (r.type != null) {
			h.append("Content-Type: ").append(r.type).append("\r\n");
		}
		for (Map.Entry<String, String> e : r.headers.entrySet()) {
			h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		h.append("Content-Length: ").append(r.body.length).append("\r\n");
		h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		if (!head) {
			out.write(r.body);
		}
		out.flush();
	}

	// ---------------------------------------------------------------- routing

	Response route(Request req) throws Exception {
		if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
			Backend.Resource res = backend.resource(req.path, req.target.replaceFirst("^[^?]*\\??", ""));
			return res == null ? notFound(req) : ranged(req, res);
		}
		if (!"POST".equals(req.method)) {
			return Response.json(405, "Method Not Allowed", error(405, "use GET or POST"));
		}
		String type = req.header("Content-Type");
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			return multipart(req, type);
		}
		String text = new String(req.body, StandardCharsets.UTF_8).trim();
		JSONObject body;
		try {
			body = new JSONObject(text.isEmpty() ? "{}" : text);
		} catch (JSONException e) {
			return backend.isCommand(req.path) ? Response.json(400, "Bad Request", error(255, "body is no JSON object")) : notFound(req);
		}
		JSONObject reply = backend.command(req.path, body, req.header("userId"));
		return reply == null ? notFound(req) : Response.json(200, "OK", reply);
	}

	static Response notFound(Request req) {
		return Response.json(404, "Not Found", error(404, "no such command or file: " + req.path));
	}

	static JSONObject error(int result, String message) {
		try {
			return new JSONObject().put("result", result).put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** multipart/form-data: the "data" field (JSON) and the file part (file0, or file1). */
	Response multipart(Request req, String type) throws Exception {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		String boundary = m.find() ? m.group(1) : null;
		byte[] body = req.body;
		// the body's own first delimiter line wins over the header's boundary
		int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (eol > 2 && body[0] == '-' && body[1] == '-') {
			boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
		}
		if (boundary == null) {
			return Response.json(400, "Bad Request", error(255, "no multipart boundary"));
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] split = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		JSONObject data = new JSONObject();
		String fileName = null;
		byte[] file = null;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, split, headEnd + 4);
			int end = next < 0 ? body.length : next;
			byte[] content = new byte[end - headEnd - 4];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = param(head, "name"), filename = param(head, "filename");
			if (filename != null) {
				if (file == null || "file0".equals(name)) {
					file = content;
					fileName = filename;
				}
			} else if ("data".equals(name)) {
				data = new JSONObject(new String(content, StandardCharsets.UTF_8).trim());
			}
			at = next < 0 ? -1 : next + 2;
		}
		JSONObject reply = backend.upload(req.path, data, fileName, file, req.header("userId"));
		return reply == null ? notFound(req) : Response.json(200, "OK", reply);
	}

	private static String param(String head, String name) {
		Matcher m = Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A file, whole (200) or one byte range of it (206, incl. suffix ranges like bytes=-1; 416 if unsatisfiable). */
	static Response ranged(Request req, Backend.Resource res) throws IOException {
		long total = res.data != null ? res.data.length : res.file.length();
		long from = 0, to = total - 1;
		String range = req.header("Range");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
		boolean partial = m.find() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
		if (partial) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, total - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) {
					to = Math.min(total - 1, Long.parseLong(m.group(2)));
				}
			}
			if (from >= total || from > to) {
				Response r = Response.of(416, "Range Not Satisfiable", "text/plain", new byte[0]);
				r.headers.put("Content-Range", "bytes */" + total);
				return r;
			}
		}
		byte[] part = new byte[(int) (to - from + 1)];
		if (res.data != null) {
			System.arraycopy(res.data, (int) from, part, 0, part.length);
		} else {
			RandomAccessFile f = new RandomAccessFile(res.file, "r");
			try {
				f.seek(from);
				f.readFully(part);
			} finally {
				f.close();
			}
		}
		Response r = Response.of(partial ? 206 : 200, partial ? "Partial Content" : "OK", res.type, part);
		r.headers.put("Accept-Ranges", "bytes");
		if (partial) {
			r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + total);
		}
		return r;
	}

	// ---------------------------------------------------------------- main

	/**
	 * Starts the server on the ports given as arguments, else on the system properties kalaok.port (80),
	 * kalaok.file.port (8080) and kalaok.vote.port (8580), prints the bound ports and runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		int[] ports;
		if (args.length > 0) {
			ports = new int[args.length];
			for (int i = 0; i < args.length; i++) {
				ports[i] = Integer.parseInt(args[i]);
			}
		} else {
			ports = new int[] {Integer.getInteger("kalaok.port", 80), Integer.getInteger("kalaok.file.port", 8080),
					Integer.getInteger("kalaok.vote.port", 8580)};
		}
		final BackendServer server = new BackendServer(ports);
		server.start();
		StringBuilder b = new StringBuilder("backend listening on 127.0.0.1 ports");
		for (int p : server.getPorts()) {
			b.append(' ').append(p);
		}
		System.out.println(b);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				server.stop();
			}
		}));
		Thread.currentThread().join();
	}
}
