package statistics.react;

import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.types.hes.TDisconnectReason;

/**
 * Report network disconnected to the behavior manager.
 */
class NetworkStateDisconnectedReact extends BaseReact {
	/**
	 * This is the notification we send to the behavior manager
	 */
	private WiFiNetworkDisconnected m_wiFiNetworkDisconnected = new WiFiNetworkDisconnected(0, TDisconnectReason.DSR_UNKNOWN);

	@Override
	public void onRun() {
		LOG.v("Network disconnected (DISCONNECTED)");
		if (m_bvm != null) {
			// Cellular traffic goes out before the disconnect notification, so the behavior
			// manager gets them in that order. The reason is always unknown.
			notifyTrafficCell();
			LOGandNOTIFY("WeFiNetworkDisconnected");
			m_wiFiNetworkDisconnected.Set(localTimeMillis(), TDisconnectReason.DSR_UNKNOWN);
			m_bvm.Notify(m_wiFiNetworkDisconnected);
		}
	}
}
