package statistics.react;

import com.bratenor.behave.notif.TWeFiConnMode;
import com.bratenor.behave.notif.WeFiStartsConnecting;

/**
 * Reaction to the event of user requesting to connect to an AP
 * Notifies the behavior manager
 */
class ManualConnectStartReact extends BaseReact {
	private WeFiStartsConnecting m_weFiStartsConnecting = new WeFiStartsConnecting(0, TWeFiConnMode.WCM_MANUAL);

	@Override
	public void onRun() {
		// This is logged even when no behavior manager is set.
		LOG.i("New Manual Connection event received");
		if (m_bvm != null) {
			LOGandNOTIFY("WeFiStartsConnecting");
			// The reused notification only gets a new time; the mode is always manual.
			m_weFiStartsConnecting.Set(localTimeMillis(), TWeFiConnMode.WCM_MANUAL);
			m_bvm.Notify(m_weFiStartsConnecting);
		}
	}
}
