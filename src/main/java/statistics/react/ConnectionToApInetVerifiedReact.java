package statistics.react;

import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.core.AccessPointItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TWiFiSignal;

/**
 * Reaction to Internet access through the AP being verified.
 * Starts a bandwidth measurement and notifies Behavior Manager.
 */
class ConnectionToApInetVerifiedReact extends BaseReact {
	/**
	 * The AccessPoint that passed the verification test
	 */
	private AccessPointItf m_apInfo = null;
	/**
	 * Data structure to report to behavior manager
	 */
	private WeFiConnectingResult m_weFiConnectingResult = new WeFiConnectingResult(0, TConnectingResult.EInternetFound, 0, null, TWiFiSignal.WIFI_SIGNAL_WEAKEST);
	
	public void setApInfo(AccessPointItf apInfo) {
		// The AP is kept after the run, so a later run without a new call reports the same AP.
		m_apInfo = apInfo;
	}

	@Override
	public void onRun() {
		LOGandNOTIFY("Connection to Internet from AP is verified");
		// With no AP, nothing is measured or sent; the error is only logged.
		if (m_apInfo == null) {
			LOG.e("ConnectionToApInetVerifiedReact {Internal error: m_apInfo is null}");
			
		} else if (m_bvm != null){
			// The measurement starts only when a behavior manager is set, and m_sm must already be
			// set.
			m_sm.getBandwidthMeasurer().measureBandwidth();
			LOGandNOTIFY("AutoSessionResult {InternetFound}");
			final long cnr = m_apInfo.GetCnr();
			final Bssid bssid = m_apInfo.GetBssid();
			final TWiFiSignal rssi = m_apInfo.GetRssi();
			m_weFiConnectingResult.Set(localTimeMillis(), TConnectingResult.EInternetFound, cnr, bssid, rssi);
			m_bvm.Notify(m_weFiConnectingResult);
		}
	}
}
