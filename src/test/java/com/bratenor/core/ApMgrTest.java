/*
 * Drives the core's access-point manager and connection picker through CoreFactory, with no server
 * and no radio. setUp installs the process-wide factories and creates the core. The scanner it
 * passes keeps the observer the core registers, and tests push beacon lists into that observer as
 * finished scans. Each test reads back rankings, server-supplied details, picker order or ageing,
 * and tearDown destroys the core.
 */
package com.bratenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.BehaveFactory;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TUserPreference;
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
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.logic.crossplatform.impl.WfCacheConfigImpl;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.srvr.TCategory;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wefi.cl.ApCaptiveRes;
import wefi.cl.ApRes;
import wefi.cl.PublicInfoRes;
import wefi.cl.ScanResInfo;

// The spot manager through CoreFactory, set up as CrossPlatformBridgeImpl does (same factories,
// BehaveFactory, same Create arguments). Its app-side observer, scanner and detector need the
// running app, so small recorders take their place here.
public class ApMgrTest
{
    /**
     * A fresh folder per test serves as the core's root, so files the core or BehaveFactory write
     * do not carry over to the next test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This is set when the core calls SetObserver on the scanner during Create. It is the only way
     * these tests deliver scan results.
     */
    private ScannerObserverItf scanObserver;

    @Before
    public void setUp() throws Exception
    {
        LogChannel quiet = new LogChannel() {
            public void d(Object... m) {} public void e(Object... m) {} public void i(Object... m) {}
            public void v(Object... m) {} public void w(Object... m) {}
        };
        // Level 6 is the value FileFactoriesTest shows mapping to WfLog.mLevel 1, and the channel
        // discards even that output.
        WfLog.SetLogger(new LoggerFactory(quiet, 6));
        // CoreFactory.Create reads these static globals, so all of them must be installed before
        // it runs. They stay set for later tests in the same JVM.
        ThreadsGlobals.SetFactory(new WfThreadFactory());
        WfEncGlobals.SetFactory(new EncFactory());
        FileGlobals.SetFactory(new FileFactory());
        WfHesGlobals.SetFactory(new WeFiHesFactory());
        WfNetGlobals.SetFactory(new NetFactory());
        TimeGlobals.SetFactory(new WeFiTimeFactory());
        String root = tmp.getRoot().getPath();
        // The observer returns null opaque objects, so no app data is attached to spots, and it
        // ignores change and disconnect notices.
        ApMgrObserverItf observer = new ApMgrObserverItf() {
            public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid b, WfUnknownItf e) {return null;}
            public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType t, Ssid s, TEncMode m, WfUnknownItf e) {return null;}
            public void ApMgr_OnChange() {}
            public void ApMgr_ShouldDisconnectFromSpot() {}
        };
        // Scan requests do nothing here; results arrive only when a test calls Scanner_OnResults.
        ScannerItf scanner = new ScannerItf() {
            public void Scan() {}
            public void SetObserver(ScannerObserverItf o) {scanObserver = o;}
        };
        ServiceDetectorItf detector = new ServiceDetectorItf() {
            public void Start(int t, int w, Object o) {}
            public void Cancel() {}
            public void OnConfigurationChange(ArrayList<com.bratenor.conf.wrap.WfVerificationSiteItf> l) {}
        };
        // In ServerConversationTest the third and fourth arguments carry the talker observer and
        // data supplier. They are null here because these tests hold no server conversation.
        CoreFactory.Create(root, observer, null, null, scanner, detector, null, BehaveFactory.Create(root),
                new WfCacheConfigImpl(), -100, 0, 0, 31, TInitMode.INM_REGULAR);
    }

    @After
    public void tearDown()
    {
        CoreFactory.Destroy();
    }

    private static BeaconItf spot(int id, String ssid, TEncMode enc, int nativeRssi, boolean profile)
    {
        // StandardWiFiSignal converts the native RSSI. The profile flag marks a spot with a saved
        // profile, which the ranking puts first.
        return new Beacon(TBeaconType.WF_BEACON_INFRASTRUCTRE, bssid(id), Ssid.FromString(ssid), enc,
                CoreFactory.StandardWiFiSignal(nativeRssi), profile);
    }

    private static Bssid bssid(int id)
    {
        // Only the last byte depends on id, so ids 1 to 5 give distinct BSSIDs. Because of the
        // byte cast, id 256 would equal id 0.
        return new Bssid(new byte[] {2, 0, 0, 0, 0, (byte) id}, 6);
    }

    private static List<String> ssids(List<AccessPointItf> aps)
    {
        List<String> names = new ArrayList<String>();
        for (AccessPointItf ap : aps)
            names.add(ap.GetSsid().toString());
        return names;
    }

    private ArrayList<BeaconItf> fiveSpots()
    {
        // A new list is built on each call. By signal alone (-30, -35, -45, -50, -55) the order is
        // open, locked, cafe, home, blocked, and home is the only spot with a profile.
        return new ArrayList<BeaconItf>(Arrays.asList(
                spot(1, "open", TEncMode.ENC_NONE, -30, false),
                spot(2, "locked", TEncMode.ENC_WPA2, -35, false),
                spot(3, "cafe", TEncMode.ENC_NONE, -45, false),
                spot(4, "home", TEncMode.ENC_WPA2, -50, true),
                spot(5, "blocked", TEncMode.ENC_NONE, -55, false)));
    }

    @Test
    public void scanAndTopologyGiveRankedListAndPickerOrder() throws Exception
    {
        // The cast expects the manager object to also implement ApMgrInternalItf; a
        // ClassCastException here means it does not.
        ApMgrInternalItf apMgr = (ApMgrInternalItf) CoreFactory.GetApMgr();
        scanObserver.Scanner_OnResults(fiveSpots());
        // Trace for the next assert: home leads on its profile even though it is fourth by signal.
        // The open spots follow by signal (-30, -45, -55), and blacklisted spot 5 keeps its signal
        // slot. Locked, second by signal at -35, sinks to last as an encrypted spot without a
        // profile.
        apMgr.SetUserPreference(bssid(5), TUserPreference.UPRF_BLACKLIST);
        // still plain open spots, ordered by signal
        assertEquals(Arrays.asList("home", "open", "cafe", "blocked", "locked"), ssids(apMgr.GetAccessPoints()));

        // the server answers that "cafe" is a captive sign-in portal of a cafe
        ApRes res = new ApRes();
        // The response is matched to a spot by BSSID value, here cafe's, and its CnrId 77 is what
        // GetCnr returns later.
        ScanResInfo scan = new ScanResInfo();
        scan.setBssid(bssid(3).Value());
        scan.setCnrId(77);
        res.setScanRes(scan);
        ApCaptiveRes captive = new ApCaptiveRes();
        captive.setServiceType((byte) 1);
        captive.setLoginType(TCaptiveLoginType.CLT_UNKNOWN.FromEnumToInt());
        captive.setPayType(TCaptivePayType.PYT_FREE.FromEnumToInt());
        captive.setProtocolType(TCaptiveProtocolType.CPT_FORM.FromEnumToInt());
        res.setCaptiveRes(captive);
        PublicInfoRes pub = new PublicInfoRes();
        pub.setCategory(TCategory.CTG_CAFE.FromEnumToInt());
        pub.setName("Corner Cafe");
        res.setPublicInfo(pub);
        apMgr.HandleTopologyResponse(new ArrayList<ApRes>(Arrays.asList(res)));

        AccessPointItf cafe = apMgr.GetAccessPointByBssid(bssid(3));
        assertTrue(cafe.IsCaptive());
        assertEquals(TCategory.CTG_CAFE, cafe.GetCategory());
        assertEquals("Corner Cafe", cafe.GetPublic().GetName());
        assertEquals(77, cafe.GetCnr());

        // profile first, open spots by signal, the captive one is unlikely, locked last
        List<AccessPointItf> ranked = apMgr.GetAccessPoints();
        // Trace: being captive moves cafe from third to fourth, below blocked at -55, while the
        // other spots keep their places.
        assertEquals(Arrays.asList("home", "open", "blocked", "cafe", "locked"), ssids(ranked));
        // These indexes follow the ranked order asserted above and must change with it.
        // Blacklisted spots and encrypted spots without a profile stay listed but are not
        // connection candidates.
        assertFalse(ranked.get(2).IsConnectionCandidate()); // blocked
        assertFalse(ranked.get(4).IsConnectionCandidate()); // locked without profile

        ConnPickerItf picker = CoreFactory.GetConnPicker();
        // GetNext advances the picker, so call order matters. It yields home and open as normal,
        // skips blocked and locked, offers captive cafe as unlikely, then reports the options
        // exhausted.
        ConnPickerItemItf item = picker.GetNext();
        assertEquals(TConnPickerItemType.ITT_NORMAL_AP, item.GetType());
        assertEquals("home", item.GetAccessPoint().GetSsid().toString());
        item = picker.GetNext();
        assertEquals(TConnPickerItemType.ITT_NORMAL_AP, item.GetType());
        assertEquals("open", item.GetAccessPoint().GetSsid().toString());
        item = picker.GetNext();
        assertEquals(TConnPickerItemType.ITT_UNLIKELY_AP, item.GetType());
        assertEquals("cafe", item.GetAccessPoint().GetSsid().toString());
        assertEquals(TConnPickerItemType.ITT_CONNECTION_OPTIONS_EXHAUSTED, picker.GetNext().GetType());
    }

    @Test
    public void spotNotSeenAgesOutThenIsRemoved() throws Exception
    {
        ApMgrItf apMgr = CoreFactory.GetApMgr();
        scanObserver.Scanner_OnResults(fiveSpots());
        ArrayList<BeaconItf> onlyHome = new ArrayList<BeaconItf>();
        onlyHome.add(spot(4, "home", TEncMode.ENC_WPA2, -50, true));
        // After three scans that see only home, the other four spots leave the ranked list but are
        // still held, so the full list keeps five.
        for (int i = 0; i < 3; i++)
            scanObserver.Scanner_OnResults(onlyHome);
        assertEquals(Arrays.asList("home"), ssids(apMgr.GetAccessPoints()));
        assertEquals(5, apMgr.GetAllAccessPointsForDebugOnly().size());
        // After seven more missed scans, ten in all, the four unseen spots are dropped from the
        // manager.
        for (int i = 0; i < 7; i++)
            scanObserver.Scanner_OnResults(onlyHome);
        assertEquals(1, apMgr.GetAllAccessPointsForDebugOnly().size());
    }
}
