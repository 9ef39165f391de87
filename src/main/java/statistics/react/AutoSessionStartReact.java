package statistics.react;

import com.bratenor.behave.notif.TWeFiConnMode;
import com.bratenor.behave.notif.WeFiStartsConnecting;

/**
 * Reaction to the start of an automatic connection
 * Notifies the behavior manager
 */
class AutoSessionStartReact extends BaseReact {
	private WeFiStartsConnecting m_weFiStartsConnecting = new WeFiStartsConnecting(0, TWeFiConnMode.WCM_AUTOMATIC);

	@Override
	public void onRun() {
		// This is logged even when no behavior manager is set.
		LOG.i("New Auto Connection event received");
		if (m_bvm != null) {
			LOGandNOTIFY("WeFiStartsConnecting");
			// The one notification object is reused; only its time changes, and the mode is always
			// automatic.
			m_weFiStartsConnecting.Set(localTimeMillis(), TWeFiConnMode.WCM_AUTOMATIC);
			m_bvm.Notify(m_weFiStartsConnecting);
		}
	}
}
