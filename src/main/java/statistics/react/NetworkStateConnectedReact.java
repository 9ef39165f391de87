/*
 * On a Wi-Fi connection, notifies the behavior manager if one is set, then marks Wi-Fi connected
 * in the StatisticsManager.
 */
package statistics.react;

import com.bratenor.behave.notif.WiFiNetworkConnected;

import statistics.NetworkInterfaceData;

/**
 * Report network connected to the behavior manager and the StatisticsManager.
 *
 */
class NetworkStateConnectedReact extends BaseReact {
	
	private void notifyNetworkConnected() {
		if (m_bvm != null) {
			LOGandNOTIFY("WeFiNetworkConnected");
			m_bvm.Notify(new WiFiNetworkConnected(localTimeMillis()));
		}
	}

	@Override
	public void onRun() {
		LOG.v("Network connected (CONNECTED)");
		notifyNetworkConnected();
		// This runs even without a behavior manager, so m_sm must already be set.
		m_sm.interfaceNowConnected(NetworkInterfaceData.IFACE_WIFI);
	}
}
