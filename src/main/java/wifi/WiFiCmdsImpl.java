/*
 * Wraps Android's WifiManager to scan, connect, disconnect and manage saved network profiles, and
 * turns system broadcasts into callbacks on an IWiFiEventsHandler. start registers three broadcast
 * receivers and derives the next high priority from the saved profiles; stop re-enables every
 * saved network and unregisters the receivers. connect, scan and readScan serialize on the
 * application's shared sync object, and readScan turns scan results into beacons flagged by
 * whether a compatible saved profile exists. Open-network profiles created for non-user requests
 * get priorities at or above BASE_PRIORITY, which lets them be found, capped at MAX_PROFILES and
 * removed later. Transitional Wi-Fi states arm a timeout that final states cancel.
 */
package wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.Beacon;
import com.bratenor.core.BeaconItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.cross.factories.time.WeFiUtilTimer;
import com.bratenor.sdk.util.TextUtil;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TWiFiSignal;
import com.bratenor.wefi1.WeFi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import logic.Engine;
import logic.EngineService;
import logic.EngineState;
import logic.LoggerWrapper;

import util.General;
import util.LogSection;
import util.Logger;
import util.PoolExecutor;

public final class WiFiCmdsImpl implements WiFiCommands{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);
	/**
	 * Most profiles with priority at or above BASE_PRIORITY that removeOldProfiles keeps when
	 * Wi-Fi turns on.
	 */
	private static final int MAX_PROFILES=20;
	/**
	 * Priority floor that marks profiles created by this class; removeProfile skips lower
	 * priorities when asked for such profiles only, and setNextHighPrority never hands out less
	 * than this.
	 */
	private static final int BASE_PRIORITY=100000;
	/**
	 * Sentinel meaning m_nextPriority has not been derived yet; setNextHighPrority computes a
	 * value only while this is still held.
	 */
	private static final int INVALID_PRIORITY=-1;
	/**
	 * Substrings searched for with contains() in ScanResult.capabilities.
	 */
	private static final String ADHOC_CAPABILITY="[IBSS]";
	private static final String ENTERPRISE_CAPABILITY="-EAP-";
	/**
	 * Holds the most recently constructed instance, since each constructor call overwrites it.
	 */
	static WiFiCmdsImpl m_unique;
	private WifiManager m_wifiMngr;
	private IWiFiEventsHandler m_eventsHandler;
	/**
	 * Priority for the next automatically created open profile; connect increments it after such a
	 * profile is added, so each one ranks above the previous one.
	 */
	private int m_nextPriority=INVALID_PRIORITY;
	private ScanResultReceiver m_scanReceiver;
	private WiFiStateChgReceiver m_wiFiStateChgReceiver;
	private ConnectionChgReceiver m_connectionChgReceiver;
	/**
	 * Pending timeout armed while Wi-Fi is enabling or disabling; null when none is pending.
	 */
	private WeFiUtilTimer m_wifiStateTimer;
	/**
	 * Timeout in milliseconds, i.e. 25 seconds.
	 */
	private static final long WIFI_STATE_TIMEOUT=25000;
	/**
	 * Profile added by the last successful connect that built a new configuration; disconnect
	 * removes it through removeLastCreatedProfile.
	 */
	private WifiConfiguration m_lastCreatedProfile;
    
    /**
     * Failures go to Engine.crashReport instead of being thrown, so construction always completes.
     */
    public WiFiCmdsImpl(IWiFiEventsHandler eventsHandler){
    	try{
			m_unique=this;
			m_wifiMngr = (WifiManager) WeFi.App().getSystemService(Context.WIFI_SERVICE);
			m_eventsHandler=eventsHandler;
		}
    	catch(Exception ex){
    		Engine.crashReport(ex);
    	}
    }
    
	/**
	 * Receivers are registered before the priority is derived; registerNotifications first drops
	 * any earlier set. When resuming while not associated, EngineDisconnected is reported so the
	 * engine state matches the radio.
	 */
	public void start(Context context,boolean resuming) {    	
		try{
			LOG.i("WiFiCmdsImpl.start started");
			registerNotifications(context);
			setNextHighPrority();
			if(resuming && (!isAssociated()))
			{
				EngineService.reportState(EngineState.EngineDisconnected);
			}		
		}
    	catch(Exception ex){
    		Engine.crashReport(ex);
    	}
    	LOG.i("WiFiCmdsImpl.start finished");
	}
    
	/**
	 * Synchronized on this, the same monitor as registerNotifications and unregisterAllReceivers,
	 * so registering and unregistering never interleave. Saved networks are re-enabled first
	 * because connect disables the network it switches away from.
	 */
	public synchronized void stop(Context context){					
		try{
			reEnableNetworks();
			unregisterAllReceivers(context);
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
	}
    
    @Override
	public boolean scan(){
		// Returns false when Wi-Fi is off, true when the supplicant is already scanning, otherwise
		// whatever startScan reports; the shared sync object keeps it from overlapping connect or
		// readScan.
		boolean retVal = false;
		synchronized (WeFi.App().syncObj()) {
			if(!isOn())
			{
				LOG.i("WiFiCmdsImpl.scan activated but WiFi is off - aborting!");
				retVal = false;
			}
			else
			{
				//if Supplicant State is SCANNING, avoid calling m_wifiMngr.startScan() , because it will not work.
				retVal = true; //We show that scan started, if Supplicant is already in SCANNING mode
				SupplicantState supStt = getSupplicantState();
				if(supStt != SupplicantState.SCANNING)
				{
					// These states are only logged; a scan is still attempted.
					if (supStt == SupplicantState.INVALID ||
							supStt == SupplicantState.UNINITIALIZED)
					{
						LOG.w("Wi-Fi is in a problematic state!!! SupplicantState=",supStt);
					}
					retVal = m_wifiMngr.startScan();
					LOG.i("WiFiCmdsImpl.scan: startScan executed="+retVal);
				}
				else
					LOG.i("WiFiCmdsImpl.scan: startScan was not called - Supplicant is already in SCANNING mode");
			}
		}
		return retVal;
	}

	@Override
	public String getDeviceMacAddress() {
		// Returns null when no connection info is available.
		WifiInfo wifiInfo = m_wifiMngr.getConnectionInfo();
		return wifiInfo == null ? null : wifiInfo.getMacAddress();
	}
    
    @Override
	public boolean connect(AccessPointItf ap, String password,boolean isUserRequest){
    	synchronized (WeFi.App().syncObj()){
	    	boolean successConnect = false;
	    	try{		    	
		    	if(ap == null){
		    		return successConnect;
		    	}

		    	LOG.i("Connecting to: ", ap.toString(),
		    			", isUserRequest="+isUserRequest);
		    	String apPass = "";
		    	if(password != null){
		    		apPass = password;
		    	}
		    	Bssid macAddr = ap.GetBssid();
		    	Ssid apSsid = ap.GetSsid();
		    	TEncMode encType=ap.GetEncMode();
		    	if (alreadyConnected(macAddr))
		    	{
		    		return true;
		    	}
		    	// ENC_UNKNOWN is treated as open, so it can match saved open profiles and produces
		    	// an open configuration.
		    	if (encType == TEncMode.ENC_NONE || encType == TEncMode.ENC_UNKNOWN  ) {
		    		encType = TEncMode.ENC_NONE;
		    	}
		    	if(connectToExistingProfile(macAddr, apSsid, encType)){
		    		return true;
		    	}
		    	// Checked only after the saved-profile lookup, so a saved secured network still
		    	// connects without a password.
		    	if (encType != TEncMode.ENC_NONE) {
		    		if(TextUtil.isEmpty(apPass)){
		    			return false;
		    		}
		    	}	    	
		    	WifiConfiguration wiFiConf = new WifiConfiguration();
		    	wiFiConf.allowedAuthAlgorithms.clear();
		    	wiFiConf.allowedGroupCiphers.clear();
		    	wiFiConf.allowedKeyManagement.clear();
		    	wiFiConf.allowedPairwiseCiphers.clear();
		    	wiFiConf.allowedProtocols.clear();	    	
		    	// User requests and secured networks get priority 0; only automatic open-network
		    	// profiles take m_nextPriority, which marks them for later cleanup.
		    	if(isUserRequest || encType != TEncMode.ENC_NONE) {
		    		wiFiConf.priority=0;
		    	}
		    	else{
		    		wiFiConf.priority=m_nextPriority;
		    	}
		    	wiFiConf.SSID = TextUtil.convertToQuotedString(apSsid.toString());
		    	// With no BSSID the profile matches by SSID, so removeProfile later takes its SSID
		    	// branch for it.
		    	wiFiConf.BSSID = null;
		    	switch (encType) {
		    	case ENC_WEP:
		    		if (!TextUtils.isEmpty(apPass)) {
		    			// Hex WEP keys are stored as is, while other keys are wrapped in quotes,
		    			// the WifiConfiguration form for ASCII keys.
		    			if (General.isHexWepKey(apPass)) {
		    				wiFiConf.wepKeys[0] = apPass;
		    			} else {
		    				wiFiConf.wepKeys[0] = TextUtil.convertToQuotedString(apPass);
		    			}
		    		}
		    		wiFiConf.wepTxKeyIndex = 0;
		    		wiFiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		    		wiFiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		    		wiFiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		    		wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		    		wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		    		break;

		    	case ENC_WPA2:
		    	case ENC_WPA:
		    		wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		    		wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		    		wiFiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		    		wiFiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		    		wiFiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		    		wiFiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		    		wiFiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		    		if (!TextUtils.isEmpty(apPass)) {
		    			// A 64-character hex string is a raw PSK and stays unquoted; any other
		    			// password is a passphrase, e.g. secret123 is stored as "secret123" with
		    			// quotes.
		    			if(apPass.length() == 64 && (General.isHex(apPass))){
		    				wiFiConf.preSharedKey = apPass;
		    			}
		    			else{
		    				wiFiConf.preSharedKey = TextUtil.convertToQuotedString(apPass);
		    			}
		    		}		    		
		    		break;
		    	default: //Open
		    		wiFiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		    		break;
		    	}

		    	int netID = m_wifiMngr.addNetwork(wiFiConf);
		    	// addNetwork returns -1 when the system rejects the configuration.
		    	if (netID == -1) {
		    		return successConnect;
		    	}
		    	// Advance only when this profile used the counter, e.g. after using 100005 the
		    	// next automatic profile gets 100006.
		    	if(wiFiConf.priority == m_nextPriority){
		    		m_nextPriority++;
		    	}
		    	
		    	// The joined network is disabled and dropped first; disconnect also removes the
		    	// previous last-created profile, since m_lastCreatedProfile is only replaced
		    	// below, and reports EngineDisconnected.
		    	int currNetId = m_wifiMngr.getConnectionInfo().getNetworkId();
		    	if( currNetId != WifiConfiguration.INVALID_NETWORK_ID){
		    		// Disable current network	
		    		m_wifiMngr.disableNetwork(currNetId);		    		
		    		disconnect();
		    	}
		    	
		    	// Enabled first without disabling others, persisted, then enabled again with
		    	// disableOthers true so the supplicant picks this network.
		    	successConnect = m_wifiMngr.enableNetwork(netID, false);
		    	if(successConnect){
		    		m_wifiMngr.saveConfiguration();
		    		successConnect = m_wifiMngr.enableNetwork(netID, true);
		    	}
		    	
		    	if(successConnect){
		    		// Recorded only after success, so a later disconnect removes exactly this
		    		// profile.
		    		m_lastCreatedProfile=wiFiConf;
		    		// Connecting to a newly created network may leave the Supplicant stuck
		    		// (SCANNING, DISCONNECTED or DORMANT) - force a reconnect in that case.
		    		fixSupplicant();
		    	}
		    	
	    	}
	    	catch(Exception ex){
	    		Engine.crashReport(ex);
	    		return false;
	    	}
	    	return successConnect;
    	}
    }

	@Override
	public Bssid getConnectedBSSID(){
		Bssid retVal = null;
		try{
			if(!readyToConnect()){
				return null;
			}
			if(m_wifiMngr.isWifiEnabled()){
				WifiInfo info = m_wifiMngr.getConnectionInfo();
				if(info == null)
				{
					return retVal;
				}
				String bssidStr = info.getBSSID();
				if(bssidStr == null || TextUtils.isEmpty(bssidStr)){
					return retVal;
				}
				retVal = Bssid.FromString(info.getBSSID());
			}
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
		LOG.d("bssid=",retVal);
		return retVal;
	}

	@Override
	public String getConnectedSSID() {
		String retSSID = "";
		try{
			if(!readyToConnect()){
				return null;
			}
			WifiInfo info = m_wifiMngr.getConnectionInfo();
			if(info != null && info.getSSID() != null){
				retSSID = info.getSSID();				
			}						
		}
		catch(Exception ex)
		{
			Engine.crashReport(ex);
		}
		LOG.d("getConnectedSSID returns ",retSSID);
		return retSSID;
	}

	@Override
	public boolean isOn() {
		boolean ret=false;
		try {
			ret = m_wifiMngr.isWifiEnabled();
		} catch (Exception e) {
			Engine.crashReport(e);
		}
		return ret;
	}

	@Override
	public boolean turnOn() {
		return changeWiFiState(true);
	}

	@Override
	public boolean turnOff() {
		return changeWiFiState(false);
	}

	@Override
	public void disconnect() {
		String stack = "";
		// The caller's stack is captured only when WiFi logging at level 3 is allowed, to trace
		// who requested the disconnect.
		if(Logger.isLevelAllowed(LogSection.WiFi, 3))
		{
			stack=General.getStackTraceStr(20);
		}
		LOG.i("WiFiCmd Disconnecting ",stack);
		m_wifiMngr.disconnect();
		removeLastCreatedProfile();
		EngineService.reportState(EngineState.EngineDisconnected);
	}	
	

	@Override
	public void removeLastCreatedProfile() {
		if(m_lastCreatedProfile != null){
			String stack="";
			if(Logger.isLevelAllowed(LogSection.WiFi,3))
			{
				stack = General.getStackTraceStr(20);
			}
			LOG.i("Removing last created profile: ",m_lastCreatedProfile.SSID," ",stack);
			TEncMode encMode = getWifiConfigurationEncMode(m_lastCreatedProfile);
			removeWeFiProfile(m_lastCreatedProfile.BSSID, m_lastCreatedProfile.SSID, encMode, true);
			m_lastCreatedProfile = null;
		}
		else
		{
			LOG.d("removeLastCreatedProfile called but m_lastCreatedProfile is null");
		}
	}

	@Override
	public void resetLastCreatedProfile(){
		m_lastCreatedProfile = null;
	}

	@Override
	public void readScan(){
		String classLog="["+this.getClass().getName()+"]";
		LOG.i("readScan started ",classLog);
		try{
			synchronized (WeFi.App().syncObj()) {				
				ArrayList<BeaconItf> scanRes = readScanResults();
				boolean scanChanged = scanRes != null;
				LOG.d(getClass().getName(),".readScan: scanChanged="+scanChanged);
				if(scanChanged){
					m_eventsHandler.scanReady(scanRes);						
				}
			}
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
		LOG.i("readScan ended ",classLog);
	}

	@Override
	public boolean readyToConnect() {
		SupplicantState supState = getSupplicantState();
		return supState != SupplicantState.UNINITIALIZED;
	}
	
	@Override
	public boolean isConnected() {
		boolean hasIp=false;
		if(m_wifiMngr.isWifiEnabled()){
			hasIp = (getIp() != 0);
		}
		LOG.d("isConnected (has IP)= "+hasIp);
		return hasIp;
	}

	@Override
	public boolean isAssociated() {
		boolean retVal = false;
		try{
			if(m_wifiMngr.isWifiEnabled()){
				Bssid conBSSID=getConnectedBSSID();
				LOG.v("conBSSID = "+conBSSID);
				boolean hasIp = getIp() != 0;
				retVal = (conBSSID != null ) || hasIp;
			}
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
		return retVal;
	}	

	@Override
	public int getIp() {
		WifiInfo info = m_wifiMngr.getConnectionInfo();
		int retVal = 0;
		if(info != null){
			LOG.v("Connection Info: "+info);
			LOG.v("Connection IP address: "+String.valueOf(info.getIpAddress()));
			retVal = info.getIpAddress();
		}
		return retVal;
	}

	@Override
	public TConnType getConnType() {
		return isConnected() ? TConnType.CNT_WIFI : TConnType.CNT_CELL;		
	}

	@Override
	public boolean removeWeFiProfile(String macAddr, String ssid,
			TEncMode encMode,boolean saveAPConf) {
		return removeProfile(macAddr, ssid, encMode, saveAPConf, true);
	}

	@Override
	public boolean removeProfile(String macAddr, String ssid,
			TEncMode encMode,boolean saveAPConf) {
		return removeProfile(macAddr, ssid, encMode, saveAPConf, false);
	}
	
	/**
	 * Removes at most one profile. When both the profile's and the given BSSID are present, they
	 * must match exactly; otherwise the quoted SSID must match and the encryption must be
	 * compatible. The first SSID match stops the search even when its encryption differs, so later
	 * profiles with the same name are not checked. Configuration is saved only when something was
	 * removed and saving was requested.
	 */
	private boolean removeProfile(String macAddr, String ssid,
			TEncMode encMode,boolean saveAPConf, boolean mustBeWeFiProfile) {
		// Saved profiles store SSIDs in quotes, e.g. MyNet is compared as "MyNet".
		String compareSSID = TextUtil.convertToQuotedString(ssid);
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		boolean apRemoved = false;
		for (int i = 0; i < apProfiles.size(); i++) {
			WifiConfiguration ap = apProfiles.get(i);
			if(mustBeWeFiProfile && (ap.priority < BASE_PRIORITY)){
				continue;
			}
			if (ap.BSSID != null && macAddr != null) {
				if (TextUtil.strEqual(ap.BSSID,macAddr)){
					apRemoved = m_wifiMngr.removeNetwork(ap.networkId);					
					LOG.i("REMOVED PROFILE BSSID=",ap.BSSID,
							", SSID=",ap.SSID,
							" netId="+ap.networkId);
					break;
				}
			} else {
				if (!TextUtil.isEmpty(ssid) && (TextUtil.strEqual(ap.SSID, compareSSID))) {
					TEncMode profEnc =getWifiConfigurationEncMode(ap);
					if(compScanToProfile(encMode, profEnc)){
						apRemoved = m_wifiMngr.removeNetwork(ap.networkId);					
						LOG.i("REMOVED PROFILE SSID=",ap.SSID, " netId="+ap.networkId);
					}
					break;
				}
			}
		}
		
		boolean saveConfSuccess = false;
		if(apRemoved && saveAPConf){
			saveConfSuccess = m_wifiMngr.saveConfiguration();
		}
		String stack="";
		if(Logger.isLevelAllowed(LogSection.WiFi,3))
		{
			stack = General.getStackTraceStr(20);
		}
		LOG.i("removeProfile returning: "+apRemoved,
				", mac=",macAddr,
				", ssid=",ssid,
				", enc=",encMode,
				", saveCnf="+saveAPConf,
				", saveConfSuccess="+saveConfSuccess," ",stack);
		return apRemoved;
	}

	@Override
	public Beacon getConnectedBeacon() {
		Beacon beacon = null;
		try{			
			WifiInfo wInf = m_wifiMngr.getConnectionInfo();
			String mac = wInf.getBSSID();
			String ssid = wInf.getSSID();
			Integer rssi = new Integer(wInf.getRssi());
			LOG.i("getConnectedBeacon: got BSSID=",mac,", ssid=",ssid,", rssi=",rssi);
			if(TextUtils.isEmpty(ssid)){
				ssid = "";
			}
			if(!TextUtils.isEmpty(mac)){
				beacon = createNewBeacon(mac, ssid, rssi,wInf);
			}
			else if(isAssociated()){
				mac = "00:00:00:00:00:00";
				beacon = createNewBeacon(mac, ssid, rssi, wInf);
			}
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
		return beacon;
	}

	/**
	 * Transitional states arm the timeout, and final states cancel it before notifying the
	 * handler.
	 */
	void wifiStateChanged() {
		try{
			int wifiState = m_wifiMngr.getWifiState();
			LOG.i("wifiStateChanged: changed to "+wifiState);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_ENABLING:
			case WifiManager.WIFI_STATE_DISABLING:
				scheduleWiFiStateTimer();
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				cancelWiFiStateTimer();
				m_eventsHandler.onWifiOff();
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				cancelWiFiStateTimer();
				// Prevents sending multiple Wi-Fi ON events.
				EngineState state = EngineService.engineState();
				// Wi-Fi on is forwarded only when the engine is not already in one of these active
				// states.
				if(	 (state == EngineState.EngineAssociated)
						|| (state == EngineState.EngineConnected) 
						|| (state == EngineState.EngineDisconnected)
						|| (state == EngineState.EngineIdle)
						|| (state == EngineState.EngineInetTest)
						|| (state == EngineState.EngineSearching)  
						|| (state == EngineState.EngineTryingToConnect)
						|| (state == EngineState.EngineWiFiOn) ){
					
					LOG.i("Ignoring Wi-Fi on event since engineState is already ",state);
				} else {
					LOG.i("Wi-Fi is On!!!");
					// Old profiles are trimmed before priorities are derived; setNextHighPrority
					// has an effect only if m_nextPriority is still unset, e.g. when start ran
					// with Wi-Fi off.
					removeOldProfiles();
					setNextHighPrority();
					m_eventsHandler.onWifiOn();
				}
				break;
			default:
				LOG.e("WiFiCmdsImpl.wifiStateChanged: Got unknown wifi state: "+wifiState);
				break;
			}
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
	}
	/**
	 * Defaults to UNINITIALIZED when no connection info exists, so callers treat that like an
	 * uninitialized supplicant.
	 */
	private SupplicantState getSupplicantState()
	{
		SupplicantState supState=SupplicantState.UNINITIALIZED;
		WifiInfo wInf = m_wifiMngr.getConnectionInfo();
		if(wInf != null)
		{
			supState = wInf.getSupplicantState();
		}
		LOG.d("getSupplicantState = ",supState);
		return supState;
	}
	/**
	 * CONNECTED is forwarded only when isAssociated finds a BSSID or an IP address; DISCONNECTED
	 * is always forwarded, and other states are ignored.
	 */
	void networkStateChanged(NetworkInfo info,String bssid) {	
		try{
			NetworkInfo.State state = info.getState();
			switch (state) {
			case CONNECTED:
				boolean isAssoc = isAssociated();
				if(isAssoc){
					m_eventsHandler.apConnected(bssid);
					LOG.i("CONNECTED!!! with IP!!!!!!");
				}
				break;
			case DISCONNECTED:
				LOG.i("Got DISCONNECTED");
				m_eventsHandler.apDisconnected(bssid);
				break;
			default:
				break;// ignore all changes
			}
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
	} 
	private static boolean isAdhoc(ScanResult scanResult) {
		return scanResult.capabilities.contains(ADHOC_CAPABILITY);
    }
	private static boolean isEnterprise(ScanResult scanResult) {
		return scanResult.capabilities.contains(ENTERPRISE_CAPABILITY);
    }

	/**
	 * An empty SSID is shown as "_" on the beacon, but profile matching uses the raw SSID. Any
	 * exception yields null, which readScanResults skips.
	 */
	private BeaconItf createBeacon(ScanResult scanResult,List<WifiConfiguration> apProfiles){
		Beacon beacon = new Beacon();
		try{			
			if(isAdhoc(scanResult)){
				beacon.SetType(TBeaconType.WF_BEACON_AD_HOC);
			} else {
				beacon.SetType(TBeaconType.WF_BEACON_INFRASTRUCTRE);
			}
			String bcnSsid = scanResult.SSID;
			if (TextUtils.isEmpty(bcnSsid)) {
				bcnSsid = "_";
			} 
			beacon.SetSsid(Ssid.FromString(bcnSsid));
			beacon.SetBssid(Bssid.FromString(scanResult.BSSID));	    	    		
			TEncMode encMode = getScanResultEncMode(scanResult);
			beacon.SetEncMode(encMode);
			// scanResult.level is the signal in dBm, mapped to the engine's standard signal type
			// by CoreFactory.
			TWiFiSignal stdSignal = CoreFactory.StandardWiFiSignal(scanResult.level);
			beacon.SetRssi(stdSignal);
			String bssid=scanResult.BSSID;
			String ssid = TextUtil.convertToQuotedString(scanResult.SSID);
			boolean profExists = profileExists(apProfiles, bssid, ssid,encMode);
			beacon.SetHasProfile(profExists);
			LOG.d("+{",bcnSsid," ",scanResult.BSSID," ",encMode,",caps=",scanResult.capabilities,",exst="+profExists,"}");
		}
		catch(Exception ex){
			beacon = null;
			LOG.e("Could not create beacon: ", Log.getStackTraceString(ex));
		}
		return beacon;
	}


	/**
	 * Returns null when the system gives no list; otherwise one beacon per non-null result that
	 * converted without error. Saved profiles are read once and shared by every createBeacon call.
	 */
	private ArrayList<BeaconItf> readScanResults(){    	
		ArrayList<BeaconItf> scanResults = null;    	
		try{
			List<ScanResult> APList = m_wifiMngr.getScanResults();
			LOG.i("readScanResults: Total spots in scan=",(APList==null?"null":String.valueOf(APList.size())));
			if(APList == null){
				return null;
			}
			List<WifiConfiguration> apProfiles = getConfiguredNets();
			scanResults = new ArrayList<BeaconItf>(10);    	
			for (int i = 0; i < APList.size(); i++) {
				ScanResult scanResult = APList.get(i);
				if (scanResult != null) {
					BeaconItf beacon = createBeacon(scanResult, apProfiles);
					if(beacon != null){
						scanResults.add(beacon);
					}
				}
			}
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
		return scanResults;
	}	

	/**
	 * Compares the target BSSID with the one getConnectedBSSID reports, which is null when nothing
	 * is connected.
	 */
	private boolean alreadyConnected(Bssid mac) {
		Bssid conBSSID=getConnectedBSSID();
		return mac.equals(conBSSID);    	
	}	
	/**
	 * Each receiver is unregistered in its own try, so one failure does not block the others; the
	 * fields are then nulled, so a repeated call does nothing.
	 */
	private synchronized void unregisterAllReceivers(Context context) {
		if (m_scanReceiver != null) {
			try {
				context.unregisterReceiver(m_scanReceiver);
			} catch (Exception ex) {
				Engine.crashReport(ex);
			}
		}
		if (m_wiFiStateChgReceiver != null) {
			try {
				context.unregisterReceiver(m_wiFiStateChgReceiver);
			} catch (Exception ex) {
				Engine.crashReport(ex);
			}
		}
		if (m_connectionChgReceiver != null) {
			try {
				context.unregisterReceiver(m_connectionChgReceiver);
			} catch (Exception ex) {
				Engine.crashReport(ex);
			}
		}
		m_scanReceiver = null;
		m_wiFiStateChgReceiver = null;
		m_connectionChgReceiver = null;
	}
	private void cancelWiFiStateTimer() {
		if(m_wifiStateTimer != null){
			m_wifiStateTimer.cancel();
			m_wifiStateTimer = null;
		}
	}

	/**
	 * Each receiver is built for one WifiManager broadcast action together with
	 * PoolExecutor.ENGINE_CORE.
	 */
	private void createAllReceivers() {
		m_scanReceiver = new ScanResultReceiver(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, PoolExecutor.ENGINE_CORE);
		m_wiFiStateChgReceiver = new WiFiStateChgReceiver(WifiManager.WIFI_STATE_CHANGED_ACTION, PoolExecutor.ENGINE_CORE);
		m_connectionChgReceiver = new ConnectionChgReceiver(WifiManager.NETWORK_STATE_CHANGED_ACTION, PoolExecutor.ENGINE_CORE);
	}
	/**
	 * Unregistering the previous set first keeps a second start from registering duplicate
	 * receivers.
	 */
	private synchronized void registerNotifications(Context context) {	    	
		try {
			unregisterAllReceivers(context);
			createAllReceivers();
			context.registerReceiver(m_scanReceiver, m_scanReceiver.getIntentFilter());
			context.registerReceiver(m_wiFiStateChgReceiver, m_wiFiStateChgReceiver.getIntentFilter());
			context.registerReceiver(m_connectionChgReceiver, m_connectionChgReceiver.getIntentFilter());
		} catch (Exception ex) {
			Engine.crashReport(ex);
		}
	}
	
	/**
	 * WPA2 is checked before WPA because "WPA" is a substring of "WPA2"; e.g.
	 * "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" maps to WPA2, and capabilities without these markers map to
	 * ENC_NONE.
	 */
	private TEncMode getScanResultEncMode(ScanResult scanResult){
		TEncMode encMode = TEncMode.ENC_NONE;
		if (scanResult.capabilities.contains("WEP")) {
			encMode = TEncMode.ENC_WEP;
		} else if (scanResult.capabilities.contains("WPA2")) {
			encMode = TEncMode.ENC_WPA2;
		} else if (scanResult.capabilities.contains("WPA")) {
			encMode = TEncMode.ENC_WPA;
		}
		return encMode;
	}
	
	/**
	 * Reverses what connect builds. Key management NONE with a WEP group cipher and no CCMP means
	 * WEP, and NONE otherwise means open. Other key management means WPA2 when RSN is allowed, WPA
	 * when only WPA is allowed, else ENC_NONE. WPA profiles built by connect allow both protocols,
	 * so they read back as WPA2.
	 */
	private static TEncMode getWifiConfigurationEncMode(WifiConfiguration wifiConfig){
		TEncMode profEnc = TEncMode.ENC_NONE;		
		if (wifiConfig.allowedKeyManagement
				.get(WifiConfiguration.KeyMgmt.NONE)) {
			if (!wifiConfig.allowedGroupCiphers
					.get(WifiConfiguration.GroupCipher.CCMP)
					&& (wifiConfig.allowedGroupCiphers
							.get(WifiConfiguration.GroupCipher.WEP40)
					|| wifiConfig.allowedGroupCiphers
							.get(WifiConfiguration.GroupCipher.WEP104))) {
				profEnc = TEncMode.ENC_WEP;
			} else {
				profEnc = TEncMode.ENC_NONE;
			}
		} else {
			if (wifiConfig.allowedProtocols
					.get(WifiConfiguration.Protocol.RSN)) {
				profEnc = TEncMode.ENC_WPA2;
			} else if (wifiConfig.allowedProtocols
					.get(WifiConfiguration.Protocol.WPA)) {
				profEnc = TEncMode.ENC_WPA;
			}
		}
		return profEnc;
	}
	
	/**
	 * Equal modes always match, including two nulls; a single null never matches. WPA and WPA2 are
	 * interchangeable, and every other mode must match exactly.
	 */
	private static boolean compScanToProfile(TEncMode scanEnc, TEncMode profEnc) {
		boolean retVal = false;
		if(scanEnc == profEnc){
			retVal = true;
		} else if (scanEnc == null){
			retVal = false;
		} else if (profEnc == null){
			retVal = false;
		} else {
			switch (scanEnc) {
			case ENC_NONE:
				switch(profEnc){
				case ENC_NONE:
					retVal = true;
					break;
				default:
					break;
				}
				break;
			
			case ENC_UNKNOWN:
				switch(profEnc){
				case ENC_UNKNOWN:
					retVal = true;
					break;
				default:
					break;
				}
				break;
				
			case ENC_WEP:
				switch(profEnc){
				case ENC_WEP:
					retVal = true;
					break;
				default:
					break;
				}
				break;
				
			case ENC_WPA:
			case ENC_WPA2:
				switch(profEnc){
				case ENC_WPA:
				case ENC_WPA2:
					retVal = true;
					break;
				default:
					break;
				}
				break;	
			}
		}
		return retVal;
	}
	
	/**
	 * A profile with a BSSID matches on a case-insensitive BSSID or on SSID; one without a BSSID
	 * matches on SSID only. Matches with incompatible encryption are skipped and the search goes
	 * on. The first compatible match is enabled, and true is returned even if enabling failed.
	 */
	private boolean connectToExistingProfile(Bssid macAddr,Ssid ssid,TEncMode encType) {
		boolean networkProfileExists = false;
		String quotedSSID = TextUtil.convertToQuotedString(ssid.toString());
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		for (int i = 0; i < apProfiles.size(); i++) {
			boolean foundProfile = false;
			WifiConfiguration ap = apProfiles.get(i);
			if(ap.BSSID != null){
				foundProfile = TextUtil.strEqualIgnoreCase(ap.BSSID, macAddr.toString());
				if(!foundProfile){
					if(ap.SSID != null){
						foundProfile= TextUtil.strEqual(ap.SSID, quotedSSID);
					}
				}
			}
			else{
				foundProfile = TextUtil.strEqual(ap.SSID, quotedSSID);
			}
			
			if (foundProfile) {
				TEncMode profEnc =getWifiConfigurationEncMode(ap);
				if(compScanToProfile(encType, profEnc))
				{
					LOG.d("Connecting to existing profile.");
					boolean success = m_wifiMngr.enableNetwork(ap.networkId, false);
					if(success){
						m_wifiMngr.saveConfiguration();						
						success = m_wifiMngr.enableNetwork(ap.networkId, true);
					}
					if(success){						
						fixSupplicant();
					}
					
					networkProfileExists = true;
					break;
				}				
			}
		}
		return networkProfileExists;
	}
	/**
	 * Marked as having a profile because it describes the current connection; the encryption mode
	 * is set only when a saved profile has the same network id.
	 */
	private Beacon createNewBeacon(String mac, String ssid, Integer rssi,
			WifiInfo wInf) {
		// WifiInfo reports RSSI in dBm, which is converted to the standard signal type through
		// Engine.m_cpBridge.
		TWiFiSignal stdSignal = Engine.m_cpBridge.toStdSignal(rssi);
		Beacon beacon = new Beacon();
		beacon.SetBssid(Bssid.FromString(mac));
		beacon.SetSsid(Ssid.FromString(ssid));			    	    				
		beacon.SetType(TBeaconType.WF_BEACON_INFRASTRUCTRE);
		beacon.SetRssi(stdSignal);
		beacon.SetHasProfile(true);
		WifiConfiguration conf = null;
		for(WifiConfiguration wCnfg : getConfiguredNets()){
			if(wCnfg.networkId == wInf.getNetworkId()){
				conf = wCnfg;
				break;
			}
		}
		if(conf != null){
			TEncMode encMode =getWifiConfigurationEncMode(conf);
			beacon.SetEncMode(encMode);
		}
		return beacon;
	}
	
	/**
	 * Reconnect is requested only in SCANNING, DISCONNECTED or DORMANT; any other state is left
	 * alone.
	 */
	private void fixSupplicant(){
		SupplicantState state = getSupplicantState();
		if(state == SupplicantState.SCANNING 
				|| state == SupplicantState.DISCONNECTED
				|| state == SupplicantState.DORMANT){
			boolean reconnectDone = m_wifiMngr.reconnect();
			LOG.d("Sup Fixed!!! reconnectDone="+reconnectDone);
		}
	}
	
	/**
	 * Never returns null: a null list or an IllegalArgumentException becomes an empty list. At log
	 * level 3 every profile is dumped with keys shown only as present or absent.
	 */
	private List<WifiConfiguration> getConfiguredNets(){
		List<WifiConfiguration> apProfiles;
		try{
		apProfiles = m_wifiMngr.getConfiguredNetworks();
		if(apProfiles == null){
			apProfiles = new ArrayList<WifiConfiguration>();
		}

		if(Logger.isLevelAllowed(LogSection.WiFi, 3))
		{
			for(WifiConfiguration wCnf :apProfiles){
				StringBuilder profsLog = new StringBuilder();
				profsLog.append("-{");
				try{
					// Keys are masked so that they never reach the log.
					profsLog.append(wCnf.SSID).append(" ").append(wCnf.BSSID)
					.append(",hiddenSSID=").append(wCnf.hiddenSSID)
					.append(",netId=").append(wCnf.networkId)
					.append(",preShrdK=").append(wCnf.preSharedKey == null ? null : "*")
					.append(",priority=").append(wCnf.priority)
					.append(",status=").append(wCnf.status)
					.append(",EncTp=").append(getWifiConfigurationEncMode(wCnf))
					.append(",wepKeys=|");
					for(String k : wCnf.wepKeys){
						profsLog.append(k == null ? null : "*")
						.append("|");
					}
					profsLog
					.append(",wepTxKIdx=").append(wCnf.wepTxKeyIndex)
					.append(",AuthAlg=").append(wCnf.allowedAuthAlgorithms.toString()).
					append(",GrpCphrs=").append(wCnf.allowedGroupCiphers.toString()).
					append(",KMngmnt=").append(wCnf.allowedKeyManagement.toString()).
					append(",PrwiseCphrs=").append(wCnf.allowedPairwiseCiphers.toString()).
					append(",Protocols=").append(wCnf.allowedProtocols.toString());
				}
				catch(Exception ex){
					LOG.e(Log.getStackTraceString(ex));
				}
				profsLog.append("}");
				LOG.d(profsLog);
			}
		}		
		}
		catch(IllegalArgumentException ex){
			LOG.e("getConfiguredNetworks: Error=",ex.toString());
			apProfiles = new ArrayList<WifiConfiguration>();
		}
		return apProfiles;
	}
	/**
	 * The BSSID branch is used only when both BSSIDs are non-empty and compares them
	 * case-insensitively, with no fallback to SSID when they differ. The SSID branch needs both
	 * SSIDs non-empty and compatible encryption.
	 */
	private static boolean profileExists(List<WifiConfiguration> apProfiles,
			String bssid, String ssid, TEncMode encMode) {
		boolean networkProfileExists = false;
		
		String compareSSID = TextUtil.convertToQuotedString(ssid);
		for (int i = 0; i < apProfiles.size(); i++) {
			TEncMode mode = TEncMode.ENC_UNKNOWN;
			TEncMode profEnc = TEncMode.ENC_UNKNOWN;
			WifiConfiguration ap = apProfiles.get(i);
			boolean notEmptyApBssid = !TextUtils.isEmpty(ap.BSSID);
			boolean notEmptyBssid = !TextUtils.isEmpty(bssid);
			if(notEmptyApBssid && notEmptyBssid){
				if (TextUtil.strEqualIgnoreCase(ap.BSSID, bssid)){
					profEnc =getWifiConfigurationEncMode(ap);
					if(compScanToProfile(encMode, profEnc)){
						networkProfileExists = true;
						break;
					}				
				}
			}
			else{
				boolean notEmptyApssid = !TextUtils.isEmpty(ap.SSID);
				boolean notEmptySSID = !TextUtils.isEmpty(ssid);
				if(notEmptyApssid && notEmptySSID){
					if(TextUtil.strEqual(ap.SSID, compareSSID)){
						profEnc =getWifiConfigurationEncMode(ap);
						if(compScanToProfile(encMode, profEnc)){
							networkProfileExists = true;
							break;
						}
					}
				}			
			}
		}
		return networkProfileExists;
	}

	/**
	 * Computed once: the highest saved priority plus one, raised to at least BASE_PRIORITY. E.g. a
	 * highest priority of 100007 gives 100008, while profiles all at 50 or lower give 100000.
	 * Skipped while Wi-Fi is off, so the value stays -1 until Wi-Fi turns on.
	 */
	private void setNextHighPrority(){
		LOG.i("setNextHighPrority started");
		if(m_nextPriority == INVALID_PRIORITY && isOn()){			
			List<WifiConfiguration> apProfiles = getConfiguredNets();
			for (int i = 0; i < apProfiles.size(); i++) {
				WifiConfiguration ap = apProfiles.get(i);
				if(ap.priority > m_nextPriority){
					m_nextPriority = ap.priority;
				}				
			}
			m_nextPriority++;
			if(m_nextPriority < BASE_PRIORITY){
				m_nextPriority = BASE_PRIORITY;
			}
		}
		LOG.i("setNextHighPrority finished");
	}
	
	/**
	 * Each pass re-reads the profiles, collects those at or above BASE_PRIORITY and removes the
	 * one with the lowest priority. E.g. 22 such profiles: the first pass removes one and leaves a
	 * count of 1, so the loop repeats, finds 21 and removes one more, ending at 20. It stops early
	 * if a removal fails.
	 */
	private void removeOldProfiles() {
		List<NetIdAndPriorityPair> weFiProfiles = new ArrayList<NetIdAndPriorityPair>();

		int numProfsToRemove=0;
		try{
			do{
				numProfsToRemove = 0;
				weFiProfiles.clear();
				LOG.d("Starting removeOldProfiles");
				List<WifiConfiguration> apProfiles = m_wifiMngr.getConfiguredNetworks();
				for(WifiConfiguration conf : apProfiles)
				{
					if(conf.priority >= BASE_PRIORITY)
					{
						NetIdAndPriorityPair profile = new NetIdAndPriorityPair();
						profile.m_netId = conf.networkId;
						profile.m_priority = conf.priority;
						weFiProfiles.add(profile);
					}
				}
			
				numProfsToRemove = weFiProfiles.size()-MAX_PROFILES;
				if(numProfsToRemove > 0)
				{
					Collections.sort(weFiProfiles);
					LOG.d("Removing one network out of "+numProfsToRemove);
					boolean success = m_wifiMngr.removeNetwork(weFiProfiles.get(0).m_netId);
					if(!success){
						LOG.w("Failed to remove network, stop removing old profiles!");
						break;
					}
					numProfsToRemove--;
				}
			}while (numProfsToRemove > 0);
		}
		catch(Exception ex){
			Engine.crashReport(ex);
		}
	}

	/**
	 * Enables every saved network without disabling others and saves after each one, undoing the
	 * disabling done by connect.
	 */
	private void reEnableNetworks() {
		try{
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		for (int i = 0; i < apProfiles.size(); i++) {
			WifiConfiguration ap = apProfiles.get(i);
			m_wifiMngr.enableNetwork(ap.networkId, false);
			m_wifiMngr.saveConfiguration();
		}
		}
		catch(Exception ex){
			LOG.e(getClass().getName(),".reanebleNetworks: ",ex.toString()); 
		}
	}

	/**
	 * Returns only whether WifiManager accepted the request; the actual change arrives later
	 * through wifiStateChanged.
	 */
	private boolean changeWiFiState(boolean enabled) {
		boolean performed=false;		
		try {
			performed = m_wifiMngr.setWifiEnabled(enabled);
			if(!performed)
			{
				LOG.w("Could not execute changeWiFiState to "+enabled);
			}
		} catch (Exception e) {
			Engine.crashReport(e);
		}
		return performed;
	}
	
	/**
	 * If no final state cancels it within WIFI_STATE_TIMEOUT, EngineWiFiStateTimeOut is reported
	 * to the engine.
	 */
	private void scheduleWiFiStateTimer() {
		m_wifiStateTimer = WeFiUtilTimer.create("WiFiStateTimer");
		m_wifiStateTimer.schedule(new TimerTask() {	
			@Override
			public void run() {
				EngineService.reportState(EngineState.EngineWiFiStateTimeOut);				
			}
		}, WIFI_STATE_TIMEOUT);
	}
	/**
	 * Orders pairs by ascending priority, so after sorting the lowest-priority marked profile
	 * comes first and is removed first.
	 */
	private final class NetIdAndPriorityPair implements Comparable<NetIdAndPriorityPair>{
		private int m_netId;
		private int m_priority;
		@Override
		public int compareTo(NetIdAndPriorityPair another) {
			return (m_priority - another.m_priority);
		}
		
	}
}
