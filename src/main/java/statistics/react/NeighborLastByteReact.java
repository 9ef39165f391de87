/*
 * Holds a neighbor list and its error flag until run, then forwards them to the behavior manager
 * as a ConnectedPeersNotif and logs the neighbor count.
 */
package statistics.react;

import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.types.Bssid;

import java.util.ArrayList;

class NeighborLastByteReact extends BaseReact {
	/**
	 * -1 marks a null neighbor list, so the log tells it apart from an empty list, which counts 0.
	 */
	private int m_count = -1;
	private ConnectedPeersNotif m_ConnectedPeersNotif = new ConnectedPeersNotif(true, null);


	/**
	 * Store the neighbors to be reported
	 * @param hadError
	 * @param neighbors
	 */
	public void reportNeighbors(boolean hadError, ArrayList<Bssid> neighbors) {
		m_ConnectedPeersNotif.Set(hadError, neighbors);
		if (neighbors != null) {
			m_count = neighbors.size();
		} else {
			m_count = -1;
		}
	}

	@Override
	public void onRun() {
		LOG.i("Neighbors counted");
		// Send as notification
		if (m_bvm != null) {
			LOGandNOTIFY("ConnectedPeersNotif", " neighbors count=" + m_count);
			m_bvm.Notify(m_ConnectedPeersNotif);
		}
	}
}
