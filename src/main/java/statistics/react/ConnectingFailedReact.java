/*
 * Reports a failed connection attempt to the behavior manager as an EFail WeFiConnectingResult,
 * reusing one notification object across runs.
 */
package statistics.react;

import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.types.hes.TWiFiSignal;

/**
 * Reaction to a network connection attempt failing.
 * Notify Behavior Manager.
 */
class ConnectingFailedReact extends BaseReact {
	private WeFiConnectingResult m_weFiConnectingResult = new WeFiConnectingResult(0, TConnectingResult.EFail, 0, null, TWiFiSignal.WIFI_SIGNAL_WEAKEST);

	@Override
	public void onRun() {
		LOG.i("Current connect attempt failed");
		if (m_bvm != null) {
			LOGandNOTIFY("AutoSessionResult {Fail}");
			// Each run resets every field, because a failure carries no CNR, no BSSID and only the
			// weakest signal value.
			m_weFiConnectingResult.Set(localTimeMillis(), TConnectingResult.EFail, 0, null, TWiFiSignal.WIFI_SIGNAL_WEAKEST);
			m_bvm.Notify(m_weFiConnectingResult);
		}
	}
}
