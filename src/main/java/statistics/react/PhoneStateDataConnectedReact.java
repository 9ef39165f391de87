/*
 * Marks the cell interface connected in the StatisticsManager when phone data connects.
 */
package statistics.react;

import statistics.NetworkInterfaceData;

class PhoneStateDataConnectedReact extends BaseReact {

	@Override
	public void onRun() {
		LOG.v("Phone state changed - DATA_CONNECTED");
		m_sm.interfaceNowConnected(NetworkInterfaceData.IFACE_CELL);
	}

}
