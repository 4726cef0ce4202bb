// Stands in for the Wi-Fi dash camera (its HTTP commands and its notification socket) so the app
// can run and be tested on this machine. Every answer comes from the state below and the files
// under folder/CARDV. Run it with: java camera.CameraStandIn [folder]; each integer line on stdin
// is sent to the notification clients.
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class CameraStandIn {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
	private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss");
	private static final DateTimeFormatter LIST_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);

	public volatile boolean recording;
	public volatile long recordStartMillis;
	public volatile int audio;
	public volatile int resolution;
	public volatile int lock;
	public volatile int battery;
	public volatile String ssid = "DVR_000001";
	public volatile String password = "12345678";
	public volatile String date, time;
	public volatile int mode = 1;
	public volatile String model = "DVR-W1";
	public volatile int card = 0;
	public volatile int loopSeconds = 60;

	private final Path root;
	private final HttpServer http;
	private final ExecutorService pool;
	private final ServerSocket notifyServer;
	private final List<Socket> clients = new ArrayList<>();
	private long clockOffsetMillis; // the camera's clock minus the system clock

	public CameraStandIn(File folder) throws IOException {
		root = folder.toPath().toAbsolutePath().normalize();
		writeSamples();
		InetAddress local = InetAddress.getLoopbackAddress();
		pool = Executors.newFixedThreadPool(6, r -> daemon(r, "camera-http"));
		http = HttpServer.create(new InetSocketAddress(local, 0), 16);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		// The server's dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = daemon(http::start, "camera-start");
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		notifyServer = new ServerSocket(0, 8, local);
		daemon(this::acceptClients, "camera-notify").start();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int notifyPort() {
		return notifyServer.getLocalPort();
	}

	public String address() {
		return "127.0.0.1:" + httpPort();
	}

	public void notify(int code) {
		byte[] doc = ("<Function><Cmd>3020</Cmd><Status>" + code + "</Status></Function>")
				.getBytes(StandardCharsets.UTF_8);
		synchronized (clients) {
			for (Socket s : new ArrayList<>(clients)) {
				try {
					OutputStream out = s.getOutputStream();
					out.write(doc);
					out.flush();
				} catch (IOException e) {
					closeQuietly(s);
					clients.remove(s);
				}
			}
		}
	}

	public void dropClients() {
		synchronized (clients) {
			for (Socket s : clients)
				closeQuietly(s);
			clients.clear();
		}
	}

	public void close() {
		http.stop(0);
		pool.shutdownNow();
		closeQuietly(notifyServer);
		dropClients();
	}

	public static void main(String[] args) throws IOException {
		CameraStandIn camera = new CameraStandIn(new File(args.length > 0 ? args[0] : "target/camera"));
		System.out.println("camera http=" + camera.httpPort() + " notify=" + camera.notifyPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			try {
				camera.notify(Integer.parseInt(line.trim()));
			} catch (NumberFormatException e) {
				System.out.println("not a number: " + line);
			}
		}
		camera.close();
	}

	// ---- notification socket ----

	private void acceptClients() {
		while (!notifyServer.isClosed()) {
			try {
				Socket s = notifyServer.accept();
				synchronized (clients) {
					clients.add(s);
				}
				daemon(() -> discardInput(s), "camera-notify-client").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void discardInput(Socket s) {
		try (InputStream in = s.getInputStream()) {
			byte[] buf = new byte[512];
			while (in.read(buf) >= 0) {
			}
		} catch (IOException e) {
		}
		synchronized (clients) {
			clients.remove(s);
		}
		closeQuietly(s);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			if ("1".equals(q.get("custom")) && "4001".equals(q.get("cmd")))
				thumbnail(ex, path);
			else if ("1".equals(q.get("custom")) && q.containsKey("cmd"))
				send(ex, 200, "text/xml; charset=utf-8", command(q).getBytes(StandardCharsets.UTF_8));
			else
				serveFile(ex, path);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		return q;
	}

	private synchronized String command(Map<String, String> q) throws IOException {
		String cmd = q.get("cmd");
		Integer par = parse(q.get("par"));
		String str = q.getOrDefault("str", "");
		Integer value = null;
		String text = null;
		int status = 0;
		switch (cmd) {
		case "1001":
			status = card != 0 ? card : mode != 0 ? -5 : addFile("PHOTO", ".JPG");
			break;
		case "2017":
			status = card != 0 ? card : !recording ? -5 : addFile("PHOTO", ".JPG");
			break;
		case "2001":
			if (par == null || par < 0 || par > 1)
				status = -1;
			else if (par == 1 && card != 0)
				status = card;
			else if (par == 1 && !recording) {
				recording = true;
				recordStartMillis = System.currentTimeMillis();
			} else if (par == 0 && recording) {
				recording = false;
				addFile(lock == 1 ? "MOVIE/RO" : "MOVIE", ".MOV");
				lock = 0;
			}
			break;
		case "2002":
			if (recording || par == null || par < 0 || par > 2)
				status = -22;
			else
				resolution = par;
			break;
		case "2007":
			if (par == null || par < 0 || par > 1)
				status = -1;
			else
				audio = par;
			break;
		case "2016":
			value = recording ? (int) ((System.currentTimeMillis() - recordStartMillis) / 1000) : 0;
			break;
		case "3001":
			if (par == null || par < 0 || par > 1)
				status = -1;
			else
				mode = par;
			break;
		case "3003":
			if (str.isEmpty() || str.length() > 32)
				status = -1;
			else
				ssid = str;
			break;
		case "3004":
			if (str.length() < 8 || str.length() > 16)
				status = -1;
			else
				password = str;
			break;
		case "3005":
		case "3006":
			status = setClock(cmd.equals("3005"), str) ? 0 : -1;
			break;
		case "3014":
			return XML + "<LIST>\n" + pair(2002, resolution) + pair(2007, audio) + pair(8124, lock) + "</LIST>";
		case "3015":
			return fileList();
		case "3019":
			value = battery;
			break;
		case "8121":
			value = recording ? 2 : 0;
			break;
		case "8122":
			value = loopSeconds;
			break;
		case "8123":
			value = card == 0 && !files().isEmpty() ? 1 : 0;
			break;
		case "8124":
			if (!recording)
				status = -1;
			else
				lock = 1;
			break;
		case "8125":
			text = "A:\\CARDV\\PHOTO\\ONEKEY";
			break;
		case "8126":
			text = model;
			break;
		case "3018":
		case "8127":
			break;
		default:
			status = -256;
		}
		return XML + "<Function>\n<Cmd>" + esc(cmd) + "</Cmd>\n<Status>" + status + "</Status>\n"
				+ (value != null ? "<Value>" + value + "</Value>\n" : "")
				+ (text != null ? "<String>" + esc(text) + "</String>\n" : "") + "</Function>";
	}

	private static String pair(int cmd, int status) {
		return "<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n";
	}

	private String fileList() throws IOException {
		StringBuilder sb = new StringBuilder(XML).append("<LIST>\n");
		for (Path p : files()) {
			Instant t = Files.getLastModifiedTime(p).toInstant();
			sb.append("<ALLFile><File>\n<NAME>").append(esc(p.getFileName().toString())).append("</NAME>\n")
					.append("<FPATH>A:\\").append(esc(root.relativize(p).toString().replace('/', '\\'))).append("</FPATH>\n")
					.append("<SIZE>").append(Files.size(p)).append("</SIZE>\n")
					.append("<TIMECODE>").append(t.getEpochSecond()).append("</TIMECODE>\n")
					.append("<TIME>").append(LIST_TIME.format(t.atZone(ZoneId.systemDefault()))).append("</TIME>\n")
					.append("</File>\n</ALLFile>\n");
		}
		return sb.append("</LIST>").toString();
	}

	private List<Path> files() throws IOException {
		Path cardv = root.resolve("CARDV");
		if (!Files.isDirectory(cardv))
			return new ArrayList<>();
		try (Stream<Path> s = Files.walk(cardv)) {
			return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Path p = resolve(path);
		if (p == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = p.getFileName().toString().toUpperCase();
		ex.getResponseHeaders().set("Content-Type",
				name.endsWith(".JPG") ? "image/jpeg" : name.endsWith(".MOV") ? "video/quicktime" : "application/octet-stream");
		long size = Files.size(p);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", Long.toString(size));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ex.sendResponseHeaders(200, size);
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(p, out);
		}
	}

	private void thumbnail(HttpExchange ex, String path) throws IOException {
		Path p = resolve(path);
		if (p == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage photo = null;
		try {
			photo = ImageIO.read(p.toFile());
		} catch (IOException e) {
		}
		BufferedImage thumb = photo != null ? scale(photo, 80, 60) : picture(80, 60, p.getFileName().toString().hashCode());
		send(ex, 200, "image/jpeg", jpeg(thumb));
	}

	/** The regular file under the folder at this URL path, or null. */
	private Path resolve(String path) {
		if (path == null || path.length() <= 1)
			return null;
		Path p = root.resolve(path.substring(1)).normalize();
		return p.startsWith(root) && Files.isRegularFile(p) ? p : null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- the camera's clock and files ----

	private LocalDateTime clock() {
		return LocalDateTime.now().plusNanos(clockOffsetMillis * 1_000_000);
	}

	private boolean setClock(boolean isDate, String s) {
		LocalDateTime now = clock();
		LocalDateTime set;
		try {
			set = isDate ? LocalDate.parse(s, DATE).atTime(now.toLocalTime()) : now.toLocalDate().atTime(LocalTime.parse(s, TIME));
		} catch (RuntimeException e) {
			return false;
		}
		if (isDate)
			date = s;
		else
			time = s;
		clockOffsetMillis = Duration.between(LocalDateTime.now(), set).toMillis();
		return true;
	}

	/** Adds a new file named from the clock under CARDV/dir; returns status 0. */
	private int addFile(String dir, String ext) throws IOException {
		int next = 1;
		for (Path p : files()) {
			String n = p.getFileName().toString();
			int dot = n.lastIndexOf('.'), us = n.lastIndexOf('_', dot);
			try {
				next = Math.max(next, Integer.parseInt(n.substring(us + 1, dot)) + 1);
			} catch (RuntimeException e) {
			}
		}
		LocalDateTime now = clock();
		String name = NAME.format(now) + String.format("_%03d", next) + ext;
		write(root.resolve("CARDV/" + dir + "/" + name), ext.equals(".JPG") ? jpeg(picture(160, 120, next)) : movie(name), now);
		return 0;
	}

	private void writeSamples() throws IOException {
		String[] movies = { "MOVIE/2026_1216_120000_001.MOV", "MOVIE/2026_1216_120100_002.MOV",
				"MOVIE/RO/2026_1216_120500_003.MOV", "MOVIE/PREVIEW/2026_1216_120000_001_S.MOV" };
		String[] photos = { "PHOTO/2026_1216_120200_004.JPG", "PHOTO/ONEKEY/2026_1216_120300_005.JPG",
				"PHOTO/ONEKEY/2026_1216_120301_006.JPG" };
		for (String m : movies)
			sample(m, movie(m));
		for (int i = 0; i < photos.length; i++)
			sample(photos[i], jpeg(picture(160, 120, i + 4)));
	}

	private void sample(String rel, byte[] bytes) throws IOException {
		Path p = root.resolve("CARDV/" + rel);
		if (!Files.exists(p))
			write(p, bytes, LocalDateTime.parse(p.getFileName().toString().substring(0, 16), NAME));
	}

	private static void write(Path p, byte[] bytes, LocalDateTime modified) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, bytes);
		Files.setLastModifiedTime(p, FileTime.from(modified.atZone(ZoneId.systemDefault()).toInstant()));
	}

	/** Deterministic bytes for a video: a QuickTime-like header and 40 KB of noise seeded by its name. */
	private static byte[] movie(String name) {
		byte[] b = new byte[40 * 1024];
		new Random(name.hashCode()).nextBytes(b);
		byte[] head = { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'q', 't', ' ', ' ', 0, 0, 0, 0, 'q', 't', ' ', ' ' };
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	/** A gradient picture coloured by seed. */
	private static BufferedImage picture(int w, int h, int seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int tint = new Random(seed).nextInt(0xffffff);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, tint ^ ((x * 255 / w) << 8 | (y * 255 / h)));
		return img;
	}

	private static BufferedImage scale(BufferedImage src, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, src.getRGB(x * src.getWidth() / w, y * src.getHeight() / h));
		return img;
	}

	private static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// ---- small helpers ----

	private static Integer parse(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
