package statistics.react;

import com.bratenor.behave.notif.WeFiVersionUpdate;

import logic.WeFiVersion;

/**
 * Reports the server's WeFi version to the behavior manager.
 *
 */
class WeFiVersionUpdateReact extends BaseReact {
	/**
	 * This is the notification we send to the behavior manager
	 */
	private WeFiVersionUpdate m_weFiVersionUpdate = new WeFiVersionUpdate(0, 0);
	
	@Override
	public void onRun() {
		LOG.i("WeFi version updated!");
		if (m_bvm != null) {
			LOGandNOTIFY("WeFiVersionUpdate", " version: " + WeFiVersion.serverWeFiVer());
			// The version is read again here, so the logged value and the sent value come from two
			// separate calls.
			m_weFiVersionUpdate.Set(localTimeMillis(), WeFiVersion.serverWeFiVer());
			m_bvm.Notify(m_weFiVersionUpdate);
		}
		
	}

}
