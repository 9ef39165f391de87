/*
 * Drives a behavior manager end to end. It installs a silent logger and a file factory, then
 * creates the manager over a temporary folder. It feeds notifications with rising timestamps and
 * checks the ReqBehaviorV10 each report fills. It also checks how a successful BehaviorReportDone
 * purges only what the last report took. The logger and file globals are set ahead of the Create
 * call.
 */
package com.bratenor.behave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.CnuChange;
import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.TWeFiConnMode;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.logger.LogChannel;
import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.file.FileGlobals;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TWiFiSignal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wefi.cl.EventReq;
import wefi.cl.MeasureReq;
import wefi.cl.ReqBehaviorV10;

// Behaviour notifications reach the behavior manager's storage, created as BehaveFactory.Create
// does for CrossPlatformBridgeImpl.
public class BehaviorMgrTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void notificationsAreStoredAndReportDoneClearsWhatWasSent() throws Exception
    {
        // Swallows all five log levels, so WfLog gets a working channel that prints nothing.
        LogChannel silent = new LogChannel() {
            public void d(Object... m) { }
            public void e(Object... m) { }
            public void i(Object... m) { }
            public void v(Object... m) { }
            public void w(Object... m) { }
        };
        WfLog.SetLogger(new LoggerFactory(silent, 3));
        FileGlobals.SetFactory(new FileFactory());
        // Each run gets a fresh temporary root, so no records stored by an earlier run can change
        // the counts asserted below.
        BehaviorMgrItf mgr = BehaveFactory.Create(tmp.getRoot().getPath());
        // The length 6 passed as the second argument matches the six bytes given.
        Bssid bssid = new Bssid(new byte[] {0, 0x11, 0x22, 0x33, 0x44, 0x55}, 6);
        // Base time. Every later notification is an offset from it, so the duration asserted below
        // is a difference, not a clock reading.
        long t = 1000000L;

        // Connected by WeFi at start, Internet found, then the server's CNU and CNR arrive.
        mgr.Notify(new WeFiStart(t, TWiFiState.EWiFiConnected, new Traffic(), 0,
                TWeFiConnMode.WCM_AUTOMATIC, false, new Traffic(), bssid));
        mgr.Notify(new WeFiConnectingResult(t + 10, TConnectingResult.EInternetFound, 5, bssid,
                TWiFiSignal.WIFI_SIGNAL_WEAKEST));
        mgr.Notify(new CnuChange(t + 20, 77));
        mgr.Notify(new CnrChange(t + 30, bssid, 42));
        // Cell traffic during the Wi-Fi session is reported once, though shutdown also keeps it.
        mgr.Notify(new TrafficCell(t + 40, 5000, 700));
        // Shutdown concludes the Wi-Fi measurement and stores its event.
        mgr.Notify(new WeFiShutdown(t + 60010));

        // A fresh request each time, so lists from one report cannot carry into the next.
        ReqBehaviorV10 req = new ReqBehaviorV10();
        assertEquals(0, mgr.BehaviorReport(req, t + 60020));
        EventReq[] events = req.getEventList();
        // Only start and shutdown yield events. The connecting result, CnuChange, CnrChange and
        // TrafficCell add no event of their own.
        assertEquals(2, events.length);
        assertEquals(TRecType.RTP_WEFI_START.FromEnumToInt(), events[0].getRecType());
        assertEquals(TRecType.RTP_WEFI_SHUTDOWN.FromEnumToInt(), events[1].getRecType());
        // The shutdown event carries the 77 given by CnuChange, which arrived after start.
        assertEquals(77, events[1].getCnu());
        MeasureReq[] msrs = req.getMeasureList();
        assertEquals(1, msrs.length);
        assertEquals(42, msrs[0].getCnr());
        assertEquals(77, msrs[0].getCnu());
        // 60000 matches shutdown at t+60010 minus the connecting result at t+10. Counted from
        // WeFiStart at t, it would be 60010.
        assertEquals(60000, msrs[0].getDuration());
        // 5000 and 700 are TrafficCell's second and third arguments, read back as cellRx and
        // cellTx respectively.
        assertEquals(5000, msrs[0].getCellRx());
        assertEquals(700, msrs[0].getCellTx());
        // Compares raw bytes, because the measurement holds a byte array rather than a Bssid.
        assertArrayEquals(bssid.Value(), msrs[0].getBssid());

        // While the report is out, a new event waits; a successful send purges only what was sent.
        mgr.Notify(new WeFiVersionUpdate(t + 60030, 9));
        // Marks the first report as sent. The version event that arrived after that report was
        // taken must survive the purge.
        mgr.Notify(new BehaviorReportDone(t + 60040, true));
        req = new ReqBehaviorV10();
        assertEquals(0, mgr.BehaviorReport(req, t + 60050));
        // Once no measurement is pending, the list is null rather than an empty array.
        assertNull(req.getMeasureList());
        assertEquals(1, req.getEventList().length);
        assertEquals(TRecType.RTP_VERSION_UPDATE.FromEnumToInt(), req.getEventList()[0].getRecType());
        // 9 is the value passed to WeFiVersionUpdate, read back as clVer.
        assertEquals(9, req.getEventList()[0].getClVer());

        // A second successful done clears the version event, leaving nothing to report.
        mgr.Notify(new BehaviorReportDone(t + 60060, true));
        assertFalse(mgr.HasReport());
    }
}
