package statistics.react;

import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.ApStart;
import com.bratenor.core.AccessPointItf;
import com.bratenor.types.hes.TProfileStatus;

import statistics.NetworkInterfaceData;
import statistics.TrafficCounter;
import statistics.TrafficMeasurement;

/**
 * Reaction to reaching a point where we have an AP to connect to.
 * Reports to the Behavior Manager
 */
class APStartReact extends BaseReact {
	/**
	 * Must be set through setApInfo before onRun runs with a behavior manager present, because
	 * onRun calls HasProfile on it without a null check.
	 */
	private AccessPointItf m_apInfo;
	/**
	 * Traffic data to report when measurement is taken
	 */
	private Traffic m_traffic = new Traffic(0, 0);
	/**
	 * This is the notification we send to the behavior manager
	 */
	private ApStart m_ApStart = new ApStart(0, TProfileStatus.PFS_UNKNOWN, m_traffic);
	
	public APStartReact() {
		// Reuse ApStart object
	}

	/**
	 * @param apInfo the AP to which we are connecting (or plan to connect)
	 */
	public void setApInfo(AccessPointItf apInfo) {
		m_apInfo = apInfo;		
	}

	@Override
	public void onRun() {
		if (m_bvm != null) {
			TrafficMeasurement wifi = TrafficCounter.getTrafficMeasurement(NetworkInterfaceData.InterfaceType.WIFI);
			// m_traffic is the object m_ApStart was built with. Filling its fields and passing it
			// to Set again sends the WiFi counters read at run time.
			m_traffic.mRx = wifi.getRx();
			m_traffic.mTx = wifi.getTx();
			// The status is only ever "has WiFi profile" or "no profile"; PFS_UNKNOWN is just the
			// starting value.
			TProfileStatus status = m_apInfo.HasProfile() ? TProfileStatus.PFS_HAS_WIFI_PROFILE : TProfileStatus.PFS_NO_PROFILE;
			m_ApStart.Set(localTimeMillis(), status, m_traffic);
			m_bvm.Notify(m_ApStart);
		}
	}
}
