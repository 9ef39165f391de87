/*
 * rxTx stores the latest Wi-Fi rx and tx values; onRun logs them and, when a behavior manager is
 * set, refills the single TrafficWiFi with local time and both values and sends it.
 */
package statistics.react;

import com.bratenor.behave.notif.TrafficWiFi;

class WiFiTrafficMeasuredReact extends BaseReact {
	/**
	 * Measured Wi-Fi traffic to report to behavior manager
	 */
	private long m_rx;
	/**
	 * rxTx sets these and they are kept, so running again without rxTx reports the same values.
	 */
	private long m_tx;
	/**
	 * This is the notification we send to the behavior manager
	 */
	private TrafficWiFi m_trafficWiFi = new TrafficWiFi(0, 0, 0);

	/**
	 * Create the Runnable that can be used to send the TrafficWiFi event
	 */
	public WiFiTrafficMeasuredReact() {
		super();
		// Reuse TrafficWiFi object
	}

	/**
	 * Get Wi-Fi traffic
	 * @param rx
	 * @param tx
	 */
	public void rxTx(long rx, long tx) {
		m_rx = rx;
		m_tx = tx;
	}

	@Override
	public void onRun() {
		LOG.i("WiFi traffic measured reaction");
		// Without m_bvm, only the info line is logged and nothing is sent.
		if (m_bvm != null) {
			LOGandNOTIFY("TrafficWiFi", " {rx:" + m_rx, ", tx:" + m_tx, "}");
			// The same object is sent on every run, so a receiver that keeps it will see its
			// values replaced the next time.
			m_trafficWiFi.Set(localTimeMillis(), m_rx, m_tx);
			m_bvm.Notify(m_trafficWiFi);
		}
	}
}
