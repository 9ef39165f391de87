package statistics.react;

import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.types.hes.TConnType;

import logic.EngineService;

/**
 * Saves the measured bandwidth, and reports it to the Behavior Manager
 */
class BandwidthMeasuredReact extends BaseReact {
	/**
	 * These are the parameters the react method really uses
	 */
	private int m_bandwidth;
	/**
	 * setParams stores this and the next run reads it. A second setParams before that run replaces
	 * both values.
	 */
	private TConnType m_connType;
	/**
	 * This is the notification we send to the behavior manager
	 */
	private Bandwidth m_bandwidthData = new Bandwidth(0, TConnType.CNT_LAN, 0);
	
	/**
	 * Report the given bandwidth measurement
	 * @param bandwidth
	 * @param connType
	 */
	public void setParams(int bandwidth, TConnType connType) {
		m_bandwidth = bandwidth;
		m_connType = connType;		
	}

	@Override
	public void onRun() {
		// The engine service gets the bandwidth even with no behavior manager; only the
		// notification depends on one.
		LOG.i("Connection bandwidth measured");
		// Tell Engine Service
		EngineService.bandwidthAvailable(m_bandwidth);
		// Tell Behavior manager
		if (m_bvm != null) {
			m_bandwidthData.Set(localTimeMillis(), m_connType, m_bandwidth);
			m_bvm.Notify(m_bandwidthData);
		}
	}
}
