/*
 * Builds a topology request for the server from the access-point manager's list, the central cell
 * manager's cell data, the connection type and the community cache, then passes the server's reply
 * back to the access-point manager and the cache. The constructor takes a one-time snapshot of the
 * connection type, the connected BSSID and the supplier-filled topology data, and every request
 * builder reads that snapshot. AllocateSpecificRequest must run before InitSpecificRequest, which
 * writes into mRequest. HandleResponse runs the base class's generic handling first, then the
 * access-point results, then the community-cache result.
 */
package com.bratenor.srvr.hand;

import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.impl.AccessPointInternalItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.DataSetterTopologyItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerLog;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.types.hes.TMapType;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.AddressReq;
import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.CaptiveReq;
import wefi.cl.CellData;
import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ConnectivityReq;
import wefi.cl.GeneralInfoReq;
import wefi.cl.GeneralReq;
import wefi.cl.LocationReq;
import wefi.cl.PublicInfoReq;
import wefi.cl.ReqTopologyV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ScanReqInfo;
import wefi.cl.WeFiHesConv;
import wefi.cl.WispInfoReq;

public class TopologyHandler extends HandlerBase {

    /**
     * Module tag used for the success log line in HandleResponse.
     */
    private final static String mModule = "ServerTalker";

    // external updater
    private TopologyHandlerClientItf mClient;

    // caches
    private ApMgrInternalItf mApMgr;
    private CommunityCacheItf mCommunityCache;

    // request
    private ReqTopologyV10 mRequest;

    // responses
    private ResTopologyV10 mResponse;

    // transient state
    private Bssid mConnectedBssid;

    // external data
    private TopologyData mExternalData;

    // data from outside:
    private TConnType mConnType;

    // factory
    public static TopologyHandler Create(ServerTalkerDataSupplierItf dataSupplier, ApMgrInternalItf apMgr,
            TopologyHandlerClientItf client, CommunityCacheItf communityCache) {
        TopologyHandler self = new TopologyHandler(dataSupplier, apMgr, client, communityCache);
        return self;
    }

    /**
     * The order matters here: mExternalData must exist before the supplier fills it, and the
     * connection type and connected BSSID are read once, so later changes are not seen by this
     * handler.
     */
    private TopologyHandler(ServerTalkerDataSupplierItf dataSupplier, ApMgrInternalItf apMgr,
            TopologyHandlerClientItf client, CommunityCacheItf communityCache) {
        // store externals
        mApMgr = apMgr;
        mClient = client;
        mCommunityCache = communityCache;

        // request
        mRequest = null;
        mResponse = null;

        // transient state data
        mConnectedBssid = null;

        // external data
        mExternalData = null;

        // data retrieved from outside
        mConnType = dataSupplier.GetConnectionType();

        // create external data holder
        mExternalData = CreateTopologyData();

        // get current connection
        AccessPointItf ap = mApMgr.GetConnectedAccessPoint();
        // With no connected access point, mConnectedBssid stays null and IsConnected returns false
        // for every access point.
        if (ap == null)
            mConnectedBssid = null;
        else
            mConnectedBssid = ap.GetBssid();

        // retrieve data from supplier
        DataSetterTopologyItf dataItf = mExternalData;
        // The supplier fills the holder through its setter interface; CreateConnectivityReq later
        // reads mClientLocalIp from it.
        dataSupplier.GetTopologyData(dataItf);

    }

    @Override
    public void AllocateSpecificRequest() {
        mRequest = new ReqTopologyV10();
    }

    @Override
    public void InitSpecificRequest() throws WfException {
        // cell data is taken from central cell-mgr
        WfCellMgrItf cellMgr = CoreFactory.GetCellMgr();
        // Converts the cell manager's current cell data into the form the request carries.
        CellData cellData = WfCellMgr.ToHessian(cellMgr.GetCellData());
        mRequest.setConnType(mConnType.FromEnumToInt());
        mRequest.setGeneralReq(BuildGeneralReq());
        mRequest.setCommCacheReq(BuildCommCacheReq());
        mRequest.setApList(BuildApList());
        mRequest.setCellData(cellData);

        ServerTalkerLog.DoLog(mRequest);
    }

    @Override
    public void HandleResponse(Object response) throws WfException {
        // handle response
        mResponse = (ResTopologyV10) response;
        ServerTalkerLog.DoLog(mResponse);

        // handle general response
        HandlerBaseClientItf client = mClient;
        // The generic part of the reply is handled before the access-point list, so it is
        // processed even if the list later turns out to be null.
        HandleGenericResponse(client);
        // A null access-point list makes HandleApListRes throw, so the community-cache result is
        // then never processed.
        HandleApListRes(WeFiHesConv.ToList(mResponse.getApList()));
        HandleCommCacheRes(mResponse.getCommunityCacheRes());

        if (WfLog.mLevel >= 3) {
            WfLog.Info(mModule, "Topology succeeded");
        }
    }

    @Override
    public Object GetGenericRequest() {
        return mRequest;
    }

    @Override
    public Object GetGenericResponse() {
        return mResponse;
    }

    @Override
    public TServerTalkerProgress ProgressReportCode() {
        return TServerTalkerProgress.STP_SEND_TOPOLOGY;
    }

    /////////////////
    // REQUESTS
    /////////////////

    private static TopologyData CreateTopologyData() {
        TopologyData data = new TopologyData();
        return data;
    }

    private GeneralReq BuildGeneralReq() {
        GeneralReq req = new GeneralReq();
        req.setConnType(mConnType.FromEnumToInt());
        // The LAN flag is the byte 1 only for CNT_LAN; every other connection type sends 0.
        boolean ignoreTopologyData = mConnType == TConnType.CNT_LAN;
        req.setIsLan((byte) (ignoreTopologyData ? 1 : 0));
        return req;
    }

    private CommCacheReq BuildCommCacheReq() {
        // With no community cache, the request carries no community-cache section.
        return mCommunityCache == null ? null : mCommunityCache.BuildServerRequest();
    }

    private ApReq[] BuildApList() {
        ArrayList<ApReq> lst = DoBuildApList();
        return WeFiHesConv.FromApReqList(lst);
    }

    private ArrayList<ApReq> DoBuildApList() {
        // get list of access points, including shadowed ones
        ArrayList<AccessPointItf> lst = mApMgr.GetAccessPointsIncludingShadowed();

        // convert list to list of topology profile
        if (lst != null) {
            // The list is pre-sized to the manager's count; each access point, shadowed ones
            // included, yields exactly one ApReq in the same order.
            int size = lst.size();
            ArrayList<ApReq> hessianList = CreateApReqList(size);
            for (int i = 0; i < size; ++i) {
                ApReq apReq = CreateApReq();
                FillApReq(lst.get(i), apReq);
                hessianList.add(apReq);
            }
            return hessianList;
        } else
            return null;
    }

    private static ArrayList<ApReq> CreateApReqList(int size) {
        ArrayList<ApReq> lst = new ArrayList<ApReq>(size);
        return lst;
    }

    private static ApReq CreateApReq() {
        ApReq apReq = new ApReq();
        return apReq;
    }

    //
    // Fill ApReq
    //
    private void FillApReq(AccessPointItf ap, ApReq apReq) {
        // create connectivity-req
        ConnectivityReq connectivityReq = CreateConnectivityReq(ap);
        // Connectivity is null on LAN, or when the access point is neither connected nor measured
        // locally. In that case no captive or WISP sections are added.
        if (connectivityReq != null) {
            apReq.setConnectivityReq(connectivityReq);

            // only if connectivity exists create additional data
            CaptiveReq captiveReq = CreateCaptiveReq(ap); // internal method
            // WISP info is requested only for captive access points that also have connectivity.
            if (captiveReq != null) {
                // captive-req
                apReq.setCaptiveReq(captiveReq);
                // wisp-info-req
                apReq.setWispInfoReq(CreateWispInfoReq(ap)); // internal method
            }
        }

        // address-req
        apReq.setAddressReq(CreateAddressReq(ap));
        // general-info-req
        apReq.setGeneralInfoReq(CreateGeneralInfoReq(ap));
        // location-req
        apReq.setLocationReq(CreateLocationReq(ap));
        // public-info-req
        apReq.setPublicInfoReq(CreatePublicInfoReq(ap));
        // scan-info
        apReq.setScanReq(CreateScanReqInfo(ap));
    }

    //
    //
    // CONNECTIVITY
    //
    //

    //
    // Address
    //
    private AddressReq CreateAddressReq(AccessPointItf ap) {
        return null;
    }

    //
    // Captive-Portal
    //
    private final CaptiveReq CreateCaptiveReq(AccessPointItf ap) {
        CaptiveReq req;
        // A non-captive access point gets no captive section, so FillApReq also skips WISP info.
        if (!ap.IsCaptive())
            req = null;
        else {
            AccessPointInternalItf internalItf = mApMgr.CastToInternal(ap);
            req = internalItf.GetCaptiveReq();
        }
        return req;
    }

    //
    // Connectivity
    //
    private ConnectivityReq CreateConnectivityReq(AccessPointItf ap) {
        AccessPointInternalItf itf = mApMgr.CastToInternal(ap);
        ConnectivityReq req = null;

        // On LAN no access point reports connectivity, even the connected one.
        if (mConnType == TConnType.CNT_LAN)
            req = null;
        else {
            req = null;
            boolean isConnected = IsConnected(ap);
            boolean isAccessMeasuredLocally = itf.IsAccessMeasuredLocally();
            // For example, a connected access point that was never measured locally still gets a
            // request with isConnected 1. An unconnected one measured locally gets isConnected 0.
            if (isAccessMeasuredLocally || isConnected) {
                req = new ConnectivityReq();

                // accessibility
                req.setAccessibility(HessianAccessibility(ap));

                // connected?
                req.setIsConnected(isConnected ? (byte) 1 : (byte) 0);

                // IP address
                req.setClientIpAddr(mExternalData.mClientLocalIp);
            }
        }

        return req;
    }

    private static int HessianAccessibility(AccessPointItf ap) {
        // TODO : consider ignoring transient values here!
        // (treat as ina_unknown (or no value))
        int i;
        // Only two statuses map to definite values. WF_INTERNET_UNKNOWN and any other status
        // become INA_UNKNOWN.
        TInternetStatus inetStatus = ap.InternetStatus();
        switch (inetStatus) {
        case WF_NO_INTERNET:
            i = TInetAccess.INA_NO_INTERNET.FromEnumToInt();
            break;
        case WF_INTERNET_VERIFIED:
            i = TInetAccess.INA_INTERNET_VERIFIED.FromEnumToInt();
            break;
        case WF_INTERNET_UNKNOWN:
        default:
            i = TInetAccess.INA_UNKNOWN.FromEnumToInt();
            break;
        }
        return i;
    }

    private boolean IsConnected(AccessPointItf ap) {
        // The comparison is by BSSID equality against the snapshot taken at construction.
        return mConnectedBssid == null ? false : mConnectedBssid.equals(ap.GetBssid());
    }

    //
    // General-Info
    //
    private GeneralInfoReq CreateGeneralInfoReq(AccessPointItf ap) {
        return null;
    }

    //
    // Location
    //
    private LocationReq CreateLocationReq(AccessPointItf ap) {
        AccessPointInternalItf itf = mApMgr.CastToInternal(ap);
        LocationReq req = itf.GetLocationReq();
        // Location is sent only when present and mapped. A request whose map type equals
        // MPT_NOT_MAPPED is dropped to null.
        return req == null ? null : req.getMapType() == TMapType.MPT_NOT_MAPPED.FromEnumToInt() ? null : req;

    }

    //
    // Public-Info
    //
    private PublicInfoReq CreatePublicInfoReq(AccessPointItf ap) {
        return null;
    }

    //
    // Scan
    //
    private ScanReqInfo CreateScanReqInfo(AccessPointItf ap) {
        ScanReqInfo req = CreateScanReqInfo();

        Bssid bssid = ap.GetBssid();
        Ssid ssid = ap.GetSsid();
        // The RSSI is clamped to 0..Short.MAX_VALUE before the cast to short. For example, -70
        // becomes 0 and 40000 becomes 32767, so the cast never wraps.
        int rssi = ap.GetRssiAsInt();

        // range from db to short
        if (rssi > Short.MAX_VALUE)
            rssi = Short.MAX_VALUE;
        else if (rssi < 0)
            rssi = 0;

        // The type and encryption mode are sent as bytes of their enum integer values.
        req.setApType((byte) ap.GetType().FromEnumToInt());
        req.setBssid(WeFiHesConv.HessianValue(bssid));
        req.setCnrId(ap.GetCnr());
        req.setEncType((byte) ap.GetEncMode().FromEnumToInt());

        req.setRssi((short) rssi);

        req.setSsid(WeFiHesConv.HessianValue(ssid));
        return req;
    }

    private static ScanReqInfo CreateScanReqInfo() {
        ScanReqInfo req = new ScanReqInfo();
        return req;
    }

    //
    // Wisp-info-req
    //
    private final WispInfoReq CreateWispInfoReq(AccessPointItf ap) {
        AccessPointInternalItf internalItf = mApMgr.CastToInternal(ap);
        return internalItf.GetWispInfoReq();
    }

    ////////////////////////
    // RESPONSE HANDLING
    ////////////////////////

    private void HandleApListRes(ArrayList<ApRes> lst) throws WfException {
        // A null list is treated as a failed reply. The exception stops HandleResponse before the
        // community cache and the success log.
        if (lst == null)
            throw new WfException("topology list is null");

        mApMgr.HandleTopologyResponse(lst);
    }

    private void HandleCommCacheRes(CommCacheRes res) throws WfException {
        // The result is dropped when the server sent none or when no cache was supplied.
        if (res != null) {
            if (mCommunityCache != null)
                mCommunityCache.HandleServerResponse(res);
        }
    }
}
