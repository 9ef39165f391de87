/*
 * Answers every HTTP request on one loopback port, choosing the reply by path: the probe page or
 * icon, a JSON list of open spots within 10 km sorted by great-circle distance, a seeded random
 * file sent at the spot's line rate, or a 404, while Backend adds its own contexts to the same
 * server. loadSpots reads the spot file once inside start, so edits to the file reach only a
 * server started afterwards. setConnectedSsid alone sets the volatile captive flag and line rate,
 * so the probe and download replies follow whichever SSID the test last reported. start must run
 * before any other call.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wefi.cl.ReqBehaviorV10;

/**
 * Stand-in for the internet and the backend that can't be had here: one small HTTP server on
 * loopback. It answers the internet probe pages, the find-Wi-Fi JSON search, the bandwidth file
 * (at the line rate of the spot the device is on),
 * and (through {@link Backend}) the backend's Hessian endpoint and the community-cache files,
 * all worked out from the request and the spot data in stubs/host/spots.txt.
 * The app's fixed host names reach it through the hosts file stubs/host/hosts (port 80).
 */
public class LoopbackServer {

	public static final String SPOTS_FILE = "stubs/host/spots.txt";
	/** First line of the probe page that VerifyUnit reads as Internet. */
	static final String TEST_PAGE_LINE = "makat shemesh 4";
	/** What FindWiFiMan drops from the first line before the JSON array. */
	private static final String JSON_PREFIX = "var spots = ";
	private static final double NEAR_KM = 10;

	/** One spot of the data file. */
	static class Spot {
		String ssid, bssid, security, name, address, city, state, country, captive, map;
		int category, kbps, score;
		double lat, lng;
		long cnr;
	}

	final List<Spot> m_spots = new ArrayList<Spot>();
	private HttpServer m_server;
	private Backend m_backend;
	private ExecutorService m_pool;
	private volatile boolean m_captive;
	/** Line rate of the spot the device is on, in kbit/s; 0: no limit. */
	private volatile int m_kbps;

	/** Starts on loopback; port 0 takes a free port (see {@link #port()}). */
	public static LoopbackServer start(int port) throws IOException {
		LoopbackServer s = new LoopbackServer();
		s.loadSpots();
		s.m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.m_server.createContext("/", s::handle);
		s.m_backend = new Backend(s);
		s.m_backend.register(s.m_server);
		s.m_pool = Executors.newCachedThreadPool();
		s.m_server.setExecutor(s.m_pool);
		s.m_server.start();
		return s;
	}

	public void stop() {
		m_server.stop(0);
		m_pool.shutdownNow();
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	/** The behaviour reports the backend has stored, oldest first. */
	public List<ReqBehaviorV10> behaviorReports() {
		synchronized (m_backend) {
			return new ArrayList<ReqBehaviorV10>(m_backend.m_reports);
		}
	}

	/** The backend forgets the sessions it gave, as after a session timeout. */
	public void expireSessions() {
		m_backend.expireSessions();
	}

	/**
	 * The SSID the device is associated with: behind a spot the data marks captive, every probe
	 * is redirected to the portal, as a captive portal does.
	 */
	public void setConnectedSsid(String ssid) {
		Spot s = spotBySsid(ssid);
		m_captive = s != null && !"none".equals(s.captive);
		m_kbps = s == null ? 0 : s.kbps;
	}

	private void loadSpots() throws IOException {
		for (String line : Files.readAllLines(Paths.get(SPOTS_FILE), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			Spot s = new Spot();
			s.ssid = f[0]; s.bssid = f[1].toLowerCase(Locale.ROOT); s.security = f[2]; s.name = f[3];
			s.category = Integer.parseInt(f[4]);
			s.address = f[5]; s.city = f[6]; s.state = f[7]; s.country = f[8];
			s.lat = Double.parseDouble(f[9]); s.lng = Double.parseDouble(f[10]); s.captive = f[11];
			s.kbps = Integer.parseInt(f[12]); s.score = Integer.parseInt(f[13]); s.map = f[14];
			s.cnr = 1000 + m_spots.size();
			m_spots.add(s);
		}
	}

	private Spot spotBySsid(String ssid) {
		for (Spot s : m_spots)
			if (s.ssid.equals(ssid))
				return s;
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/test.html") || path.equals("/favicon.ico")) {
			if (m_captive) {
				String orig = "http://" + ex.getRequestHeaders().getFirst("Host") + path;
				ex.getResponseHeaders().set("Location", "http://portal.example/login?orig=" + orig);
				send(ex, 302, "text/html", new byte[0]);
			} else if (path.equals("/test.html")) {
				send(ex, 200, "text/html", (TEST_PAGE_LINE + "\n").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "image/x-icon", icon());
			}
		} else if (path.equals("/ctlClient/") && "json".equals(param(ex, "type"))) {
			send(ex, 200, "text/javascript", (JSON_PREFIX + findWiFi(ex) + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (path.matches("/bigfile\\d*\\.bin")) {
			// the digits in the name give the size in MiB (none: 1 MiB)
			String digits = path.replaceAll("\\D", "");
			byte[] body = new byte[(digits.isEmpty() ? 1 : Integer.parseInt(digits)) << 20];
			new Random(body.length).nextBytes(body);
			sendAtLineRate(ex, body);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The spots near the place the query gives (lat/lng, or an address found in the data), nearest first. */
	private String findWiFi(HttpExchange ex) {
		double lat, lng;
		String add = param(ex, "add");
		if (add != null) {
			Spot place = spotAtAddress(add);
			if (place == null)
				return "[]";
			lat = place.lat;
			lng = place.lng;
		} else {
			lat = Double.parseDouble(param(ex, "lat"));
			lng = Double.parseDouble(param(ex, "lng"));
		}
		List<Spot> near = new ArrayList<Spot>();
		for (Spot s : m_spots)
			if (s.security.equals("open") && km(lat, lng, s) <= NEAR_KM)
				near.add(s);
		near.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));
		StringBuilder json = new StringBuilder("[");
		for (Spot s : near) {
			if (json.length() > 1)
				json.append(',');
			json.append("{\"SSID\":\"").append(s.ssid)
				.append("\",\"apGroup\":\"").append(s.captive.equals("none") ? 1 : 5)
				.append("\",\"category\":\"").append(s.category)
				.append("\",\"distance\":\"").append(String.format(Locale.ROOT, "%.2f", km(lat, lng, s)))
				.append("\",\"isPaid\":\"").append(s.captive.equals("signin")) // sign-in portals are the paid ones
				.append("\",\"apName\":\"").append(s.name)
				.append("\",\"loginType\":\"").append(s.captive.equals("accept") ? "eAcceptTerms" : s.captive.equals("signin") ? "eSignIn" : "")
				.append("\",\"lat\":\"").append(s.lat)
				.append("\",\"long\":\"").append(s.lng).append("\"}");
		}
		return json.append(']').toString();
	}

	/** The spot whose address matches most of the comma-separated parts of the given address. */
	private Spot spotAtAddress(String add) {
		Spot best = null;
		int bestHits = 0;
		for (Spot s : m_spots) {
			String full = (s.address + ", " + s.city + ", " + s.state + ", " + s.country).toLowerCase(Locale.ROOT);
			int hits = 0;
			for (String part : add.toLowerCase(Locale.ROOT).split(","))
				if (!part.trim().isEmpty() && full.contains(part.trim()))
					hits++;
			if (hits > bestHits) {
				best = s;
				bestHits = hits;
			}
		}
		return best;
	}

	private static double km(double lat, double lng, Spot s) {
		double dLat = Math.toRadians(s.lat - lat), dLng = Math.toRadians(s.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static String param(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.startsWith(name + "="))
					return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	/** A 1x1 icon in ICO format. */
	private static byte[] icon() {
		byte[] ico = new byte[6 + 16 + 40 + 4 + 4];
		ico[2] = 1; ico[4] = 1;                     // icon file, one image
		ico[6] = 1; ico[7] = 1; ico[10] = 1; ico[12] = 32; // 1x1, 1 plane, 32 bits
		ico[14] = 48;                               // image size 40 + 4 + 4
		ico[18] = 22;                               // image offset
		ico[22] = 40; ico[26] = 1; ico[30] = 2; ico[34] = 1; ico[36] = 32; // BITMAPINFOHEADER, height x2
		ico[62] = (byte) 0xff; ico[65] = (byte) 0xff; // one opaque blue pixel; AND mask stays 0
		return ico;
	}

	/** Sends a file no faster than the line of the spot the device is on carries it. */
	private void sendAtLineRate(HttpExchange ex, byte[] body) throws IOException {
		int kbps = m_kbps;
		if (kbps == 0) {
			send(ex, 200, "application/octet-stream", body);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, body.length);
		long start = System.nanoTime();
		try (OutputStream os = ex.getResponseBody()) {
			for (int sent = 0, n; sent < body.length; sent += n) {
				n = Math.min(8192, body.length - sent);
				// Real links vary in speed; here the pace is fixed. At 1000 kbit/s the first
				// 8192-byte chunk may go only 8192 * 8000000 / 1000 ns, about 65.5 ms, after
				// start.
				long wait = start + (sent + n) * 8000000L / kbps - System.nanoTime();	// when its last bit arrives
				if (wait > 0)
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				os.write(body, sent, n);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
