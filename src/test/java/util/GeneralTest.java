/*
 * Builds a captive cafe AccessPoint and checks how General clones it into the SDK's WeFiAPInfo and
 * classifies spots as locked, accessible or public. It then covers crash report files, an SDK call
 * sent through the AIDL Proxy and Stub, and Bssid's length check. lockedCafe feeds both the
 * classification test and the binder call, so its category, login type and address set the SDK
 * values that both expect.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.bratenor.core.impl.AccessPoint;
import com.bratenor.core.impl.WfAddress;
import com.bratenor.core.impl.WfPublicData;
import com.bratenor.core.type.TEncMode;
import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.IWeFiRemoteSdkService;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.sdk.common.WeFiLoginType;
import com.bratenor.sdk.common.WeFiResults;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.srvr.TCategory;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TCaptiveLoginType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import logic.CrashReportsMngr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric supplies the android Binder and Parcel classes used by the SDK call test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // nothing here needs the app's own Application
public class GeneralTest {

    /** A locked captive cafe, connected, as ApMgr keeps a scanned spot. */
    private static AccessPoint lockedCafe() {
        AccessPoint ap = AccessPoint.Create(Bssid.FromString("00:1a:2b:3c:4d:5e"));
        // The SSID, encryption, public data and address live in the shared data and are set on it
        // directly.
        ap.GetSharedData().mSsid = Ssid.FromString("Cafe");
        ap.GetSharedData().mEncMode = TEncMode.ENC_WPA;
        ap.GetSharedData().SetPublicData(WfPublicData.Create(TCategory.CTG_CAFE, "Corner Cafe", ""));
        ap.GetSharedData().SetAddressData(WfAddress.Create("US", "CA", "Springfield", "1 Main St"));
        // The category is set on the spot itself as well as in its public data.
        ap.SetCategory(TCategory.CTG_CAFE);
        // Captive with form login and no stored profile makes the spot locked and not accessible;
        // the spot is also marked as connected.
        ap.SetIsCaptive(true);
        ap.SetLoginType(TCaptiveLoginType.CLT_FORM);
        ap.SetIsConnected(true);
        return ap;
    }

    @Test
    public void cloneKeepsTheCoreClassificationAndDetails() {
        AccessPoint ap = lockedCafe();
        // The clone is what the SDK side sees; the checks below hold for both the engine form and
        // the SDK form.
        WeFiAPInfo info = General.cloneAccessPointItf(ap);

        assertTrue(General.isInAccessibleLocked(ap));
        assertTrue(General.isInAccessibleLocked(info));
        assertFalse(info.getCanBeAccessed());
        assertTrue(General.isPublic(info));
        assertEquals("Cafe", info.getSSID());
        assertEquals("00:1a:2b:3c:4d:5e", info.getBSSIDAsString());
        // CTG_CAFE comes out as COFFEESHOP and CLT_FORM as SIGN_IN.
        assertEquals(WeFiApCategories.COFFEESHOP, info.getWeFiExtendedApInfo().getCategory());
        assertEquals(WeFiLoginType.SIGN_IN, info.getWeFiExtendedApInfo().getLoginType());
        assertEquals("1 Main St", info.getWeFiExtendedApInfo().getLocation().getAddressDetails().getStreet());

        // a stored profile makes the locked spot accessible, in both forms
        ap.SetHasProfile(true);
        assertTrue(General.isAccessibleLocked(ap));
        // A new clone is taken because info was made before the profile flag was set.
        assertFalse(General.isInAccessibleLocked(General.cloneAccessPointItf(ap)));

        // an open spot without category or white list is neither locked nor public
        AccessPoint open = AccessPoint.Create(Bssid.FromString("00:00:00:00:00:01"));
        WeFiAPInfo openInfo = General.cloneAccessPointItf(open);
        // Created with only a BSSID, this spot has none of the flags set above.
        assertFalse(General.isLocked(open));
        assertFalse(General.isLocked(openInfo));
        assertFalse(General.isPublic(openInfo));
    }

    @Test
    public void crashReportsAreSavedOncePerKindAndLoadedBackAsReported() throws IOException {
        // a kind is the stack of the throw; two made on one line differ only in the message
        Exception[] sameKind = new Exception[2];
        for (int i = 0; i < 2; ++i)
            sameKind[i] = new IllegalStateException("try " + i);
        Exception other = new IOException("other");
        // Reports go under a folder named by the version string passed to CrashReportsMngr, here
        // 1.0.0.0.
        File dir = Files.createTempDirectory("crashes").toFile();
        CrashReportsMngr mngr = new CrashReportsMngr(dir, "1.0.0.0");
        mngr.reportCrash(sameKind[0]);
        mngr.reportCrash(sameKind[1]);
        mngr.reportCrash(other);

        // Three reports of two kinds give two files, so the second IllegalStateException was not
        // saved again.
        assertEquals(2, new File(dir, "1.0.0.0").listFiles().length);
        String pending = mngr.buildReport(false);
        // The pending report counts the repeated kind as 2 and the IOException as 1.
        assertTrue(pending, pending.contains("(unreported 2)") && pending.contains("(unreported 1)"));

        // after a restart both are known: nothing pending, and a repeat is counted, not saved again
        CrashReportsMngr restarted = new CrashReportsMngr(dir, "1.0.0.1");
        // buildReport(false) gives the empty string when nothing is pending, while true lists
        // every known kind.
        assertEquals("", restarted.buildReport(false));
        String all = restarted.buildReport(true);
        // split with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces; here 3
        // pieces mean two kinds at zero unreported.
        assertEquals(all, 2, all.split("\\(unreported 0\\)", -1).length - 1);
        restarted.reportCrash(other);
        assertEquals(0, new File(dir, "1.0.0.1").listFiles().length);
        assertTrue(restarted.buildReport(false).contains("IOException"));
    }

    @Test
    public void sdkCallCrossesProxyToStubWithItsParcelables() throws RemoteException {
        // Holds the four arguments as the stub received them, for the checks after the call.
        final Object[] got = new Object[4];
        // Only connectWithPassword records anything; every other method returns null.
        final IWeFiRemoteSdkService.Stub service = new IWeFiRemoteSdkService.Stub() {
            @Override
            public WeFiResults connectWithPassword(IWeFiClientCallback cb, WeFiSdkClientIdentity id, WeFiAPInfo ap, String pswd) {
                got[0] = cb; got[1] = id; got[2] = ap; got[3] = pswd;
                return WeFiResults.IGNORED;
            }
            public WeFiResults wefiInit(IWeFiClientCallback a, WeFiSdkClientIdentity b, String c, com.bratenor.sdk.common.WeFiSdkClientVersion d, com.bratenor.sdk.common.WeFiSdk3rdPartyVersion e) { return null; }
            public WeFiResults unregisterCallback(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults getInternetOverWiFi(IWeFiClientCallback a, WeFiSdkClientIdentity b, boolean c) { return null; }
            public WeFiResults releaseInternetOverWiFi(IWeFiClientCallback a, WeFiSdkClientIdentity b, boolean c) { return null; }
            public WeFiResults openWeFiGUI(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults getWeFiBasicState(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults turnWiFiOn(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults turnWiFiOff(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults turnAutoModeOn(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults turnAutoModeOff(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults connect(IWeFiClientCallback a, WeFiSdkClientIdentity b, WeFiAPInfo c) { return null; }
            public WeFiResults scanRefresh(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults findWiFiByLocation(IWeFiClientCallback a, WeFiSdkClientIdentity b, double c, double d) { return null; }
            public WeFiResults findWiFiByAddress(IWeFiClientCallback a, WeFiSdkClientIdentity b, String c) { return null; }
            public WeFiResults findWiFiByCurrentLocation(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults weFiSdkServiceVersion(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
            public WeFiResults getWeFiExtendedState(IWeFiClientCallback a, WeFiSdkClientIdentity b) { return null; }
        };
        // a binder of another process: no local interface, so asInterface gives the Proxy
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the Proxy's parcels to the stub, so the arguments are written to a Parcel
                // and read back from it, as they would be across processes.
                return service.transact(code, data, reply, flags);
            }
        };
        final Binder cbBinder = new Binder();
        // Every method of this dynamic proxy returns cbBinder, so its asBinder() gives the binder
        // that is written into the parcel.
        IWeFiClientCallback cb = (IWeFiClientCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IWeFiClientCallback.class }, (p, m, a) -> cbBinder);
        // Attaching cb under the callback's descriptor lets the stub side's asInterface find it
        // locally, which is why the stub receives the very same object.
        cbBinder.attachInterface(cb, "com.bratenor.sdk.common.IWeFiClientCallback");
        WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(3);
        // The unique id must survive the parcel as 7.
        id.setUniqueId(7L);

        // remote has no attached interface, so queryLocalInterface finds nothing and asInterface
        // wraps it in a Proxy that marshals every call.
        IWeFiRemoteSdkService client = IWeFiRemoteSdkService.Stub.asInterface(remote);
        WeFiResults res = client.connectWithPassword(cb, id, General.cloneAccessPointItf(lockedCafe()), "secret");

        // The stub's IGNORED result is read back from the reply parcel.
        assertEquals(WeFiResults.IGNORED, res);
        assertSame(cb, got[0]);
        assertEquals(Long.valueOf(7L), ((WeFiSdkClientIdentity) got[1]).uniqueId());
        WeFiAPInfo ap = (WeFiAPInfo) got[2];
        assertEquals("Cafe", ap.getSSID());
        assertEquals(WeFiLoginType.SIGN_IN, ap.getWeFiExtendedApInfo().getLoginType());
        // The address string is built as street, city, state, country from the WfAddress fields.
        assertEquals("1 Main St, Springfield, CA, US", ap.getWeFiExtendedApInfo().getLocation().getAddress());
        assertEquals("secret", got[3]);
    }

    @Test
    public void bssidRefusingABadLengthKeepsItsValue() {
        Bssid bssid = Bssid.FromString("00:1a:2b:3c:4d:5e");
        try {
            // A four-byte array is not a BSSID length, so Set throws IllegalArgumentException.
            bssid.Set(new byte[4], 4);
            fail("a four-byte BSSID was taken");
        } catch (IllegalArgumentException expected) {
        }
        // The refused Set leaves the earlier address in place.
        assertEquals(Bssid.FromString("00:1a:2b:3c:4d:5e"), bssid);
    }
}
