package statistics.react;

import com.bratenor.behave.notif.CnrChange;
import com.bratenor.core.AccessPointItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

/**
 * Reaction to a successful server connection.<br/>
 * Sends a CnrChange to the BehaviorMgr and updates CNU in the StatisticsManager
 */
class ServerConnectReact extends BaseReact {
	/**
	 * These are the parameters the react method really uses
	 */
	private long m_serverTime;
	private AccessPointItf m_apInfo;
	private long m_cnu;

	public void params(long serverTime, AccessPointItf apInfo, long cnu) {
		m_serverTime = serverTime;
		m_apInfo = apInfo;
		m_cnu = cnu;
	}

	@Override
	public void onRun() {
		// This reads the AP's cnr before any check, so apInfo must be non-null even with no
		// behavior manager.
		LOG.i("Server connection succeeded {server time:" + m_serverTime, ", cnr:" + m_apInfo.GetCnr(),", cnu:" + m_cnu, "}");
		if (m_bvm != null) {
			notifyCnrChange(m_apInfo);
		}
		// The CNU update reaches StatisticsManager whether or not a behavior manager is set.
		m_sm.notifyCnuChange(m_cnu);
	}

	/**
	 * Send a CnrChange notification to the BehaviorMgr
	 * @param apInfo
	 */
	private void notifyCnrChange(AccessPointItf apInfo) {
		long cnr = apInfo.GetCnr();
		Bssid bssid = apInfo.GetBssid();
		Ssid ssid = apInfo.GetSsid();
		LOGandNOTIFY("CnrChange", "{", ssid, ": cnr=" + cnr, ", bssid=", bssid, "}");
		// A new CnrChange is built on every call instead of reusing one.
		m_bvm.Notify(new CnrChange(localTimeMillis(), bssid, cnr));
	}

}
