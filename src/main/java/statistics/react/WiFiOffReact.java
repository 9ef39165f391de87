package statistics.react;

import com.bratenor.behave.notif.WiFiOff;

import statistics.TrafficCounter;

/**
 * React to WiFi being turned off.
 * Reports to the Behavior Manager.
 */
class WiFiOffReact extends BaseReact {
	/**
	 * This is the notification we send to the behavior manager
	 */
	private WiFiOff m_WiFiOff = new WiFiOff(0);
	
	@Override
	public void onRun() {
		// The WiFi listener is removed even when no behavior manager is set.
		LOG.i("WiFi is off");
		// no WiFi traffic measurements when off.
		TrafficCounter.unregisterWiFiListener();
		if (m_bvm != null) {
			// Cell traffic is reported before the WiFiOff notification.
			notifyTrafficCell();
			LOGandNOTIFY("WiFiOff");
			m_WiFiOff.Set(localTimeMillis());
			m_bvm.Notify(m_WiFiOff);
		}
	}
}
