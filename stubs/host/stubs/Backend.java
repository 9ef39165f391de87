/*
 * Serves two HTTP contexts on the given server: Hessian calls at PATH, which answer dispatches by
 * request type, and the cache files under /pids/, looked up by the name after that prefix. Access
 * and register requests need no session. A connect request without a session id gets a new random
 * session recorded in m_sessions. Topology and behavior requests need a session id that is still
 * recorded, and expireSessions clears all of them so those calls get error 1. Any behavior request
 * that passes is kept in m_reports. Spots of the server, matched by BSSID, supply the answers. The
 * PE, QE, V, C and PROV files are built once in the constructor and are not rebuilt.
 */
package stubs;

import com.bratenor.cache.WfPublicCacheBssidRecord;
import com.bratenor.cache.WfPublicCacheFileCreator;
import com.bratenor.cache.WfQualityCacheFileCreator;
import com.bratenor.cache.WfQualityCacheRecord;
import com.bratenor.cache.WfTimeSlice;
import com.bratenor.cross.factories.hessian.ClientRequestProxy;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.types.hes.TMapType;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import stubs.LoopbackServer.Spot;
import wefi.cl.AddressRes;
import wefi.cl.ApCaptiveRes;
import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.CommCacheRes;
import wefi.cl.ConnectivityRes;
import wefi.cl.LocationRes;
import wefi.cl.Log;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqAccessV10;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.ReqConnectV10;
import wefi.cl.ReqPartition;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ReqTopologyV10;
import wefi.cl.RequestV10;
import wefi.cl.ResAccessV10;
import wefi.cl.ResBehaviorV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResPartition;
import wefi.cl.ResRegisterV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ResponseV10;
import wefi.cl.ScanResInfo;
import wefi.cl.VerSite;

/**
 * Stand-in for the backend server that can't be had: the Hessian endpoint handleMsgV10 (ACCESS,
 * REGISTER, CONNECT, TOPOLOGY, BEHAVIOR) and the community-cache files, built with the project's
 * own cache file creators from the spot data of {@link LoopbackServer}. Part of LoopbackServer.
 */
class Backend {

	static final String PATH = "/remoting/HessianService";
	private static final String PIDS_PATH = "/pids/";
	private static final int ERROR_SESSION_EXPIRED = 1;

	private final LoopbackServer m_server;
	private final Map<String, Integer> m_cncByClient = new HashMap<String, Integer>();
	private final Map<String, Long> m_sessions = new HashMap<String, Long>();	// session id -> cnc
	private final Map<String, Long> m_newCnrs = new HashMap<String, Long>();	// networks not in the data
	final List<ReqBehaviorV10> m_reports = new ArrayList<ReqBehaviorV10>();
	private final Map<String, byte[]> m_cacheFiles = new LinkedHashMap<String, byte[]>();

	Backend(LoopbackServer server) throws IOException {
		m_server = server;
		buildCacheFiles();
	}

	void register(HttpServer http) {
		http.createContext(PATH, this::handleHessian);
		http.createContext(PIDS_PATH, this::handleCacheFile);
	}

	synchronized void expireSessions() {
		m_sessions.clear();
	}

	private void handleHessian(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		int port = m_server.port();
		String hostPort = port == 80 ? host : host + ":" + port;
		ClientRequestProxy service = req -> answer(req, host, hostPort);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// reads the request into the wefi.cl classes this server links against
			new HessianSkeleton(service, ClientRequestProxy.class).invoke(ex.getRequestBody(), out,
					new SerializerFactory(Backend.class.getClassLoader()));
		} catch (Exception e) {
			throw new IOException(e);
		}
		LoopbackServer.send(ex, 200, "x-application/hessian", out.toByteArray());
	}

	private void handleCacheFile(HttpExchange ex) throws IOException {
		byte[] file = m_cacheFiles.get(ex.getRequestURI().getPath().substring(PIDS_PATH.length()));
		if (file == null)
			LoopbackServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		else
			LoopbackServer.send(ex, 200, "application/octet-stream", file);
	}

	private synchronized ResponseV10 answer(RequestV10 req, String host, String hostPort) {
		if (req instanceof ReqAccessV10) {
			ResAccessV10 res = new ResAccessV10();
			res.setHost(host);
			res.setPort(m_server.port());
			res.setPath(PATH);
			return res;
		}
		if (req instanceof ReqRegisterV10)
			return register((ReqRegisterV10) req);
		if (req.getSessionId() != null && !m_sessions.containsKey(req.getSessionId()))
			return expired(req);
		if (req instanceof ReqConnectV10)
			return connect((ReqConnectV10) req, host, hostPort);
		if (req.getSessionId() == null)
			return expired(req);
		if (req instanceof ReqTopologyV10)
			return topology((ReqTopologyV10) req, hostPort);
		m_reports.add((ReqBehaviorV10) req);
		ResBehaviorV10 res = new ResBehaviorV10();
		res.setSessionId(req.getSessionId());
		ReqBehaviorV10 b = (ReqBehaviorV10) req;
		res.setDesc("stored " + count(b.getEventList()) + " events, " + count(b.getMeasureList()) + " measures, "
				+ count(b.getCellMsrList()) + " cell measures");
		return res;
	}

	/** A known client (same unique id) keeps its number; a new one gets the next. */
	private ResRegisterV10 register(ReqRegisterV10 req) {
		String client = req.getUniqIdStr() != null ? req.getUniqIdStr() : Arrays.toString(req.getMac());
		ResRegisterV10 res = new ResRegisterV10();
		Integer cnc = m_cncByClient.get(client);
		res.setDescription(cnc == null ? "registered" : "registered before");
		if (cnc == null) {
			cnc = 5001 + m_cncByClient.size();
			m_cncByClient.put(client, cnc);
		}
		res.setCnc(cnc);
		return res;
	}

	private ResConnectV10 connect(ReqConnectV10 req, String host, String hostPort) {
		ResConnectV10 res = new ResConnectV10();
		String session = req.getSessionId();
		if (session == null) {
			session = UUID.randomUUID().toString();
			m_sessions.put(session, req.getCnc());
		}
		res.setSessionId(session);
		if (req.getConnType() == TConnType.CNT_WIFI.FromEnumToInt() && req.getBssid() != null) {
			Spot spot = spotByBssid(req.getBssid());
			if (spot != null) {
				res.setCnr(spot.cnr);
				res.setAddr(address(spot));
				res.setPub(publicInfo(spot));
				res.setLoc(location(spot));
			} else {
				String key = Arrays.toString(req.getBssid());
				if (!m_newCnrs.containsKey(key))
					m_newCnrs.put(key, 2000L + m_newCnrs.size());
				res.setCnr(m_newCnrs.get(key));
			}
		}
		VerSite site = new VerSite();
		site.setName(host);
		site.setUrl(hostPort);
		site.setPath("test.html");
		site.setBody(LoopbackServer.TEST_PAGE_LINE.getBytes(StandardCharsets.UTF_8));
		res.setVerSite(new VerSite[] { site });
		res.setBwUrl("http://" + hostPort + "/bigfile5.bin");
		res.setLatencyHost(host);
		Log log = new Log();
		log.setServerTime(System.currentTimeMillis());
		res.setLog(log);
		return res;
	}

	private ResTopologyV10 topology(ReqTopologyV10 req, String hostPort) {
		ResTopologyV10 res = new ResTopologyV10();
		res.setSessionId(req.getSessionId());
		List<ApRes> answered = new ArrayList<ApRes>();
		for (ApReq ap : req.getApList() == null ? new ApReq[0] : req.getApList()) {
			Spot spot = ap.getScanReq() == null ? null : spotByBssid(ap.getScanReq().getBssid());
			if (spot != null)
				answered.add(apRes(spot, ap.getScanReq().getBssid()));
		}
		res.setApList(answered.toArray(new ApRes[0]));
		// offer the cache files the client does not hold, or holds in error
		if (req.getCommCacheReq() != null) {
			List<ResPartition> offer = new ArrayList<ResPartition>();
			for (String pidName : m_cacheFiles.keySet()) {
				boolean held = false;
				ReqPartition[] heldFiles = req.getCommCacheReq().getPartitionElemReq();
				for (ReqPartition p : heldFiles == null ? new ReqPartition[0] : heldFiles)
					held |= pidName.equals(p.getPidName()) && p.getErrIndication() == 0;
				if (!held) {
					ResPartition part = new ResPartition();
					part.setPidName(pidName);
					part.setUrl("http://" + hostPort + PIDS_PATH);
					offer.add(part);
				}
			}
			CommCacheRes cache = new CommCacheRes();
			cache.setPartitionElemRes(offer.isEmpty() ? null : offer.toArray(new ResPartition[0]));
			cache.setMaxPartitions(m_cacheFiles.size());
			res.setCommunityCacheRes(cache);
		}
		return res;
	}

	private ApRes apRes(Spot spot, byte[] bssid) {
		ApRes res = new ApRes();
		ScanResInfo scan = new ScanResInfo();
		scan.setBssid(bssid);
		scan.setCnrId(spot.cnr);
		scan.setSystemQuality(spot.score);
		res.setScanRes(scan);
		ConnectivityRes conn = new ConnectivityRes();
		conn.setAccessibility((spot.captive.equals("none") ? TInetAccess.INA_INTERNET_VERIFIED : TInetAccess.INA_UNKNOWN).FromEnumToInt());
		res.setConnectivityRes(conn);
		if (!spot.captive.equals("none")) {
			ApCaptiveRes captive = new ApCaptiveRes();
			captive.setServiceType((byte) 1);
			captive.setLoginType(loginType(spot).FromEnumToInt());
			captive.setPayType(payType(spot).FromEnumToInt());
			captive.setProtocolType(TCaptiveProtocolType.CPT_FORM.FromEnumToInt());
			res.setCaptiveRes(captive);
		}
		res.setAddressRes(address(spot));
		res.setPublicInfo(publicInfo(spot));
		res.setLocationRes(location(spot));
		return res;
	}

	private static AddressRes address(Spot spot) {
		AddressRes addr = new AddressRes();
		addr.setAddress(spot.address);
		addr.setCity(spot.city);
		addr.setState(spot.state);
		addr.setCountry(spot.country);
		return addr;
	}

	private static PublicInfoRes publicInfo(Spot spot) {
		PublicInfoRes pub = new PublicInfoRes();
		pub.setCategory(spot.category);
		pub.setName(spot.name);
		return pub;
	}

	private static LocationRes location(Spot spot) {
		LocationRes loc = new LocationRes();
		loc.setLat(spot.lat);
		loc.setLongt(spot.lng);
		loc.setMapType(TMapType.valueOf(spot.map).FromEnumToInt());
		return loc;
	}

	private static TCaptiveLoginType loginType(Spot spot) {
		return spot.captive.equals("accept") ? TCaptiveLoginType.CLT_ACCEPT_TERMS
				: spot.captive.equals("signin") ? TCaptiveLoginType.CLT_CREDENTIALS : TCaptiveLoginType.CLT_UNKNOWN;
	}

	private static TCaptivePayType payType(Spot spot) {
		return spot.captive.equals("signin") ? TCaptivePayType.PYT_PAID : TCaptivePayType.PYT_FREE;
	}

	private ResponseV10 expired(RequestV10 req) {
		ResponseV10 res = req instanceof ReqConnectV10 ? new ResConnectV10()
				: req instanceof ReqTopologyV10 ? new ResTopologyV10() : new ResBehaviorV10();
		res.setError(ERROR_SESSION_EXPIRED);
		if (res instanceof ResBehaviorV10) {
			((ResBehaviorV10) res).setStatus(ERROR_SESSION_EXPIRED);
			((ResBehaviorV10) res).setDesc("Session expired");
		}
		return res;
	}

	private Spot spotByBssid(byte[] bssid) {
		for (Spot s : m_server.m_spots)
			if (Arrays.equals(bssidBytes(s), bssid))
				return s;
		return null;
	}

	private static byte[] bssidBytes(Spot s) {
		String[] hex = s.bssid.split(":");
		byte[] b = new byte[hex.length];
		for (int i = 0; i < hex.length; i++)
			b[i] = (byte) Integer.parseInt(hex[i], 16);
		return b;
	}

	private static int count(Object[] list) {
		return list == null ? 0 : list.length;
	}

	/**
	 * A verified (V) or captive (C) file: a Bloom filter of the spots that pass, read as WeFiBloomFilter reads it
	 * (header, 2^h body bits, 8 trailing bytes); each spot's bits come from the filter's own hash.
	 */
	private byte[] bloomFile(int pid, Predicate<Spot> listed) throws IOException {
		int h = 10;
		int[] indices = { 0, 40, 80 };	// where each hash function's h bits start in the spot's MD5
		int bodyOffset = 32 + 4 * indices.length;
		ByteBuffer file = ByteBuffer.allocate(bodyOffset + (1 << h) / 8 + 8);
		file.putInt(1).putLong(System.currentTimeMillis()).putInt(pid);
		int spots = 0;
		long[] bits = new long[indices.length];
		try {
			Method hash = Class.forName("com.bratenor.cache.WeFiBloomFilter").getDeclaredMethod("GetHash", Bssid.class,
					int.class, int.class, int[].class, long[].class);
			hash.setAccessible(true);
			for (Spot s : m_server.m_spots)
				if (listed.test(s)) {
					spots++;
					hash.invoke(null, Bssid.FromString(s.bssid), h, indices.length, indices, bits);
					for (long bit : bits)
						file.put(bodyOffset + (int) (bit / 8), (byte) (file.get(bodyOffset + (int) (bit / 8)) | 0x80 >> bit % 8));
				}
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
		file.putInt(spots).putInt(h).putInt(indices.length).putInt(bodyOffset);
		for (int index : indices)
			file.putInt(index);
		return file.array();
	}

	/** The public (PE), quality (QE), provisioning (PROV), verified (V) and captive (C) files of the spot data. */
	private void buildCacheFiles() throws IOException {
		int pid = 1;
		try {
			WfPublicCacheFileCreator pub = WfPublicCacheFileCreator.GetInstance(pid);
			ArrayList<WfTimeSlice> slices = new ArrayList<WfTimeSlice>();
			for (int hour = 0; hour < 24; hour += 6)
				slices.add(WfTimeSlice.GetInstance(hour, 0));
			// Wi-Fi score = history (score, up to 100) + signal (up to 100); no cell scores
			WfQualityCacheFileCreator quality = WfQualityCacheFileCreator.GetInstance(pid, 200, 0, 0, 0, 100, 0, 0, slices);
			for (Spot s : m_server.m_spots) {
				byte[] bssid = bssidBytes(s);
				pub.Add(WfPublicCacheBssidRecord.GetInstance(bssid, 0, s.security.equals("open"), s.category,
						!s.captive.equals("none"), loginType(s), payType(s)));
				int[] scores = new int[WfQualityCacheRecord.NUM_HISTORIC_SCORES];
				Arrays.fill(scores, WfQualityCacheRecord.NO_VALUE);
				scores[WfQualityCacheRecord.NUM_TIME_SLICES] = s.score;	// the daily Wi-Fi score
				quality.Add(WfQualityCacheRecord.GetInstance(quality.GetNormalizationFactor(), s.kbps * 1000L, bssid, 0,
						scores, scores.length));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pub.Dump(out);
			m_cacheFiles.put("PE_" + pid, out.toByteArray());
			out = new ByteArrayOutputStream();
			quality.Dump(out);
			m_cacheFiles.put("QE_" + pid, out.toByteArray());
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
		m_cacheFiles.put("V_" + pid, bloomFile(pid, s -> s.captive.equals("none")));	// internet, no portal
		m_cacheFiles.put("C_" + pid, bloomFile(pid, s -> !s.captive.equals("none")));
		String prov = "<Provisioning>\n<Timestamp>" + System.currentTimeMillis() + "</Timestamp>\n<Id>" + pid
				+ "</Id>\n</Provisioning>\n";
		m_cacheFiles.put("PROV_" + pid, prov.getBytes(StandardCharsets.UTF_8));
	}
}
