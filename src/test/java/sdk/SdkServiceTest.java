/*
 * Tests the SDK's remote interface end to end, one scenario per test. Each test gets the interface
 * from bind, which either builds EngineService bare or starts the app and waits for the events
 * manager. It then calls wefiInit or plants a client directly with register, calls methods on the
 * binder and blocks in await until the recording Client has seen the expected callback. Callbacks
 * come from the engine's threads and the main looper, so Client's list is guarded by its own
 * monitor, and await drives the looper between checks.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.text.format.Time;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.IWeFiRemoteSdkService;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiFindWiFiResult;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiResults;
import com.bratenor.sdk.common.WeFiSdk3rdPartyVersion;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.wefi1.AppRunner;
import com.bratenor.wefi1.WeFiApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import logic.EngineService;
import logic.EngineState;
import logic.UpgradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.stateHandler.EventsMngr;
import stubs.LoopbackServer;
import stubs.WifiDevice;

/**
 * The SDK service as another app uses it: bound through EngineService with the action, called
 * through the binder, heard through its callback; the engine runs on the Wi-Fi device stand-in
 * and the loopback internet, each test in a new process of the app.
 */
@RunWith(AppRunner.class)
@Config(shadows = WifiDevice.class)
public class SdkServiceTest {

	/**
	 * Mask asking for every callback; the tests that check delivery build narrower masks from
	 * single flag values.
	 */
	private static final int ALL = WeFiCallbackBitFlags.ALL.getValue();
	/**
	 * Wall-clock limit for every wait in this class: await fails the test when it passes, while
	 * the other wait loops just stop and leave the next assertion to fail.
	 */
	private static final long WAIT_MS = 30000;

	private LoopbackServer m_server;

	@Before
	public void startStandIns() throws Exception {
		// Points the JDK's host name resolution at the stubs hosts file, and is set before the
		// server and the app start, so names the app looks up resolve as that file says.
		System.setProperty("jdk.net.hosts.file", "stubs/host/hosts");
		m_server = LoopbackServer.start(80);
		WifiDevice.onAssociation(m_server::setConnectedSsid);
	}

	@After
	public void stopStandIns() {
		m_server.stop();
	}

	@Test
	public void eulaAndKeyCheckRefuseInit() throws Exception {
		// Bound bare, with the EULA left as it is, so the first init is refused for the EULA.
		IWeFiRemoteSdkService sdk = bind(false);
		Client c = new Client();
		WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(ALL);

		// wefiInit only accepts the request; its outcome comes in onInitReplyExtended, whose entry
		// holds the identity at index 1 and the result at index 2.
		assertEquals(WeFiResults.OK, sdk.wefiInit(c, id, "bm90IGEga2V5Xy0tLS0=12345", version(), app()));
		Object[] reply = await(c, "onInitReplyExtended");
		assertNull(reply[1]);
		assertEquals(WeFiResults.EULA_NOT_ACCEPTED, reply[2]);

		// With the EULA accepted, the same key gets past that check and is refused as invalid
		// instead.
		UpgradeManager.getInstance().acceptEula();
		sdk.wefiInit(c, id, "bm90IGEga2V5Xy0tLS0=12345", version(), app());
		reply = await(c, "onInitReplyExtended");
		assertNull(reply[1]);
		assertEquals(WeFiResults.INVALID_KEY, reply[2]);
		// The refused client was never registered, so a direct state request is answered
		// INVALID_CLIENT by the call's return value.
		assertEquals(WeFiResults.INVALID_CLIENT, sdk.getWeFiBasicState(c, id));
	}

	@Test
	public void findWiFiByAddressCurrentLocationAndPlace() throws Exception {
		IWeFiRemoteSdkService sdk = bind(true);
		Client c = new Client();
		// register skips wefiInit and the key check and plants a client valid for one day.
		WeFiSdkClientIdentity id = register(sdk, c, ALL, 1);

		assertEquals(WeFiResults.OK, sdk.findWiFiByAddress(c, id, "12 High Street, Camden"));
		assertEquals("CafeRoma Free", nearest(await(c, "onFindWiFiResult")));

		assertEquals(WeFiResults.OK, sdk.findWiFiByLocation(c, id, 51.5074, -0.1527));
		assertEquals("GrandHotel Guest", nearest(await(c, "onFindWiFiResult")));

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5352);
		here.setLongitude(-0.1357);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		assertEquals(WeFiResults.OK, sdk.findWiFiByCurrentLocation(c, id));
		// The result can come after the request returns, and the location may be needed again, so
		// the same fix is fed every 200 ms until a result is recorded; has only peeks, and await
		// below takes the result.
		for (long end = System.currentTimeMillis() + WAIT_MS; !c.has("onFindWiFiResult") && System.currentTimeMillis() < end;) {
			shadowOf(lm).simulateLocation(here);
			run(200);
		}
		assertEquals("CityLibrary", nearest(await(c, "onFindWiFiResult")));
	}

	@Test
	public void internetOverWiFiTurnsWiFiOnAndReleaseTurnsItOff() throws Exception {
		IWeFiRemoteSdkService sdk = bind(true);
		Client c = new Client();
		WeFiSdkClientIdentity id = register(sdk, c, ALL, 1);
		// The internet request is made only once the engine reports connected; this loop gives up
		// silently after WAIT_MS.
		for (long end = System.currentTimeMillis() + WAIT_MS; EngineService.engineState() != EngineState.EngineConnected && System.currentTimeMillis() < end;)
			run(100);

		// The flag is false here and true after Wi-Fi is turned off, and in the second case a
		// basic state report is expected before the search ends.
		assertEquals(WeFiResults.OK, sdk.getInternetOverWiFi(c, id, false));
		assertEquals(WeFiSearchEndReason.SUCCESS, await(c, "onInternetSearchEndedBasic")[1]);

		sdk.turnWiFiOff(c, id);
		// The predicate skips state changes for other states, which stay in the list for later
		// awaits.
		await(c, "onWiFiStateChanged", call -> state(call[1]) == WeFiConnectionState.WIFI_OFF);
		assertEquals(WeFiResults.OK, sdk.getInternetOverWiFi(c, id, true));
		await(c, "onWeFiBasicStateReceived");
		assertEquals(WeFiSearchEndReason.SUCCESS, await(c, "onInternetSearchEndedBasic")[1]);

		assertEquals(WeFiResults.OK, sdk.releaseInternetOverWiFi(c, id, false));
		await(c, "onWiFiStateChanged", call -> state(call[1]) == WeFiConnectionState.WIFI_OFF);
	}

	@Test
	public void manualConnectEndsTheRequestAndAutoModeSwitches() throws Exception {
		IWeFiRemoteSdkService sdk = bind(true);
		Client c = new Client();
		WeFiSdkClientIdentity id = register(sdk, c, ALL, 1);
		await(c, "onApListRefreshed");

		// ap carries only the BSSID, and the expected SSIDs come from the engine's side. The
		// manual connect reports auto mode off before the connect request ends.
		assertEquals(WeFiResults.OK, sdk.connect(c, id, ap("02:1a:11:00:00:02")));
		assertEquals(false, ((WeFiBasicState) await(c, "onWeFiAutoModeChangedBasic")[1]).getAutoMode());
		Object[] end = await(c, "onConnectRequestEnded");
		assertEquals(WeFiConnectEndReason.SUCCESS, end[1]);
		assertEquals("CityLibrary", ((WeFiBasicState) end[2]).getActiveAP().getSSID());

		assertEquals(WeFiResults.OK, sdk.connectWithPassword(c, id, ap("02:1a:11:00:00:05"), "smith-pass"));
		end = await(c, "onConnectRequestEnded");
		assertEquals(WeFiConnectEndReason.SUCCESS, end[1]);
		assertEquals("Smith Home", ((WeFiBasicState) end[2]).getActiveAP().getSSID());

		assertEquals(WeFiResults.OK, sdk.turnAutoModeOn(c, id));
		// Auto mode on is awaited through the extended callback and off through the basic one; the
		// predicates pass over earlier auto-mode reports.
		await(c, "onWeFiAutoModeChangedExtended", call -> ((WeFiBasicState) call[1]).getAutoMode());
		assertEquals(WeFiResults.OK, sdk.turnAutoModeOff(c, id));
		await(c, "onWeFiAutoModeChangedBasic", call -> !((WeFiBasicState) call[1]).getAutoMode());
	}

	@Test
	public void serviceVersionGuiUnregisterAndExpiredClient() throws Exception {
		IWeFiRemoteSdkService sdk = bind(false);
		Client c = new Client();
		WeFiSdkClientIdentity id = register(sdk, c, ALL, 1);

		assertEquals(WeFiResults.OK, sdk.weFiSdkServiceVersion(c, id));
		assertEquals("ServiceBeta4", ((WeFiSdkServiceVersion) await(c, "onWeFiSdkServiceVersionReceived")[1]).name());

		assertEquals(WeFiResults.OK, sdk.openWeFiGUI(c, id));
		// The GUI request shows up only as the activity intent Robolectric recorded;
		// getNextStartedActivity also removes it from that record.
		assertEquals(WeFiApp.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		assertEquals(WeFiResults.OK, sdk.unregisterCallback(c, id));
		// The client is gone from the collection only some time after unregisterCallback, so the
		// collection is polled before the refused request is checked.
		for (long end = System.currentTimeMillis() + WAIT_MS; clients(sdk).getClient(id) != null && System.currentTimeMillis() < end;)
			run(100);
		assertEquals(WeFiResults.INVALID_CLIENT, sdk.scanRefresh(c, id));

		Client expired = new Client();
		// With days -1 the certificate expired a day ago: the request is refused by its return
		// value and by an onRequestError carrying the result at index 2, and the client is then
		// dropped from the collection.
		WeFiSdkClientIdentity expiredId = register(sdk, expired, WeFiCallbackBitFlags.onWiFiStateChanged.getValue(), -1);
		assertEquals(WeFiResults.INVALID_CLIENT, sdk.turnWiFiOn(expired, expiredId));
		assertEquals(WeFiResults.INVALID_CLIENT, await(expired, "onRequestError")[2]);
		assertNull(clients(sdk).getClient(expiredId));
	}

	@Test
	public void wiFiOffAndOnReachOnlyClientsWhoseFlagsAskForThem() throws Exception {
		IWeFiRemoteSdkService sdk = bind(true);
		Client wifi = new Client();
		Client conn = new Client();
		// Two clients with disjoint masks: wifi hears only Wi-Fi state changes, conn only
		// connection state changes and AP list refreshes.
		WeFiSdkClientIdentity wifiId = register(sdk, wifi, WeFiCallbackBitFlags.onWiFiStateChanged.getValue(), 1);
		WeFiSdkClientIdentity connId = register(sdk, conn, WeFiCallbackBitFlags.onConnectionStateChanged.getValue()
				| WeFiCallbackBitFlags.onApListRefreshed.getValue(), 1);

		assertEquals(WeFiResults.OK, sdk.turnWiFiOff(wifi, wifiId));
		await(wifi, "onWiFiStateChanged", call -> state(call[1]) == WeFiConnectionState.WIFI_OFF);
		// One Wi-Fi off reaches each client under its own callback, and the next assertion checks
		// that neither got the other's.
		await(conn, "onConnectionStateChanged", call -> state(call[1]) == WeFiConnectionState.WIFI_OFF);
		assertTrue(!wifi.has("onConnectionStateChanged") && !conn.has("onWiFiStateChanged"));

		assertEquals(WeFiResults.OK, sdk.turnWiFiOn(wifi, wifiId));
		await(wifi, "onWiFiStateChanged", call -> state(call[1]) != WeFiConnectionState.WIFI_OFF);

		assertEquals(WeFiResults.OK, sdk.scanRefresh(conn, connId));
		// conn asked for AP list refreshes and gets a non-empty visible list; its basic and
		// extended state requests are answered even though its mask does not name them.
		assertNotEquals(0, ((WeFiExtendedState) await(conn, "onApListRefreshed")[1]).getVisibleAPList().length);
		assertEquals(WeFiResults.OK, sdk.getWeFiBasicState(conn, connId));
		await(conn, "onWeFiBasicStateReceived");
		assertEquals(WeFiResults.OK, sdk.getWeFiExtendedState(conn, connId));
		assertNotEquals(0, ((WeFiExtendedState) await(conn, "onWeFiExtendedStateReceived")[1]).getVisibleAPList().length);
		assertTrue(!wifi.has("onApListRefreshed"));
	}

	// --- the client side ---

	/** What the other app does: bind with the action and take the interface from the binder; optionally with the engine started. */
	private static IWeFiRemoteSdkService bind(boolean startEngine) throws Exception {
		if (startEngine && UpgradeManager.getInstance().awaitingEula())
			UpgradeManager.getInstance().acceptEula();
		EngineService service;
		if (startEngine) {
			AppRunner.startedApp();    // the service the app starts itself, as on a device
			service = (EngineService) AppRunner.service(EngineService.class).get();
		} else
			service = Robolectric.buildService(EngineService.class).get();
		// asInterface on a binder from this process returns the local stub itself, so calls go
		// straight to the service object, and clients can cast the interface back to SdkService.
		IWeFiRemoteSdkService sdk = IWeFiRemoteSdkService.Stub.asInterface(
				service.onBind(new Intent(IWeFiRemoteSdkService.class.getName())));
		// Unlike await, a timeout here passes silently and the test goes on with the interface.
		if (startEngine)
			for (long end = System.currentTimeMillis() + WAIT_MS; !EventsMngr.isInitialized() && System.currentTimeMillis() < end;)
				run(100);
		return sdk;
	}

	private static SdkClientsSmartCollection clients(IWeFiRemoteSdkService sdk) {
		// Reaches past the interface into the service's handler to read the client collection or
		// plant clients in it.
		return ((SdkService) sdk).m_sdkHndlr.sdkClnts();
	}

	/** The client registered as initAction registers one after a good key; days < 0 gives an expired one. */
	private static WeFiSdkClientIdentity register(IWeFiRemoteSdkService sdk, Client c, int flags, int days) {
		Time exp = new Time();
		// Computed in long: days 1 gives now plus 86,400,000 ms, and -1 gives now minus that.
		exp.set(System.currentTimeMillis() + days * 86400000L);
		WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(flags);
		// Stored under the identity returned to the caller, with the recorder as its callback; the
		// flags in that identity decide which callbacks the recorder gets.
		clients(sdk).addCallback(id, new SdkClient(c, new SdkCertificateInfo(7L, exp), version(), app()));
		return id;
	}

	private static WeFiSdkClientVersion version() {
		return new WeFiSdkClientVersion("client", 1);
	}

	private static WeFiSdk3rdPartyVersion app() {
		return new WeFiSdk3rdPartyVersion("client", 1, "com.example.client");
	}

	private static WeFiAPInfo ap(String bssid) {
		WeFiAPInfo ap = new WeFiAPInfo();
		byte[] mac = new byte[6];
		// Expects exactly six colon-separated hex parts, e.g. 02:1a:11:00:00:05 gives bytes 0x02,
		// 0x1a, 0x11, 0x00, 0x00, 0x05; fewer parts throw ArrayIndexOutOfBoundsException.
		String[] parts = bssid.split(":");
		for (int i = 0; i < 6; i++)
			mac[i] = (byte) Integer.parseInt(parts[i], 16);
		ap.setBSSID(mac);
		return ap;
	}

	private static WeFiConnectionState state(Object s) {
		return ((WeFiBasicState) s).getWeFiConnectionState();
	}

	private static String nearest(Object[] findResult) {
		assertEquals(WeFiFindWiFiResult.SUCCESS, findResult[1]);
		// Takes element 0 of the AP array, the one each find test names.
		return ((WeFiAPInfo[]) findResult[2])[0].getSSID();
	}

	private static void run(long ms) throws InterruptedException {
		// Advances the main looper's clock by ms, running whatever falls due, then sleeps as long
		// so the threads outside the looper get the same real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms);
	}

	private static Object[] await(Client c, String name) throws InterruptedException {
		return await(c, name, call -> true);
	}

	/** Takes the first callback of that name that matches, letting the looper and the engine run until it comes. */
	private static Object[] await(Client c, String name, Predicate<Object[]> match) throws InterruptedException {
		// The list is scanned before each run, so a callback already recorded returns with no
		// wait; run(100) happens only between scans that found nothing.
		for (long end = System.currentTimeMillis() + WAIT_MS; System.currentTimeMillis() < end; run(100)) {
			// Same monitor as has and got, since callbacks are recorded from other threads while
			// this scans.
			synchronized (c) {
				for (Object[] call : c.calls)
					if (call[0].equals(name) && match.test(call)) {
						// Removing the match lets a later await of the same name wait for the next
						// such call; the method returns at once, so the loop never goes on over
						// the changed list.
						c.calls.remove(call);
						return call;
					}
			}
		}
		// fail throws AssertionError, so the return is never reached.
		fail("no " + name + " came");
		return null;
	}

	/** Keeps each callback as its name and its arguments, states copied through a parcel as the binder copies them. */
	static class Client extends IWeFiClientCallback.Stub {
		/**
		 * Kept in arrival order; each entry is the callback name followed by its arguments in
		 * declaration order, which is what the indexes in the tests refer to.
		 */
		final List<Object[]> calls = new ArrayList<Object[]>();

		synchronized boolean has(String name) {
			for (Object[] call : calls)
				if (call[0].equals(name))
					return true;
			return false;
		}

		private synchronized void got(String name, Object... args) {
			Object[] call = new Object[args.length + 1];
			call[0] = name;
			for (int i = 0; i < args.length; i++)
				call[i + 1] = args[i] instanceof WeFiBasicState ? copy((WeFiBasicState) args[i]) : args[i];
			calls.add(call);
		}

		private static Object copy(WeFiBasicState s) {
			Parcel p = Parcel.obtain();
			s.writeToParcel(p, 0);
			// Rewinds to the start, or the read would begin at the end of what was just written.
			p.setDataPosition(0);
			// The subtype is checked first, so an extended state is rebuilt by its own CREATOR and
			// keeps its extra fields.
			Object c = s instanceof WeFiExtendedState ? WeFiExtendedState.CREATOR.createFromParcel(p) : WeFiBasicState.CREATOR.createFromParcel(p);
			p.recycle();
			return c;
		}

		@Override public void onRequestStatusChanged(WeFiRequests r, WeFiResults s) { got("onRequestStatusChanged", r, s); }
		@Override public void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion v) { got("onWeFiSdkServiceVersionReceived", v); }
		@Override public void onWeFiAutoModeChangedBasic(WeFiBasicState s) { got("onWeFiAutoModeChangedBasic", s); }
		@Override public void onInitReplyBasic(WeFiSdkClientIdentity id, WeFiResults r, WeFiBasicState s) { got("onInitReplyBasic", id, r, s); }
		@Override public void onInternetSearchEndedBasic(WeFiSearchEndReason r, WeFiBasicState s) { got("onInternetSearchEndedBasic", r, s); }
		@Override public void onWeFiBasicStateReceived(WeFiBasicState s) { got("onWeFiBasicStateReceived", s); }
		@Override public void onWiFiStateChanged(WeFiBasicState s) { got("onWiFiStateChanged", s); }
		@Override public void onInitReplyExtended(WeFiSdkClientIdentity id, WeFiResults r, WeFiExtendedState s) { got("onInitReplyExtended", id, r, s); }
		@Override public void onWeFiAutoModeChangedExtended(WeFiExtendedState s) { got("onWeFiAutoModeChangedExtended", s); }
		@Override public void onInternetSearchEndedExtended(WeFiSearchEndReason r, WeFiExtendedState s) { got("onInternetSearchEndedExtended", r, s); }
		@Override public void onConnectionStateChanged(WeFiBasicState s) { got("onConnectionStateChanged", s); }
		@Override public void onApListRefreshed(WeFiExtendedState s) { got("onApListRefreshed", s); }
		@Override public void onApListRefreshedNoChange() { got("onApListRefreshedNoChange"); }
		@Override public void onConnectRequestEnded(WeFiConnectEndReason r, WeFiExtendedState s) { got("onConnectRequestEnded", r, s); }
		@Override public void onPasswordSet(WeFiAPInfo ap, WeFiPasswordSetResult r) { got("onPasswordSet", ap, r); }
		@Override public void onFindWiFiResult(WeFiFindWiFiResult r, WeFiAPInfo[] aps) { got("onFindWiFiResult", r, aps); }
		@Override public void onWeFiExtendedStateReceived(WeFiExtendedState s) { got("onWeFiExtendedStateReceived", s); }
		@Override public void onRequestError(WeFiRequests r, WeFiResults s) { got("onRequestError", r, s); }
	}
}
