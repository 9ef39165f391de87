/*
 * Drives the app under Robolectric and checks two things: that statistics events and
 * per-connection measurements reach both the loopback backend's BEHAVIOR reports and local
 * behaviour storage, and that a refused BEHAVIOR report stays stored and is sent again. The
 * Enclosed runner runs the two nested classes as separate suites. FromTheStart steps the whole app
 * through two Wi-Fi sessions and a shutdown, polling through runUntil and AppRunner.step. It then
 * merges what the server kept with what storage still holds before asserting. ToTheServer connects
 * the behaviour manager, BehaviorHandler and a Hessian client to an in-process HTTP endpoint,
 * whose reply status each test sets through m_status.
 */
package statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bratenor.behave.BehaveFactory;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.hessian.ClientRequestProxy;
import com.bratenor.cross.factories.hessian.WeFiHesFactory;
import com.bratenor.cross.factories.logger.LogChannel;
import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.file.FileGlobals;
import com.bratenor.hessian.THesResult;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.hand.BehaviorHandler;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.wefi1.AppRunner;
import com.bratenor.xcpt.WfException;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import logic.Engine;
import logic.EnginePrefs;
import logic.EngineService;
import logic.EngineState;
import logic.UpgradeManager;
import logic.WeFiVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import sdk.IEngineEventsHandler;
import sdk.stateHandler.EngineEventsHandlerType;
import sdk.stateHandler.EventsMngr;

import stubs.LoopbackServer;
import stubs.WifiDevice;

import wefi.cl.EventReq;
import wefi.cl.MeasureReq;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.ResBehaviorV10;

@RunWith(Enclosed.class)
public class StatisticsTest {

	/**
	 * The app from the manifest with the Wi-Fi device stand-in and the loopback internet and
	 * backend, run as one story (the engine's statics and its thread pool, which the shutdown ends,
	 * live as long as the process): each kind of statistics event is checked in what the backend
	 * kept from the app's BEHAVIOR packets and in the behaviour storage at the end.
	 */
	@RunWith(FromTheStart.Runner.class)
	@Config(shadows = WifiDevice.class)
	public static class FromTheStart {
		/** Hessian loaded once, outside the sandbox, as its serializer check needs (see ServerConversationTest). */
		public static class Runner extends RobolectricTestRunner {
			public Runner(Class<?> testClass) throws InitializationError {
				super(testClass);
			}

			/**
			 * Starts from the default configuration for each test method and only adds the
			 * com.caucho. exclusion, so everything else is still instrumented as usual.
			 */
			@Override
			protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
				return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
						.doNotAcquirePackage("com.caucho.").build();
			}
		}

		/**
		 * Milliseconds handed to AppRunner.step on each polling pass of runUntil; a smaller value
		 * checks the condition more often within the same 60 s wall-clock limit.
		 */
		private static final long STEP_MS = 100;
		/**
		 * User number stored in EnginePrefs before the engine starts; the assertions expect it on
		 * the last event and on every measurement.
		 */
		private static final int SIGNED_IN_CNU = 42;

		@Test
		public void eachKindOfEventReachesStorageAndTheServer() throws Exception {
			// Port 80 makes the backend drop the port from the URLs it hands out, since its
			// hostPort is the bare host when the port is 80; the server is stopped in the finally
			// block whatever fails.
			LoopbackServer server = LoopbackServer.start(80);
			// Tells the loopback server the SSID on every association, so it knows which spot the
			// phone is on.
			WifiDevice.onAssociation(server::setConnectedSsid);
			try {
				Application app = RuntimeEnvironment.getApplication();
				WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
				ShadowAlarmManager.setAutoSchedule(true);
				// A returning user: signed in, EULA accepted, the phone already on a spot.
				EnginePrefs.getInstance().setUserId(SIGNED_IN_CNU);
				UpgradeManager.getInstance().acceptEula();
				wifi.startScan();
				WifiConfiguration spot = new WifiConfiguration();
				spot.SSID = "\"CafeRoma Free\"";
				spot.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifi.enableNetwork(wifi.addNetwork(spot), true);
				AppRunner.joined(wifi);
				String firstSpot = wifi.getConnectionInfo().getBSSID();
				List<Long> measured = new CopyOnWriteArrayList<>();	// the bandwidths the app hands its clients
				// Registers a dynamic proxy as an events handler: it records every
				// bandwidthAvailable value and answers getType with GUI and any other call with
				// null; the size of measured is how runUntil learns that a bandwidth was handed
				// out.
				EventsMngr.unique().add((IEngineEventsHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { IEngineEventsHandler.class }, (p, m, a) -> {
							if (m.getName().equals("bandwidthAvailable"))
								measured.add((Long) a[0]);
							return m.getName().equals("getType") ? EngineEventsHandlerType.GUI : null;	// no screen is open
						}));

				// Start: internet verified on that spot, neighbours counted, bandwidth measured, the
				// server conversation with its first BEHAVIOR packet.
				runUntil(() -> EngineService.engineState() == EngineState.EngineConnected && !server.behaviorReports().isEmpty()
						&& measured.size() >= 1);
				AppRunner.step(2000);
				// The traffic alarm, registered through the manifest, fires a minute later.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
				AppRunner.step(500);
				// Looks through every scheduled alarm for one repeating every 60000 ms whose
				// PendingIntent targets TrafficCounterAlarm; with |= a single match anywhere in
				// the list is enough.
				boolean counting = false;
				for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
					counting |= alarm.getIntervalMs() == 60000
							&& TrafficCounterAlarm.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
				assertTrue(counting);
				// Wi-Fi off ends that session; on again, the engine finds a spot, connects and reports.
				wifi.setWifiEnabled(false);
				AppRunner.step(1000);
				wifi.setWifiEnabled(true);
				// The report count must pass one, so a report after the reconnect has arrived, and
				// a second bandwidth value must have been handed out.
				runUntil(() -> EngineService.engineState() == EngineState.EngineConnected && server.behaviorReports().size() > 1
						&& measured.size() >= 2);
				AppRunner.step(2000);
				// Read after the reconnect; it is the BSSID the second measurement must carry.
				String secondSpot = wifi.getConnectionInfo().getBSSID();
				// Shutdown ends the second session.
				BehaviorMgrItf behavior = Engine.m_cpBridge.behaviorMgr();
				AppRunner.service(EngineService.class).destroy();
				AppRunner.step(500);

				// BehaviorReport fills this request with what storage still holds after shutdown;
				// 0 is the result the test requires.
				ReqBehaviorV10 stored = new ReqBehaviorV10();
				assertEquals(0, behavior.BehaviorReport(stored, StatisticsManager.localTimeMillis()));
				List<EventReq> sent = new ArrayList<>();
				List<MeasureReq> sessions = new ArrayList<>();
				// Gathers every event and measurement the server kept across all reports; a report
				// may leave either list null, which is skipped.
				for (ReqBehaviorV10 report : server.behaviorReports()) {
					if (report.getEventList() != null)
						sent.addAll(Arrays.asList(report.getEventList()));
					if (report.getMeasureList() != null)
						sessions.addAll(Arrays.asList(report.getMeasureList()));
				}
				// Stored measurements are appended after all sent ones, which keeps the session
				// order that the indexed checks below rely on.
				sessions.addAll(Arrays.asList(stored.getMeasureList()));
				// A successful report clears what it sent: the start's events went out and left storage.
				assertTrue(types(sent).containsAll(Arrays.asList(TRecType.RTP_VERSION_UPDATE.FromEnumToInt(),
						TRecType.RTP_WIFI_ENABLED.FromEnumToInt(), TRecType.RTP_WEFI_START.FromEnumToInt())));
				assertFalse(types(Arrays.asList(stored.getEventList())).contains(TRecType.RTP_VERSION_UPDATE.FromEnumToInt()));
				// Every version-update event that went out must carry the version reported to the
				// server.
				for (EventReq e : sent)
					if (e.getRecType() == TRecType.RTP_VERSION_UPDATE.FromEnumToInt())
						assertEquals(WeFiVersion.serverWeFiVer(), e.getClVer());
				// Events from the end of the run may not have been sent before shutdown, so Wi-Fi
				// disabled and shutdown are looked for in sent plus stored.
				List<EventReq> all = new ArrayList<>(sent);
				all.addAll(Arrays.asList(stored.getEventList()));
				assertTrue(types(all).containsAll(Arrays.asList(TRecType.RTP_WIFI_DISABLED.FromEnumToInt(),
						TRecType.RTP_WEFI_SHUTDOWN.FromEnumToInt())));
				// CnuChange: what follows the start carries the signed-in user's number.
				assertEquals(SIGNED_IN_CNU, all.get(all.size() - 1).getCnu());

				// Connect .. disconnect (Wi-Fi off), then connect .. shutdown: one measurement each.
				assertEquals(2, sessions.size());
				// Both sides go through Bssid.FromString(...).Value(), so they are compared in the
				// same byte form whatever the string's layout.
				assertArrayEquals(Bssid.FromString(firstSpot).Value(), sessions.get(0).getBssid());
				assertArrayEquals(Bssid.FromString(secondSpot).Value(), sessions.get(1).getBssid());
				for (MeasureReq m : sessions) {
					assertEquals(SIGNED_IN_CNU, m.getCnu());
					assertTrue(m.getCnr() > 0);        // CnrChange: the network number the server gave
					assertTrue(m.getDuration() > 0);
					// Measured bandwidth over the spot's line rate in bit/s; e.g. a 2000 kbit/s
					// spot measured at 1,500,000 gives 1,500,000 / 2,000,000 = 0.75, inside the
					// accepted band of 0.5 to 2.
					double rate = m.getBw() / (1000.0 * kbps(m.getBssid()));	// the loopback file, measured after internet
					assertTrue(rate + " of the spot's line rate", rate > 0.5 && rate < 2);
					assertTrue(m.getConnDev() >= 0);   // the ARP table read without error
					assertTrue(m.getWifiRx() >= 0 && m.getWifiTx() >= 0); // the alarm's readings, none discarded
				}
				// The spot the engine found and connected: the AP start's profile status and attempt.
				assertNotEquals(TProfileStatus.PFS_UNKNOWN.FromEnumToInt(), sessions.get(1).getProfileStatus());
				assertEquals(1, sessions.get(1).getConnAttempts());
			} finally {
				server.stop();
			}
		}

		/**
		 * Maps events to their record-type ints, keeping order and duplicates, so they compare
		 * directly with FromEnumToInt values.
		 */
		private static List<Integer> types(List<EventReq> events) {
			List<Integer> types = new ArrayList<>();
			for (EventReq e : events)
				types.add(e.getRecType());
			return types;
		}

		/**
		 * Steps the app STEP_MS at a time until the condition holds or 60 s of wall-clock time
		 * pass, then asserts the condition once more, so a timeout fails here rather than in a
		 * later, less clear assertion.
		 */
		private void runUntil(BooleanSupplier done) throws Exception {
			long end = System.currentTimeMillis() + 60000;
			while (!done.getAsBoolean() && System.currentTimeMillis() < end)
				AppRunner.step(STEP_MS);
			assertTrue(done.getAsBoolean());
		}

		/** The line rate (kbit/s) the spot data gives the spot of that BSSID. */
		private static int kbps(byte[] bssid) throws IOException {
			// Rereads the spot data on every call and skips lines starting with #; fields are
			// split on |, field 1 is the BSSID and field 12 the line rate in kbit/s; a BSSID not
			// in the data fails the test.
			for (String line : Files.readAllLines(Paths.get(LoopbackServer.SPOTS_FILE)))
				if (!line.startsWith("#") && Arrays.equals(Bssid.FromString(line.split("\\|")[1]).Value(), bssid))
					return Integer.parseInt(line.split("\\|")[12]);
			throw new AssertionError("not in the spot data");
		}
	}

	/** A refused BEHAVIOR packet, as ServerTalker sends it: BehaviorHandler's request over Hessian to a loopback endpoint. */
	public static class ToTheServer {
		/**
		 * A fresh directory per test holds the behaviour storage, so no test sees another's
		 * pending report.
		 */
		@Rule public TemporaryFolder tmp = new TemporaryFolder();
		/**
		 * Every request the endpoint decoded, in arrival order; the test reads them by index, the
		 * first being the refused one.
		 */
		private final List<ReqBehaviorV10> m_got = new ArrayList<>();
		/**
		 * Status put in every reply; volatile because the server thread reads it while the test
		 * thread sets it. The test expects a nonzero status to make the report count as refused.
		 */
		private volatile int m_status;
		private BehaviorMgrItf m_behavior;
		private HttpServer m_server;

		@Before
		public void start() throws Exception {
			LogChannel silent = new LogChannel() {
				public void d(Object... m) { }
				public void e(Object... m) { }
				public void i(Object... m) { }
				public void v(Object... m) { }
				public void w(Object... m) { }
			};
			// The logger, file and time globals are installed before the behaviour manager is
			// created; the logger's channel drops every message.
			WfLog.SetLogger(new LoggerFactory(silent, 3));
			FileGlobals.SetFactory(new FileFactory());
			TimeGlobals.SetFactory(new WeFiTimeFactory());
			m_behavior = BehaveFactory.Create(tmp.getRoot().getPath());
			// The skeleton decodes each call and hands it to this lambda, which records the
			// request and answers with a BEHAVIOR reply carrying the current m_status.
			HessianSkeleton skeleton = new HessianSkeleton((ClientRequestProxy) req -> {
				m_got.add((ReqBehaviorV10) req);
				ResBehaviorV10 res = new ResBehaviorV10();
				res.setStatus(m_status);
				return res;
			}, ClientRequestProxy.class);
			// Port 0 lets the system pick a free loopback port; send reads the bound port back
			// from getAddress.
			m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// The reply is buffered first because sendResponseHeaders needs its length before the
			// body is written; a failure inside the skeleton is wrapped in IOException, the only
			// checked exception the handler may throw.
			m_server.createContext("/remoting/HessianService", ex -> {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					skeleton.invoke(ex.getRequestBody(), out);
				} catch (Exception e) {
					throw new IOException(e);
				}
				ex.sendResponseHeaders(200, out.size());
				try (OutputStream os = ex.getResponseBody()) { os.write(out.toByteArray()); }
			});
			m_server.start();
		}

		@After
		public void stop() {
			// A delay of 0 stops the server without waiting for exchanges in progress.
			m_server.stop(0);
		}

		@Test
		public void failedReportIsKeptForTheNext() throws Exception {
			// Queues one version-update event carrying 7, the value the resent report is checked
			// for below.
			m_behavior.Notify(new WeFiVersionUpdate(1000, 7));
			// Status 1 must make the first send end in WfException; reaching fail() means the
			// refusal went unnoticed.
			m_status = 1;
			try {
				send();
				fail();
			} catch (WfException refused) {
			}
			assertTrue(m_behavior.HasReport());
			// What arrives meanwhile waits for the next report; the refused one goes again.
			m_behavior.Notify(new WeFiShutdown(2000));
			m_status = 0;
			send();
			// The second request carries only the refused event, not the shutdown queued after it.
			assertEquals(1, m_got.get(1).getEventList().length);
			assertEquals(7, m_got.get(1).getEventList()[0].getClVer());
			send();
			// The third request carries the shutdown event, after which nothing is left pending.
			assertEquals(TRecType.RTP_WEFI_SHUTDOWN.FromEnumToInt(), m_got.get(2).getEventList()[0].getRecType());
			assertFalse(m_behavior.HasReport());
		}

		/**
		 * Performs one BEHAVIOR exchange as the engine would: a new BehaviorHandler builds its
		 * request from storage, and the Hessian client posts it and answers asynchronously. The
		 * latch waits up to 15 s, longer than the 10 s timeout given to Send, before the reply
		 * goes to HandleResponse.
		 */
		private void send() throws Exception {
			BehaviorHandler handler = BehaviorHandler.Create(m_behavior, null);
			handler.InitRequest(null, "S1");
			// The loopback host address with the port the server actually bound.
			String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + m_server.getAddress().getPort()
					+ "/remoting/HessianService";
			Object[] reply = new Object[2];
			CountDownLatch done = new CountDownLatch(1);
			new WeFiHesFactory().AllocateHessianClient().Send(url, handler.GetMethodName(), handler.GetGenericRequest(),
					(client, result, response, context) -> {
						reply[0] = result;
						reply[1] = response;
						done.countDown();
					}, 10000, null, handler);
			assertTrue(done.await(15, TimeUnit.SECONDS));
			// The transport must succeed even when the reply refuses the report; the refusal
			// surfaces only in HandleResponse.
			assertEquals(THesResult.WF_HES_OK, reply[0]);
			handler.HandleResponse(reply[1]);
		}
	}
}
