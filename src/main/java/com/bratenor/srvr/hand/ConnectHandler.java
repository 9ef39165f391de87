package com.bratenor.srvr.hand;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.conf.wrap.WfVerificationSite;
import com.bratenor.conf.wrap.WfVerificationSiteArrayItf;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.DataSetterConnectItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerLog;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.srvr.TOsCode;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.AddressRes;
import wefi.cl.CellData;
import wefi.cl.LocationRes;
import wefi.cl.Log;
import wefi.cl.MobileNetwork;
import wefi.cl.PcNetwork;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqConnectV10;
import wefi.cl.ResConnectV10;
import wefi.cl.Update;
import wefi.cl.VerSite;
import wefi.cl.WeFiHesConv;

public class ConnectHandler extends HandlerBase
{
	/***********************  Method Section  ****************************/
	public static ConnectHandler Create(ServerTalkerDataSupplierItf dataSupplier, ServerTalkerObserverItf serverTalkerObserver, ApMgrItf apMgr, ConnectHandlerClientItf client, ServiceDetectorItf serviceDetector, 
		WfConfigItf config, BehaviorMgrItf behaviorMgr, long cnc, long cnu)
	{
		ConnectHandler self = new ConnectHandler(dataSupplier, serverTalkerObserver, apMgr, client, serviceDetector, config, behaviorMgr, cnc, cnu);
		return self;
	}

	@Override
	public void AllocateSpecificRequest()
	{
		mRequest = new ReqConnectV10();
	}

	@Override
	public void InitSpecificRequest() throws WfException
	{
		ConnectData data = ConnectData.Create(mDataSupplier);

		// Reset on every request so a BSSID from an earlier connection is never paired with this
		// response's CNR.
		mBssid = null;
		Ssid ssid = null;
		AccessPointItf ap = mApMgr.GetConnectedAccessPoint();
		if (ap != null)
		{
			mBssid = ap.GetBssid();
			ssid = ap.GetSsid();
		}
		DataSetterConnectItf dataItf = data;
		mDataSupplier.GetConnectData(dataItf);
		WfCellMgrItf cellMgr = CoreFactory.GetCellMgr();
		CellData cellData = WfCellMgr.ToHessian(cellMgr.GetCellData());

		// OS info is mandatory; without it no request is built at all.
		if (data.mOsInfo == null)
			throw new WfException( "Connect: Os info was not set, or not supported for this platform" );
		// Fill in request
		mRequest.setCellOperator(data.mCellOperator);
		mRequest.setCellData(cellData);
		mRequest.setDataChannelMask(data.mDataChannelMask);
		mRequest.setFlags(data.mFlags);
		mRequest.setOneTouch(data.GetOneTouchArray());
		mRequest.setOsInfo(data.mOsInfo);
		mRequest.setWefiVer(data.mWefiVer);
		mRequest.setBssid(WeFiHesConv.HessianValue(mBssid));
		mRequest.setSsid(WeFiHesConv.HessianValue(ssid));
		mRequest.setCnc(mCnc);
		mRequest.setCnu(mCnu);
		mRequest.setConnType(mConnType.FromEnumToInt());
		ServerTalkerLog.DoLog(mRequest);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void HandleResponse(Object response) throws WfException
	{
		mResponse = (ResConnectV10) response;
		ServerTalkerLog.DoLog(mResponse);
		
		// Check status
		if (mResponse.getStatus() != 0)
			throw new WfException( "Connect return error status. Desc:" + mResponse.getDescription() );

		// Both clocks are sampled once so the CNR notification and the time sync share the same
		// instant.
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		long localTime = timeFactory.LocalTime();
		long gmtTime = timeFactory.GmtTime();
		
		// Handle each response field
		HandleMainFields(localTime);
		HandleNetwork();
		HandleLog(localTime , gmtTime);
		HandleUpdate();
		HandleRuntimeParams();

		if (WfLog.mLevel >= 3)
			WfLog.Info(mModule, "Connect succeeded");
	}

	/***********************  Fields Section  ****************************/
	private static final String mModule = "ServerTalker";
	private static final long SERVER_SILLY_LAN_CNR = 104453;
	
	private ConnectHandlerClientItf mClient;
	private ServerTalkerDataSupplierItf mDataSupplier;
	private ApMgrItf mApMgr;
	private ServerTalkerObserverItf mServerTalkerObserver;
	private Bssid mBssid;			// May remain null
	private ServiceDetectorItf mServiceDetector;
	private WfConfigItf mConfig;
	private ReqConnectV10 mRequest;
	private ResConnectV10 mResponse;
	private BehaviorMgrItf mBehaviorMgr;
	private long mCnc;
	private long mCnu;
	private TConnType mConnType;

	/***********************  Method Section  ****************************/


	private ConnectHandler(ServerTalkerDataSupplierItf dataSupplier, ServerTalkerObserverItf serverTalkerObserver, ApMgrItf apMgr, ConnectHandlerClientItf client, ServiceDetectorItf serviceDetector, 
		WfConfigItf config, BehaviorMgrItf behaviorMgr, long cnc, long cnu)
	{
		this.mDataSupplier = dataSupplier;
		this.mServerTalkerObserver = serverTalkerObserver;
		this.mApMgr = apMgr;
		this.mClient = client;
		this.mServiceDetector = serviceDetector;
		this.mConfig = config;
		this.mRequest = null;
		this.mResponse = null;
		this.mBehaviorMgr = behaviorMgr;
		this.mCnc = cnc;
		this.mCnu = cnu;
		// The connection type is read once here and reused for the request and for CNR handling,
		// so later changes in the supplier are not seen by this handler.
		this.mConnType = dataSupplier.GetConnectionType();
	}

	private void HandleMainFields(long localTime) throws WfException
	{
		// First handle generic fields
		HandlerBaseClientItf baseClient = mClient;
		this.HandleGenericResponse(baseClient );

		// Notify CNR change?
		long cnr = this.mResponse.getCnr();
		this.HandleCnr(localTime, cnr);

		// Top level notify
		AddressRes address = this.mResponse.getAddr();
		PublicInfoRes publicInfo = this.mResponse.getPub();
		LocationRes location = this.mResponse.getLoc();
		this.mClient.ConnectHandler_OnSuccessfulConnect(mConnType, cnr, address, publicInfo, location);

		// Handle commercial request
		this.HandleCommercialRequest();
	}

	private void HandleCnr(long localTime, long cnr)
	{
		// Notify CNR change?
		if ( this.mConnType == TConnType.CNT_WIFI )	// Hand CNR only for WiFi connections
		{
			if (cnr != SERVER_SILLY_LAN_CNR && this.mBssid != null && this.mBehaviorMgr != null )
			{
				CnrChange cnrChangeNotif = new CnrChange( localTime, this.mBssid, cnr );
				this.mBehaviorMgr.Notify(cnrChangeNotif);
			}
		}
	}

	private void HandleCommercialRequest()
	{
		// Notify commercial URL if given
		String apUrl = this.mResponse.getApUrl();
		// Any non-zero value means the URL should be force-opened.
		boolean forceOpen = this.mResponse.getForceOpenUrl() != 0;
		// A null or empty URL means no commercial request.
		if (apUrl != null && apUrl.length() > 0)
		{
			this.mServerTalkerObserver.ServerTalker_OnCommercialRequest(apUrl, forceOpen);
		}
	}

	private void HandleNetwork() throws WfException
	{
		// Network config
		TOsCode osCode = this.mDataSupplier.GetOsCode();
		// The OS code decides whether the PC or the mobile network section is read; the other
		// section is ignored.
		switch( osCode )
		{
		case OSC_PC_LAPTOP:
		case OSC_PC_NETBOOK:
			{
				PcNetwork res = this.mResponse.getPcNetwork();
				this.HandlePcNetwork(res);
			}
			break;

		case OSC_WM_SMART_PHONE:
		case OSC_WM_PPC:
		case OSC_SYMBIAN:
		case OSC_IPHONE:
		case OSC_IPAD:
		case OSC_IPOD:
		case OSC_UNKNOWN_APPLE:
		case OSC_ANDROID:
			{
				// This is a mobile response
				MobileNetwork res = this.mResponse.getMobileNetwork();
				this.HandleMobileNetwork(res);
			}
			break;

		// An OS code outside both groups fails the whole response handling.
		default:
			throw new WfException("Cannot decide if OS code " + osCode + " is PC or mobile" );		
		}
	}

	private void HandleLog(long localTime, long gmtTime) throws WfException
	{
		Log res = this.mResponse.getLog();	// Log info
		if ( res != null )
		{
			int maxLogFileBytes = res.getFileSize();
			long serverTime = res.getServerTime();

			// Do we have time sync info
			if ( serverTime != 0 && this.mBehaviorMgr != null )
			{
				SyncTime syncTimeNotif = new SyncTime( localTime, gmtTime, serverTime );
				this.mBehaviorMgr.Notify(syncTimeNotif);
			}

			this.mServerTalkerObserver.ServerTalker_OnLogConfig( maxLogFileBytes, serverTime );
		}
	}

	private void HandleMobileNetwork(MobileNetwork res)
	{
		if ( res != null )
		{
			this.mClient.ConnectHandler_OnNetworkConfig(res.getMaxTplgySpots(), res.getPktRetry(), res.getPktTimeout(), res.getTransTimeout());

			// Does response indicate valid background scan interval
			int bgScan = res.getBgScan();
			// Zero or negative values leave the current background scan interval untouched.
			if (bgScan > 0)
			{
				// Handle background scan interval
				this.mServerTalkerObserver.ServerTalker_OnBackgroundScanInterval( bgScan );
			}
		}
	}

	private void HandlePcNetwork(PcNetwork res)
	{
		if ( res != null )
		{
			// Port relevant fields from here to generic
			this.mClient.ConnectHandler_OnNetworkConfig(res.getMaxTplgySpots(), res.getPktRetry(), res.getPktTimeout(), -1);

			// Does response indicate valid scan interval
			int scanInterval = res.getScanInterval();
			// Zero or negative values leave the current interval untouched; the same rule applies
			// to the topology interval below.
			if (scanInterval > 0)
			{
				// Handle scan interval
				this.mServerTalkerObserver.ServerTalker_OnScanInterval(scanInterval);
			}

			// Does response contain valid topology interval
			int topologyInterval = res.getTplgyInterval();
			if (topologyInterval > 0)
			{
				// Notify topology interval
				this.mClient.ConnectHandler_OnTopologyInterval( topologyInterval );
			}
		}
	}

	/**
	 * Update problems are only logged as warnings and never fail the connect.
	 */
	private void HandleUpdate()
	{
		// Update
		Update res = this.mResponse.getUpdate();

		// Update contains many fields, all of them should exist, else its meaning less
		try
		{
			DoHandleUpdate(res);
		}
		catch (WfException e)
		{
			// In any case of corrupted data in update and its fields we skip the update
			StringBuilder sb = new StringBuilder( "Got corrupted update notification: " );
			sb.append(e.toString());
			if (WfLog.mLevel >= 2)
				WfLog.Warn(mModule, sb);
		}
	}

	@SuppressWarnings("deprecation")
	private void DoHandleUpdate(Update res) throws WfException
	{
		// Update may be null
		if ( res != null )
		{
			TUpdateImportance importance = TUpdateImportance.FromIntToEnum( res.getFlags() );
			// A non-critical flag is treated as "no update": the exception is caught in
			// HandleUpdate and only logged.
			if ( importance == TUpdateImportance.UPI_NON_CRITICAL )
				throw new WfException("It says \"no update\"");

			final int HTTP_DEFAULT_PORT = 80;
			final int HTTPS_DEFAULT_PORT = 443;

			// Extract URL
			String host = res.getHost();			// Either just a host or a full URL with protocol
			short port = res.getPort();
			String path = res.getPath();
			
			// Text info belonging to update
			String title = res.getTitle();
			String description = res.getDescr();
			int kiloBytes = res.getKbytes();
			long updateVersion = res.getWefiVer();

			// Make sure all fields are given
			if ( host == null || path == null || host.length() == 0 || path.length() == 0 || port == 0 )
				throw new WfException( "One or more critical field is missing");
			if ( title == null )
				title = "WeFi version update is available";
			if ( description == null )
				description = title;

			// Construct URL
			StringBuilder sb = new StringBuilder("");
			int defaultPort = HTTP_DEFAULT_PORT;
			if ( host.indexOf("://") >= 0 )	// May contain http:// / https// already
			{
				// URL already starts with protocol, check it
				if ( host.indexOf("https://") == 0 )
					defaultPort = HTTPS_DEFAULT_PORT;
			}
			else
			{
				// Host starts with no protocol, we assume http always
				sb.append( "http://" );
			}
			sb.append( host );

			// Trailing slashes are stripped so the port, if any, directly follows the host.
			while ( sb.length() > 0 && sb.charAt( sb.length() - 1 ) == '/' )	// Remove trailing slashes
				sb.setLength( sb.length() - 1 );

			if ( port != defaultPort )
			{
				sb.append( ':' );
				sb.append( port );
			}
			// Path is non-empty here, checked above, so charAt(0) is valid.
			if ( path.charAt(0) != '/' )
				sb.append( '/' );
			sb.append( path );
			String url = sb.toString();

			// Notify composed update
			this.mServerTalkerObserver.ServerTalker_OnUpdate(importance, updateVersion, title, description, kiloBytes, url);
		}

	}

	/**
	 * Bandwidth URL and latency host are applied only when the received verification site list is
	 * valid and non-empty.
	 */
	private void HandleRuntimeParams() throws WfException
	{
		// Extract received verification sites
		ArrayList<VerSite> res = WeFiHesConv.ToList(this.mResponse.getVerSite());

		// Take action only if someting valid should be handled
		if (IsValidVerSiteList(res))
		{
			// Open DB branches for required parameters
			WfConfigWrapper wrapper = WfConfigWrapper.Create(mConfig);
			WfRuntimeConfigItf runtime = null;
			WfVerificationSiteArrayItf oldSites = null;
			boolean success = true;
			ArrayList<WfVerificationSiteItf> newList = null;
			try
			{
				// Open runtime config and its verification site list
				runtime = wrapper.GetRuntimeConfig();
				runtime.Open();
				oldSites = runtime.GetOrCreateVerificationSites();
				if (oldSites == null)
					throw new WfException( "Could not get (or create) old ver site list" );
				// Both keys are opened before any change; the finally closes whichever were
				// opened, sites first, runtime second.
				oldSites.Open();

				// Handle list of verification sites to check health
				newList = DoHandleVerSites(res, oldSites);

				// Handle speed test URL
				String bandwidthUrl = this.mResponse.getBwUrl();
				this.UpdateBandwidthUrl( runtime, bandwidthUrl );

				// Handle latency sync host
				String latencyHost = this.mResponse.getLatencyHost();
				this.UpdateLatencyHost( runtime, latencyHost );
			}
			catch( WfException e )
			{
				// Rewrapped so the message names the runtime update; the finally still closes the
				// keys first.
				throw new WfException( "Failed to update run tume data: " + e.toString() );
			}
			finally
			{
				// Close keys
				CloseKeys(oldSites, runtime);
			}

			// Notify service detector if the site list changed
			if (success && newList != null)
				this.mServiceDetector.OnConfigurationChange(newList);
		}
	}

	private static void CloseKeys(WfVerificationSiteArrayItf oldSites, WfRuntimeConfigItf runtime)
	{
		// Close all open keys
		if (oldSites != null)
			oldSites.Close();
		if (runtime != null)
			runtime.Close();	

	}

	/**
	 * Update speed test URL and notify the observer when it changed.
	 */
	private boolean UpdateBandwidthUrl( WfRuntimeConfigItf runtime, String url ) throws WfException
	{
		// A null new URL replacing a non-null stored one clears it and notifies with null; two
		// nulls or equal strings change nothing.
		String oldUrl = runtime.GetBandwidthTestUrl();
		if (oldUrl == null)
		{
			if (url == null)
				return false;
		}
		else
		{
			if (url != null && url.equals(oldUrl))
				return false;
		}
		runtime.SetBandwidthTestUrl(url);
		this.mServerTalkerObserver.ServerTalker_OnBandwidthUrl(url);
		return true;
	}

	/**
	 * Update latency host and notify the observer when it changed. A null host is accepted.
	 */
	private boolean UpdateLatencyHost( WfRuntimeConfigItf runtime, String host ) throws WfException
	{
		String oldHost = runtime.GetLatencyHost();
		if (oldHost == null)
		{
			if (host == null)
				return false;
		}
		else
		{
			if (host != null && host.equals(oldHost))
				return false;
		}
		runtime.SetLatencyHost(host);
		this.mServerTalkerObserver.ServerTalker_OnLatencyHost(host);
		return true;
	}

	private ArrayList<WfVerificationSiteItf> DoHandleVerSites(ArrayList<VerSite> res, WfVerificationSiteArrayItf oldSites) throws WfException
	{
		// Handle list of verification sites
		ArrayList<WfVerificationSiteItf> newList = null;
		// The stored list is rewritten in full when any site differs; otherwise it is left as is
		// and null is returned.
		if (VerSiteListChange(res, oldSites))
		{
			// Allocate new list applicable for notification of changes to service detector
			newList = new ArrayList<WfVerificationSiteItf>();

			// Remove all old entries from current list of sites
			oldSites.RemoveAll();

			// Walk given spots and add to config & notification list
			int size = res.size();
			for (int i = 0; i < size; ++i)
			{
				VerSite site = res.get(i);
				AppendSite(site, oldSites, newList);	// Any exception aborts the update
			}
		}
		return newList;
	}

	/**
	 * One bad site rejects the whole list. A site with a body needs it non-empty; a site without a
	 * body needs both header name and value.
	 */
	private boolean IsValidVerSiteList(ArrayList<VerSite> sites)	throws WfException
	{
		if (sites == null)
			return false;

		int size = sites.size();
		if (size <= 0)	// Empty list - do nothing
		{
			if ( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, new StringBuilder( "Bad Ver List size: " ).append( size ) );
			return false;
		}

		// Do for each site
		for (int i = 0; i < size; ++i)
		{
			VerSite site = sites.get(i);
			if (!VerifyNonEmptyString(site, "name", site.getName()))
				return false;
			if (!VerifyNonEmptyString(site, "url", site.getUrl()))
				return false;
			if (!VerifyNonEmptyString(site, "path", site.getPath()))
				return false;
			byte[] body = site.getBody();
			if ( body == null )
			{
				if (!VerifyNonEmptyString(site, "hdrName", site.getHdrName()))
					return false;
				if (!VerifyNonEmptyString(site, "hdrValue", site.getHdrValue()))
					return false;
			}
			else // body != null
			{
				if ( body.length == 0 )
					return VerSiteError("body specified with 0 length");
			}
		}
		// OK
		return true;
	}

	private static boolean VerifyNonEmptyString(VerSite site, String name,	String value)
	{
		if (value == null || value.length() == 0)
			return VerSiteError( new StringBuilder(name).append(" is missing").toString() );
		return true;
	}

	private static boolean VerSiteError(String errorString)
	{
		if (WfLog.mLevel >= 2)
			WfLog.Warn(mModule, new StringBuilder( "Corrupted site: " ).append(errorString));
		return false;
	}

	private boolean VerSiteListChange( ArrayList<VerSite> list, WfVerificationSiteArrayItf arr ) throws WfException
	{
		// See if number differs
		int newListSize = list.size();
		// With equal sizes, each server site must match a stored one by name, in any order.
		if (arr.Size() != newListSize)
			return true;	// Different number of sites

		// See if Content differs
		for (int i = 0; i < newListSize; ++i)
		{
			VerSite fromServer = list.get(i);

			// Search old list for entry with the same name as the new entry
			if ( this.VerSiteChange(fromServer, arr))
				return true;	// Old list should be replaced
		}
		return false;
	}

	/**
	 * The stored URL is compared against one composed by VerSiteUrl, the same way AppendSite
	 * stores it.
	 */
	private boolean VerSiteChange(VerSite fromServer, WfVerificationSiteArrayItf arr) throws WfException
	{

		// A site is changed if its name is not found, or any of its fields differs
		int size = arr.Size();
		WfVerificationSiteItf oldSite = null;
		int i;
		for (i = 0; i < size; ++i)
		{
			oldSite = arr.GetSite(i);
			if ( IsSame( oldSite.GetName(), fromServer.getName() ) )
				break;
		}
		if ( i == size )
			return true;	// Not found

		// Found: Compose url
		String newUrl = VerSiteUrl( fromServer.getUrl(), fromServer.getPath() );

		// See if URL is changed
		if ( !IsSame( oldSite.GetUrl(), newUrl ) )
			return true;

		// See if body size is different
		int oldBodyLength = oldSite.GetExpectedBodyLength();
		
		// A site without a body counts as length 0, so a switch between body and header form is
		// detected by length when the stored body is non-empty.
		byte [] newBodyHes = fromServer.getBody();
		int newBodyLength = newBodyHes == null ? 0 : newBodyHes.length;
		if ( oldBodyLength != newBodyLength )
			return true;

		// There is body with same length - compare byte by byte
		if ( oldBodyLength != 0 )		
		{
			byte[] newBody = newBodyHes;
			byte[] oldBody = oldSite.GetExpectedBody();
			for ( i = 0; i < oldBodyLength; ++i )
			{
				if ( newBody[i] != oldBody[i] )
					return true;
			}
			return false;
		}

		// No body, we just have header name and value
		if ( !IsSame( oldSite.GetExpectedHeaderName(), fromServer.getHdrName() ) )
			return true;
		if ( !IsSame( oldSite.GetExpectedHeaderValue(), fromServer.getHdrValue() ) )
			return true;
		return false;	// No changes at all found
	}

	private void AppendSite(VerSite site, WfVerificationSiteArrayItf oldSites, ArrayList<WfVerificationSiteItf> newList) throws WfException
	{
		// All mandatory fields must be present
		String name = site.getName();
		String host = site.getUrl();
		String path = site.getPath();
		if ( name == null || name.length() == 0 || host == null || host.length() == 0 || path == null || path.length() == 0 )
			throw new WfException( "Corrupted VerSite: mandatory fields are missing" );

		// Construct URL
		String url = VerSiteUrl( host, path );

		// Home site is with body, foreign site has only header
		byte[] hessianBody = site.getBody();
		// A non-null body makes a home site; otherwise header name and value are required.
		if ( hessianBody != null )
			AppendHomeSite( name, url, site, oldSites, newList );
		else
			AppendForeignSite( name, url, site, oldSites, newList );
	}

	private void AppendHomeSite(String name, String url, VerSite site, WfVerificationSiteArrayItf oldSites, ArrayList<WfVerificationSiteItf> newList) throws WfException
	{
		// Get body content
		byte [] body = site.getBody();
		
		// Save in config
		int bodyLength = body.length;
		// Adding at index Size() appends, keeping the server order.
		oldSites.AddHomeSite(oldSites.Size(), name, url, body, bodyLength);

		// Save on list
		WfVerificationSite lstSite = WfVerificationSite.CreateHome(name, url, body, bodyLength);
		newList.add(lstSite);
	}

	private void AppendForeignSite(String name, String url, VerSite site, WfVerificationSiteArrayItf oldSites, ArrayList<WfVerificationSiteItf> newList) throws WfException
	{
		// Get header entries
		String headerName = site.getHdrName();
		String headerValue = site.getHdrValue();

		// We assume (and accept) that headers - without body - have both header name, header value
		if ( headerName == null || headerName.length() == 0 || headerValue == null || headerValue.length() == 0)
			throw new WfException( "Corrupted VerSite: no body nor header" );

		// Save in config
		oldSites.AddForeignSite(oldSites.Size(), name, url, headerName, headerValue);

		// Save on list
		WfVerificationSite lstSite = WfVerificationSite.CreateForeign(name, url, headerName, headerValue);
		newList.add(lstSite);
	}

	/**
	 * If host part does not start with protocol string, we prepend http://
	 */
	private static String VerSiteUrl(String host, String path)
	{
		// Construct URL
		StringBuilder sb = new StringBuilder( "" );
		if ( host.indexOf("://") < 0 )
			sb.append("http://");	// No protocol given, assume http
		sb.append( host );

		// Add a separating slash if neither part has one
		if ( host.charAt( host.length() - 1 ) != '/' && path.charAt(0) != '/' )
			sb.append('/');
		sb.append(path);
		return sb.toString();
	}

	/**
	 * Null-aware equality: two nulls are equal, null and non-null are not.
	 */
	private static boolean IsSame(String str1, String str2)
	{
		boolean equal = false;
		if (str1 == null)
		{
			if (str2 == null)
				equal = true;
		}
		else // str1 != null
		{
			if (str2 == null)
			{
				if (str1 == null)
					equal = true;
			}
			else
			// str2 != null
			{
				equal = str1.equals(str2);
			}
		}
		return equal;
	}

	@Override
	public Object GetGenericRequest()
	{
		return this.mRequest;
	}

	@Override
	public Object GetGenericResponse()
	{
		return this.mResponse;
	}

	@Override
	public TServerTalkerProgress ProgressReportCode()
	{
		return TServerTalkerProgress.STP_SEND_CONNECT;
	}
}
