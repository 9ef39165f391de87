package statistics.react;

import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.types.hes.TDisconnectReason;

/**
 * Report WiFiNetworkDisconnected to the Behavior Manager
 */
class WiFiNetworkDisconnectedReact extends BaseReact {
	/**
	 * This is the notification we send to the behavior manager
	 */
	private WiFiNetworkDisconnected m_wiFiNetworkDisconnected = new WiFiNetworkDisconnected(0, TDisconnectReason.DSR_UNKNOWN);

	
	@Override
	public void onRun() {
		LOG.i("Disconnecting from connected AP event received");
		if (m_bvm != null) {
			// Cell traffic goes out first, then the disconnect notification, whose reason is
			// always unknown.
			notifyTrafficCell();
			LOGandNOTIFY("WeFiNetworkDisconnected");
			m_wiFiNetworkDisconnected.Set(localTimeMillis(), TDisconnectReason.DSR_UNKNOWN);
			m_bvm.Notify(m_wiFiNetworkDisconnected);
		}
	}
}
