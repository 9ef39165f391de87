/*
 * Runs the engine's conversation with a LoopbackServer started by the test, in two groups under
 * the Enclosed runner. App boots the whole app under AppRunner with the WifiDevice shadow, points
 * the saved backend settings at the server and joins SPOT. It then checks the server states and
 * the configuration and spot details the app ends up with. Core creates only the core, writes the
 * server key itself, drives ServerTalkerItf directly and records progress through a proxy
 * observer. The talk runs on other threads, so results are polled with await, and each teardown
 * stops the talk and the server.
 */
package com.bratenor.srvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.bratenor.behave.BehaveFactory;
import com.bratenor.cache.TCacheType;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.Beacon;
import com.bratenor.core.BeaconItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TGuiGroup;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.hessian.WeFiHesFactory;
import com.bratenor.cross.factories.logger.LogChannel;
import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.logger.WfLog;
import com.bratenor.logic.crossplatform.impl.WfCacheConfigImpl;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.wefi1.AppRunner;
import com.bratenor.wefi1.HiddenSettings;
import com.bratenor.wefi1.R;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import logic.Engine;
import logic.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import sdk.IEngineEventsHandler;
import sdk.stateHandler.EngineEventsHandlerType;
import sdk.stateHandler.EventsMngr;

import stubs.LoopbackServer;
import stubs.WifiDevice;

// The server conversation with the loopback backend stand-in on a free port, reached through the
// backend address the app keeps in its settings.
@RunWith(Enclosed.class)
public class ServerConversationTest
{
    /**
     * Both groups scan or join this SSID, and App looks up the asserted place details under it.
     */
    private static final String SPOT = "CafeRoma Free";	// in stubs/host/scan.txt and spots.txt

    // The app: its settings, the engine its service builds, the device on a spot, then what
    // WiFiOnLogic does once the internet test passed (startServerTalking).
    @RunWith(AppRunner.class)
    @Config(shadows = WifiDevice.class)
    public static class App
    {
        /**
         * Engine threads add states while the test thread reads them in await, hence the
         * copy-on-write list.
         */
        private final List<ServerState> states = new CopyOnWriteArrayList<ServerState>();
        private LoopbackServer server;

        @After
        public void tearDown()
        {
            // The bridge is static and outlives the test, so the talk is stopped here before the
            // server.
            Engine.m_cpBridge.stopServerTalking();
            server.stop();
        }

        @Test
        public void conversationRegistersConnectsAndAppliesTheSpotDetails() throws Exception
        {
            // Port 0 lets the system choose a free port; port() reads it back for the settings and
            // the expected URLs.
            server = LoopbackServer.start(0);
            Application app = RuntimeEnvironment.getApplication();
            // The settings are committed synchronously before startedApp, so the app starts with
            // this host and port.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.con_server_url), "connectivity.example")	// stubs/host/hosts
                    .putString(app.getString(R.string.con_server_port), String.valueOf(server.port())).commit();
            AppRunner.startedApp();

            WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
            // Turns Wi-Fi on, scans, then adds a network for SPOT and enables it through the
            // shadowed WifiManager.
            wifi.setWifiEnabled(true);
            wifi.startScan();
            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration takes a plain SSID wrapped in double quotes.
            conf.SSID = "\"" + SPOT + "\"";
            wifi.enableNetwork(wifi.addNetwork(conf), true);
            AppRunner.joined(wifi);
            // The scan is read into the engine and the association marked successful, so
            // getActiveAp below has the joined spot.
            Engine.wifiCmds().readScan();
            Engine.m_apListMan.SetAssociateResult(true);
            // the EULA is still pending, so the engine's Wi-Fi logic and its internet test stay off;
            // the events manager is set up as Engine.start does, and a listener records the server states
            EventsMngr.unique().init(Engine.m_apListMan.getActiveAp());
            // The listener is a dynamic proxy. It records each serverStateChanged state, answers
            // getType with SDK and returns null from every other method, which would throw if one
            // of them returned a primitive.
            EventsMngr.unique().add((IEngineEventsHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { IEngineEventsHandler.class }, (p, m, a) -> {
                        if (m.getName().equals("serverStateChanged"))
                            states.add((ServerState) a[0]);
                        return m.getName().equals("getType") ? EngineEventsHandlerType.SDK : null;
                    }));
            // This returns before the talk ends; await then allows up to 40 seconds for
            // SRV_SUCCESS.
            Engine.m_cpBridge.startServerTalking();
            await(() -> states.contains(ServerState.SRV_SUCCESS));

            // The whole list must match in order, so a repeated or extra state also fails.
            assertEquals(Arrays.asList(ServerState.SRV_REGISTERING, ServerState.SRV_CONNECTING, ServerState.SRV_CONNECT_SUCCESS,
                    ServerState.SRV_SENDING_BEHAVIOR, ServerState.SRV_SENDING_TOPOLOGY, ServerState.SRV_SUCCESS), states);
            assertEquals(1, server.behaviorReports().size());
            // The runtime configuration is opened around the reads and closed after them.
            WfRuntimeConfigItf runtime = CoreFactory.GetConfig().GetWrapper().GetRuntimeConfig();	// from CONNECT
            runtime.Open();
            // The expected URLs reuse the configured host and the chosen port, so they hold for
            // whatever port the system gave.
            String backend = "http://connectivity.example:" + server.port();
            assertEquals(backend + "/test.html", runtime.GetVerSites().get(0).GetUrl());
            assertEquals(backend + "/bigfile5.bin", runtime.GetBandwidthTestUrl());
            runtime.Close();
            // HiddenSettings is built and set up only to read the summary of its server data
            // preference.
            HiddenSettings hidden = Robolectric.buildActivity(HiddenSettings.class).setup().get();
            String shown = hidden.findPreference(hidden.getString(R.string.server_data)).getSummary().toString();
            // The summary doubles as the failure message, so a mismatch shows what was displayed.
            assertTrue(shown, shown.startsWith("cnc=5001,") && shown.contains(",cnr=1000,"));
            WeFiAPInfo spot = null;
            // The loop keeps the last match. If no spot has SPOT's SSID, spot stays null and the
            // next line fails with a NullPointerException rather than an assertion.
            for (WeFiAPInfo ap : Engine.m_apListMan.getWeFiApInfoList())
                if (SPOT.equals(ap.getSSID()))
                    spot = ap;
            assertEquals("Cafe Roma", spot.getWeFiExtendedApInfo().getPlaceName());
            assertEquals(WeFiApCategories.COFFEESHOP, spot.getWeFiExtendedApInfo().getCategory());
            assertEquals("12 High Street, Camden, London, UK", spot.getWeFiExtendedApInfo().getLocation().getAddress());
        }
    }

    // The core as CrossPlatformBridgeImpl creates it (same factories, BehaveFactory, Create
    // arguments, default server key); small recorders stand in for the app-side parts.
    public static class Core
    {
        @Rule public TemporaryFolder tmp = new TemporaryFolder();
        /**
         * Talker threads fill this list while await reads it on the test thread.
         */
        private final List<TServerTalkerProgress> progress = new CopyOnWriteArrayList<TServerTalkerProgress>();
        private ScannerObserverItf scanObserver;
        private LoopbackServer server;

        @Before
        public void createCore() throws Exception
        {
            LogChannel quiet = new LogChannel() {
                public void d(Object... m) {} public void e(Object... m) {} public void i(Object... m) {}
                public void v(Object... m) {} public void w(Object... m) {}
            };
            WfLog.SetLogger(new LoggerFactory(quiet, 6));
            ThreadsGlobals.SetFactory(new WfThreadFactory());
            WfEncGlobals.SetFactory(new EncFactory());
            FileGlobals.SetFactory(new FileFactory());
            WfHesGlobals.SetFactory(new WeFiHesFactory());
            WfNetGlobals.SetFactory(new NetFactory());
            TimeGlobals.SetFactory(new WeFiTimeFactory());
            String root = tmp.getRoot().getPath();
            // Only ServerTalker_OnProgress calls are recorded, in arrival order, and every call
            // returns null.
            ServerTalkerObserverItf observer = (ServerTalkerObserverItf) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { ServerTalkerObserverItf.class }, (p, m, a) -> {
                        if (m.getName().equals("ServerTalker_OnProgress"))
                            progress.add((TServerTalkerProgress) a[0]);
                        return null;
                    });
            // Supplies a fixed unique id and OS info for REGISTER, the same OS info for CONNECT
            // and no topology data, reported as Android on Wi-Fi.
            ServerTalkerDataSupplierItf supplier = new ServerTalkerDataSupplierItf() {
                public void GetRegisterData(DataSetterRegisterItf s) {
                    s.SetUniqueId("uid-1");
                    s.SetOsInfo(11, 0, (short) 0, 1, 0, "test", 9);
                }
                public void GetConnectData(DataSetterConnectItf s) { s.SetOsInfo(11, 0, (short) 0, 1, 0, "test", 9); }
                public void GetTopologyData(DataSetterTopologyItf s) {}
                public TOsCode GetOsCode() { return TOsCode.OSC_ANDROID; }
                public TConnType GetConnectionType() { return TConnType.CNT_WIFI; }
            };
            ScannerItf scanner = new ScannerItf() {
                public void Scan() {}
                public void SetObserver(ScannerObserverItf o) { scanObserver = o; }
            };
            ServiceDetectorItf detector = new ServiceDetectorItf() {
                public void Start(int t, int w, Object o) {}
                public void Cancel() {}
                public void OnConfigurationChange(ArrayList<com.bratenor.conf.wrap.WfVerificationSiteItf> l) {}
            };
            // Every manager observer call returns null, so no app data is attached to spots.
            ApMgrObserverItf apObserver = (ApMgrObserverItf) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { ApMgrObserverItf.class }, (p, m, a) -> null);
            // The talker observer and data supplier are passed here, so the core can hold a server
            // conversation.
            CoreFactory.Create(root, apObserver, observer, supplier, scanner, detector, null, BehaveFactory.Create(root),
                    new WfCacheConfigImpl(), -100, 0, 0, 31, TInitMode.INM_REGULAR);
        }

        @After
        public void tearDown()
        {
            CoreFactory.Destroy();
            // server stays null if a test failed before starting it.
            if (server != null)
                server.stop();
        }

        @Test
        public void communityCacheIsDownloadedAndUsedForScannedSpots() throws Exception
        {
            server = LoopbackServer.start(0);
            joinSpotAndTalk(server.port());
            // Polls until the manager holds the five community cache files fetched during the
            // conversation.
            await(() -> CoreFactory.GetApMgr().GetComCacheFilesDebugOnly().size() == 5);	// PE, QE, PROV, V, C

            // spots of the stand-in's data that the app never reported: their details come from the files
            scanObserver.Scanner_OnResults(new ArrayList<BeaconItf>(Arrays.asList(beacon(1, SPOT), beacon(2, "CityLibrary"),
                    beacon(4, "StationWiFi"))));
            AccessPointItf station = CoreFactory.GetApMgr().GetAccessPointByBssid(bssid(4));
            assertEquals(TCategory.CTG_TRANSPORTATION, station.GetCategory());
            assertEquals(TCaptiveLoginType.CLT_CREDENTIALS, station.GetLoginType());
            assertTrue(station.IsPaid());
            assertEquals(900000, station.GetHistoricalBandwidthBitsPerSecond());
            assertEquals(TGuiGroup.GGP_SIGN_IN, station.GetGuiGroup());	// listed under the spots that need a login
            // The station has cached details but unknown internet status, while the library's
            // entry in the verified community cache makes its status verified.
            assertEquals(TInternetStatus.WF_INTERNET_UNKNOWN, station.InternetStatus());
            AccessPointItf library = CoreFactory.GetApMgr().GetAccessPointByBssid(bssid(2));
            assertTrue(library.IsFromCache(TCacheType.CTP_COMMUNITY_VERIFIED));
            assertEquals(TInternetStatus.WF_INTERNET_VERIFIED, library.InternetStatus());
        }

        @Test
        public void expiredSessionRestartsAtAccess() throws Exception
        {
            // A short interval set before talking makes the talker start another conversation
            // within await's 40-second limit.
            WfRuntimeConfigItf runtime = CoreFactory.GetConfig().GetWrapper().GetRuntimeConfig();
            runtime.Open();
            runtime.SetServerTalkIntervalMilli(10000);	// the shortest the talker takes
            runtime.Close();
            server = LoopbackServer.start(0);
            joinSpotAndTalk(server.port());
            await(() -> progress.contains(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED));
            // Events from index first onward belong to the conversation that follows the expiry.
            int first = progress.size();
            server.expireSessions();
            await(() -> progress.lastIndexOf(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED) >= first);

            // Trace: the topology packet meets the expired session, so the talker reports
            // STP_SESSION_EXPIRED and starts over with ACCESS and then CONNECT, with no new
            // REGISTER.
            assertEquals(Arrays.asList(TServerTalkerProgress.STP_SEND_TOPOLOGY, TServerTalkerProgress.STP_SESSION_EXPIRED,
                    TServerTalkerProgress.STP_SEND_ACCESS, TServerTalkerProgress.STP_SEND_CONNECT), progress.subList(first, first + 4));
        }

        @Test
        public void failedPacketIsRetried() throws Exception
        {
            int port;
            // Binding port 0 and closing at once yields a port that nothing listens on until
            // LoopbackServer.start takes it below.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            joinSpotAndTalk(port);	// nothing answers there yet
            // The talk first fails against the unused port; the server starts only after that
            // failure is seen.
            await(() -> progress.contains(TServerTalkerProgress.STP_LAST_PACKET_FAILED));
            server = LoopbackServer.start(port);
            await(() -> progress.contains(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED));

            // Trace: ACCESS fails, the same packet is sent again once the server is up, and the
            // conversation goes on to REGISTER.
            assertEquals(Arrays.asList(TServerTalkerProgress.STP_SEND_ACCESS, TServerTalkerProgress.STP_LAST_PACKET_FAILED,
                    TServerTalkerProgress.STP_SEND_ACCESS, TServerTalkerProgress.STP_SEND_REGISTER), progress.subList(0, 4));
        }

        /**
         * Stopped while a response is being handed to it (the shutdown's Cancel, under the talker's
         * lock, which the response waits for): Cancel returns, and the response is dropped.
         */
        @Test(timeout = 60000)
        public void cancelWhileAResponseArrivesEndsTheTalk() throws Exception
        {
            server = LoopbackServer.start(0);
            ServerTalkerItf talker = CoreFactory.GetServerTalker();
            Thread[] delivering = new Thread[1];
            // Holding the talker's lock on the test thread makes the client thread that delivers
            // the response block on it.
            synchronized (ReflectionHelpers.getField(talker, "mLocker")) {	// held as the talker's own calls hold it
                joinSpotAndTalk(server.port());
                // Finds the delivering thread by name and BLOCKED state. The assignment inside the
                // condition is always non-null and keeps that thread for the join below.
                await(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("WeFiHesClient(")
                        && t.getState() == Thread.State.BLOCKED && (delivering[0] = t) != null));
                // Called while this thread still holds the lock; Java monitors are re-entrant, so
                // Cancel can enter the lock again.
                talker.Cancel();
            }
            // Leaving the synchronized block frees the delivering thread. join waits until it has
            // dropped the response, and the 60-second timeout turns a deadlock into a failure.
            delivering[0].join();

            // Only the first ACCESS is recorded; the response handed over after Cancel reports
            // nothing.
            assertEquals(Arrays.asList(TServerTalkerProgress.STP_SEND_ACCESS), progress);
        }

        private void joinSpotAndTalk(int backendPort) throws Exception
        {
            // what CrossPlatformBridgeImpl.initConnectivityServer writes from the settings
            WfConfigKeyItf key = CoreFactory.GetConfig().GetItemByAbsolutePath("/wefi/general/default_server");
            key.Open();
            key.SetString("host", "connectivity.example");
            key.SetInt32("port", backendPort);
            key.Close();
            BeaconItf spot = beacon(1, SPOT);
            // The spot is scanned before SetAssociateResult, so the manager already holds the
            // beacon it is told was joined.
            scanObserver.Scanner_OnResults(new ArrayList<BeaconItf>(Arrays.asList(spot)));
            CoreFactory.GetApMgr().SetAssociateResult(spot, true);
            // The conversation goes on in the background, which is why the tests await its
            // progress.
            CoreFactory.GetServerTalker().StartTalking(-1, null);
        }

        private static Bssid bssid(int id)
        {
            // Only the last byte depends on id, and these BSSIDs differ from those in ApMgrTest.
            return new Bssid(new byte[] {2, 0x1a, 0x11, 0, 0, (byte) id}, 6);
        }

        private static BeaconItf beacon(int id, String ssid)
        {
            // Every beacon is open, has no profile and has native signal -60.
            return new Beacon(TBeaconType.WF_BEACON_INFRASTRUCTRE, bssid(id), Ssid.FromString(ssid), TEncMode.ENC_NONE,
                    CoreFactory.StandardWiFiSignal(-60), false);
        }
    }

    /**
     * Checks the condition first, then every 100 ms. After 40 seconds it throws AssertionError, so
     * a stalled conversation fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
