/*
 * Keeps the list of visible access points and the one currently connected, as a thin layer over
 * the core access-point manager from CoreFactory. refreshApList rebuilds two parallel views of the
 * core list, the AccessPointItf list and cloned WeFiAPInfo snapshots, and feeds each entry to a
 * SpotsFilter for per-category counts. updateActiveAp matches m_activeAp to the BSSID the WiFi
 * commands report as connected, falling back to a fresh scan and then to the connected beacon.
 * Connection result callbacks find the active AP on demand before forwarding to the core, and the
 * list-changing methods lock on the application sync object.
 */
package logic;

import com.bratenor.behave.Traffic;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.Beacon;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TInternetTestChannel;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.dtct.TServiceDetectorResult;
import com.bratenor.dtct.TWisprProxyValues;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TMapType;
import com.bratenor.wefi1.WeFi;

import java.util.ArrayList;

import sdk.stateHandler.EventsMngr;

import util.General;
import util.LogSection;

public class ApListManImpl implements ApListManItf{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ApListMan);
	/**
	 * Access point currently associated, or null while disconnected; written by setActiveAp under
	 * the sync object and also assigned directly by the Set*Result callbacks.
	 */
	private AccessPointItf m_activeAp;
	/**
	 * Snapshots cloned from m_apLst on each refresh; getWeFiApInfoList hands out this same list,
	 * so callers see it cleared and refilled in place.
	 */
	private ArrayList<WeFiAPInfo> m_wefiApLst = new ArrayList<WeFiAPInfo>();
	/**
	 * Holds the list last returned by the core manager; null until the first refreshApList, which
	 * totalApNum reports as zero.
	 */
	private ArrayList<AccessPointItf> m_apLst;
	/**
	 * Cleared and refilled together with both lists so its counts match the latest refresh.
	 */
	private SpotsFilter m_filter = new SpotsFilter();

	/**
	 * Passes the BSSID and password straight to Engine for a manual connection; no list state
	 * changes here.
	 */
	public void apKnownPass(Bssid mac, String pswd){
	    Engine.manualConnect(mac,pswd);
	}

	public AccessPointItf findAPInList(Bssid macAddresss){
		AccessPointItf apItf = CoreFactory.GetApMgr().GetAccessPointByBssid(macAddresss);

		return  apItf;
	}

	/**
	 * A null SSID becomes the empty string before delegating to the private overload.
	 */
	public boolean forgetAP(AccessPointItf apInfo){
        String ssid = "";
        if (null != apInfo.GetSsid()) {
            ssid = apInfo.GetSsid().toString();
        }
        TEncMode encMode = apInfo.GetEncMode();
        return forgetAP(apInfo.GetBssid(), ssid,
                encMode);
    }

    @Override
    public boolean forgetAP(WeFiAPInfo apInfo) {
        // Rebuilds a Bssid from the raw bytes using their full length and maps the snapshot's
        // encryption type to the core TEncMode.
        byte[] bssidBytes = apInfo.getBSSID();
        Bssid bssid = new Bssid(bssidBytes, bssidBytes.length);
        TEncMode encMode = General.fromWeFiEncryptionType(apInfo.getEncType());
        return forgetAP(bssid, apInfo.getSSID(),
                encMode);
    }
    /***
     * Forget a WiFi profile
     *
     * @param bssid
     *            The MAC address of the AP
     * @param ssid
     *            The SSID
     * @param encMode
     *            The AP Encryption type.
     * @return Returns the success of the action.
     */
    private boolean forgetAP(Bssid bssid, String ssid, TEncMode encMode) {
        String mac = "";
        if (null != bssid) {
            mac = bssid.toString();
        }
        // The core profile flag is cleared only when the removal command reports success, so a
        // failed removal leaves the AP marked as having a profile.
        boolean retVal = Engine.wifiCmds().removeProfile(mac, ssid, encMode, true);
        if (retVal) {
            CoreFactory.GetApMgr().SetHasProfile(bssid, false);
        }
        return retVal;
    }
    /**
     * Same flow as the private forgetAP, but calls removeWeFiProfile instead of removeProfile.
     */
    private boolean forgetWeFiAP(Bssid bssid, String ssid, TEncMode encMode) {
        String mac = "";
        if (null != bssid) {
            mac = bssid.toString();
        }
        boolean retVal = Engine.wifiCmds().removeWeFiProfile(mac, ssid, encMode, true);
        if (retVal) {
            CoreFactory.GetApMgr().SetHasProfile(bssid, false);
        }
        return retVal;
    }
    @Override
    public boolean forgetWeFiAP(AccessPointItf apInfo) {
        String ssid = "";
        if (null != apInfo.GetSsid()) {
            ssid = apInfo.GetSsid().toString();
        }
        TEncMode encMode = apInfo.GetEncMode();
        return forgetWeFiAP(apInfo.GetBssid(), ssid,
                encMode);
    }

	/**
	 * Each change of the active AP routed through here tells the core about a disconnect and
	 * passes every new value, null included, to EventsMngr.
	 */
	public void setActiveAp(AccessPointItf ap){
	    synchronized (WeFi.App().syncObj())
        {
            LOG.d("setActiveAp: new ap is: ",General.toString(ap));
            m_activeAp = ap;

            if (ap == null)
            {
                // a null active ap means that we're disconnected
                LOG.d("setActiveAp: got null, calling cross platform setWifiDisconnected");
                this.setWifiDisconnected();
            }
            // EventsMngr is notified only once it is initialised, so calls made earlier in startup
            // just store the value.
            if (EventsMngr.isInitialized()){
                EventsMngr.unique().setNewActiveAp(m_activeAp);
            }
        }
	}

	public AccessPointItf getActiveAp(){
		return m_activeAp;
	}

	//doScanOnNoActiveAP - read a fresh scan when the connected AP is not in the list
	public AccessPointItf updateActiveAp(boolean doScanOnNoActiveAP){
	    // The sync object is held for the whole match so refreshApList cannot swap the list
	    // between the lookups below.
	    synchronized (WeFi.App().syncObj()) {
            LOG.v(".updateActiveAp");

            boolean isAssociated = Engine.wifiCmds().isAssociated();
			// Not associated means disconnected: clearing the active AP also tells the core WiFi
			// is disconnected, and null is returned.
			if (!isAssociated)
			{
				setActiveAp(null);
				return m_activeAp;
			}
			
			
			Bssid mac = Engine.wifiCmds().getConnectedBSSID();
			// Associated but no BSSID reported yet: the current active AP is kept rather than
			// cleared.
			if (mac == null)
				return m_activeAp;
			// Lookups happen only when there is no active AP or its BSSID differs from the
			// connected one; a matching BSSID leaves m_activeAp untouched.
			if (m_activeAp == null || !m_activeAp.GetBssid().equals(mac)) {
                LOG.d("updateActiveAp: Mac Mismatch- m_activeAp=", m_activeAp, ", getConnectedBSSID=", mac);
				AccessPointItf ap = CoreFactory.GetApMgr().GetAccessPointByBssid(mac);
				if (ap == null && doScanOnNoActiveAP)
				{
					// we couldn't find it, this means the scan results are outdated
					// force a new scan 
					Engine.wifiCmds().readScan();
					ap = CoreFactory.GetApMgr().GetAccessPointByBssid(mac);
				}
			    if (ap != null)
			    {
			        setActiveAp(ap);
			    }
			    else 
                {
                    // the scan results might not be in yet but we're already connected,
                    // so build the AP from the connected beacon.

                    Beacon beacon = Engine.wifiCmds().getConnectedBeacon();
                    LOG.i("Found beacon: ", beacon);
                    if (null != beacon) {
                        CoreFactory.GetApMgr().SetAssociateResult(beacon, true);
                        // now we should have a valid AccessPoint, try to get it again.
                        ap = CoreFactory.GetApMgr().GetAccessPointByBssid(mac);
                    }
                    // If no beacon was found, ap is still null here, so the active AP is cleared
                    // and the core is told WiFi is disconnected.
                    LOG.d("Setting active AP: " + ap);
                    setActiveAp(ap);
                }
			}
		}

        // The log shows "null" when no AP is active and an empty string when the active AP has no
        // SSID, so the two cases can be told apart.
        String activeSsid = "null";
        if (null != m_activeAp) {
            if  (null != m_activeAp.GetSsid()) {
                activeSsid = m_activeAp.GetSsid().toString();
            }
            else{
                activeSsid = "";
            }
        }
        LOG.i("getActiveAp returning ", activeSsid);
		return m_activeAp;
	}
	@Override
	public AccessPointItf getNextPossibleAP() {
	    // Asks the core connection picker for its next candidate and returns that candidate's
	    // access point.
	    AccessPointItf nextAp = CoreFactory.GetConnPicker().GetNext().GetAccessPoint();
	    LOG.i("getNextPossibleAP nextAp=", nextAp);
		return nextAp;
	}
	
	public ArrayList<WeFiAPInfo> getWeFiApInfoList(){
		return m_wefiApLst;
	}
	
	/**
	 * Empties the filter and both lists in place; m_wefiApLst is recreated only if null, and a
	 * null m_apLst is left null.
	 */
	private void resetListAndFilter(){
	    m_filter.clear();
	    if (m_wefiApLst != null){
	        m_wefiApLst.clear();
	    }
        else{
            m_wefiApLst = new ArrayList<WeFiAPInfo>();
        }
	    if (m_apLst != null)
	        m_apLst.clear();
	}

	public void refreshApList(){
        synchronized (WeFi.App().syncObj())
        {
            // Clearing happens inside the lock, so readers holding the same lock never see a
            // half-rebuilt list.
            resetListAndFilter();
            try
            {
                Bssid activeBssid = null;
                // m_apLst keeps the very object GetAccessPoints returned, so the next reset calls
                // clear() on that object.
                m_apLst = CoreFactory.GetApMgr().GetAccessPoints();
                // The active BSSID is captured before the loop; when the refreshed list holds an
                // AP with it, setActiveAp switches m_activeAp to that fresh entry instead of the
                // old object.
                if (m_activeAp != null)
                {
                    activeBssid = m_activeAp.GetBssid();
                }
                for (AccessPointItf ap : m_apLst)
                {
                    m_filter.addAp(ap);
                    WeFiAPInfo wefiAp = General.cloneAccessPointItf(ap);
                    m_wefiApLst.add(wefiAp);
                    if (activeBssid != null && ap.GetBssid().equals(activeBssid))
                    {
                        LOG.d("New active ap is: ", General.toString(ap));
                        setActiveAp(ap);
                    }
                }
                // Listeners hear of the scan only after both lists and the filter are complete; on
                // an exception it is crash-reported instead and the lists stay as far as they were
                // filled.
                EngineService.reportState(EngineState.EngineScanUpdated);
            } catch (Exception e) {
                Engine.crashReport(e);
            }
        }
	}
	
	public int getApNumByFilter(SpotsFilterType filter){
	    // Counts reflect the APs added during the last refreshApList.
	    return m_filter.getApNumByFilter(filter);
	}

	public int totalApNum(){
	    return m_apLst != null ? m_apLst.size() : 0;
	}

	/**
	 * Same core call as SetUserPreference.
	 */
	public void updateApState(Bssid mac,TUserPreference tPref){
		CoreFactory.GetApMgr().SetUserPreference(mac, tPref);
	}
	public void SetAssociateResult(boolean success){
		LOG.d("SetAssociateResult: success=" + success);
		// On success a missing active AP is looked up first, scanning if needed; if it is still
		// null the core is not told. Failure is handled as a disconnect.
		if (success)
		{
			if (m_activeAp == null)
				m_activeAp = updateActiveAp(true);
			if (m_activeAp != null)
			{
				LOG.d("SetAssociateResult: calling core with ", m_activeAp);
				CoreFactory.GetApMgr().SetAssociateResult(m_activeAp, success);
			}
		}
		else{
		    SetDisconnected();
		}
	}

	public void SetClientMapping(double latitude, double longitude,
			TMapType mapType) {
		LOG.d("SetClientMapping: got lat=" + latitude, ", long=" + longitude, ", MapType=", mapType);
		CoreFactory.GetApMgr().SetClientMapping(latitude, longitude, mapType);
	}

	public void SetDhcpResult(boolean success) {
        LOG.d("SetDhcpResult: success=" + success);
		// Same lookup as SetAssociateResult, then reports the DHCP outcome for that AP; failure is
		// handled as a disconnect.
		if (success)		
		{
			if (m_activeAp == null)
				m_activeAp = updateActiveAp(true);
			if (m_activeAp != null)
				CoreFactory.GetApMgr().SetDhcpResult(m_activeAp, success);
		}
		else{
		    SetDisconnected();
		}
	}

	/**
	 * Tells the core WiFi is disconnected, then clears the active AP, which through setActiveAp
	 * informs the core again and notifies EventsMngr.
	 */
	public void SetDisconnected() {
		CoreFactory.GetApMgr().SetWiFiDisconnected();
		setActiveAp(null);
	}

	public void SetInternetTestResult(TServiceDetectorResult result) {
		// The result is always reported on the channel guaranteed to use WiFi; with no active AP
		// found it is dropped.
		if (m_activeAp == null)
			m_activeAp = updateActiveAp(true);
		if (m_activeAp != null)
			CoreFactory.GetApMgr().SetInternetTestResult(m_activeAp, TInternetTestChannel.ITC_TEST_GUARANTEED_TO_USE_WIFI, result);
	}

	/**
	 * This and the following setters forward measured portal details, disclaimer answers and
	 * credentials to the core manager unchanged, keyed by BSSID except premium credentials.
	 */
	public void SetMeasuredCaptiveDetails(Bssid bssid,
			TCaptiveLoginType loginType, String redirectLinkDomain,
			String redirectLinkParam) {
		CoreFactory.GetApMgr().SetMeasuredCaptiveDetails(bssid, loginType,
				redirectLinkDomain, redirectLinkParam);
	}

	public void SetMeasuredWisprDetails(Bssid bssid, String networkId,
			String locName, String loginUrl, String abortLoginUrl,
			TWisprProxyValues proxy, String logOffUrl) {
		CoreFactory.GetApMgr().SetMeasuredWisprDetails(bssid, networkId,
				locName, loginUrl, abortLoginUrl, proxy, logOffUrl);
	}

	public void SetNonPublicDisclaimerResponse(Bssid bssid, boolean isAccepted) {
		CoreFactory.GetApMgr().SetNonPublicDisclaimerResponse(bssid,
				isAccepted);
	}

	public void SetPremiumCredentials(String providerName, String userName,
			String password) {
		CoreFactory.GetApMgr().SetPremiumCredentials(providerName, userName,
				password);
	}

	public void SetPremiumDisclaimerResponse(Bssid bssid, boolean isAccepted) {
		CoreFactory.GetApMgr().SetPremiumDisclaimerResponse(bssid,
				isAccepted);
	}

	public void SetUserPreference(Bssid bssid, TUserPreference pref) {
		CoreFactory.GetApMgr().SetUserPreference(bssid, pref);
	}

	public void SetInvalidRssiParams(int maxRepeats, int maxMilliSec) {
		CoreFactory.GetApMgr().SetInvalidRssiParams(maxRepeats, maxMilliSec);
	}

	public void SetWisprCredentials(Bssid bssid, String userName,
			String password) {
		CoreFactory.GetApMgr().SetWisprCredentials(bssid, userName,
				password);
	}

    @Override
    public void onWiFiOff() {
        // Local lists and filter are emptied before the core hears WiFi is off; m_activeAp is left
        // as is.
        resetListAndFilter();
        CoreFactory.GetApMgr().OnWiFiOff();
    }
    @Override
    public void onWiFiOn(Traffic trfc) {
        CoreFactory.GetApMgr().OnWiFiOn(trfc);
    }

    @Override
    public void setWifiDisconnected() {
        // Only informs the core; unlike SetDisconnected it does not clear m_activeAp, which lets
        // setActiveAp call it without recursing.
        CoreFactory.GetApMgr().SetWiFiDisconnected();
    }

}
